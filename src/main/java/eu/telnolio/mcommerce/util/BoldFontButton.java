/*
 * Button that swaps in the bundled outfit_black font after whichever constructor inflates it, with
 * style NORMAL so no synthetic bold is added on top.
 */
package eu.telnolio.mcommerce.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import eu.telnolio.mcommerce.R;

public class BoldFontButton extends Button {

    public BoldFontButton(Context context) {
        super(context);
        setFont();
    }

    public BoldFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    public BoldFontButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont();
    }

    /**
     * Resources.getFont needs API 26 or later and throws NotFoundException if the font resource is
     * missing.
     */
    private void setFont() {
        Typeface font = getResources().getFont(R.font.outfit_black);
        setTypeface(font, Typeface.NORMAL);
    }

}
