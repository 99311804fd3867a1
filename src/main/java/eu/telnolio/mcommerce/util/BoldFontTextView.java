/*
 * AppCompat text view that forces the outfit_black font in every constructor, after the super
 * constructor has applied the XML attributes.
 */
package eu.telnolio.mcommerce.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import eu.telnolio.mcommerce.R;

public class BoldFontTextView extends AppCompatTextView {


    public BoldFontTextView(Context context) {
        super(context);
        setFont();
    }

    public BoldFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFont();
    }

    public BoldFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFont();
    }

    /**
     * Runs last, so it overrides any fontFamily or typeface set in the layout.
     */
    private void setFont() {
        Typeface font = getResources().getFont(R.font.outfit_black);
        setTypeface(font, Typeface.NORMAL);
    }


}
