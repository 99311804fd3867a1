/*
 * GridView that, when its layout height is wrap_content, measures itself tall enough for every row
 * instead of the single row it measures under an unspecified height; other heights measure
 * normally.
 */
package eu.telnolio.mcommerce.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandedGridView extends GridView {

    public ExpandedGridView(Context context) {
        super(context);
    }

    public ExpandedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandedGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int heightSpec;

        // Needs layout params, set once the view is in a layout; MAX_VALUE >> 2 fits the 30 size
        // bits of a MeasureSpec, whose top two bits hold the mode.
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT) {

            // Altura máxima muy grande para que el GridView se mida con todas sus filas
            heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        else
            heightSpec = heightMeasureSpec;

        super.onMeasure(widthMeasureSpec, heightSpec);
    }
}
