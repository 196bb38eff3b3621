/*
 * GridView that reports its full height inside a scrolling parent instead of scrolling on its own,
 * so every row is laid out.
 */
package cc.caltevo.major.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Description: 在scrollview嵌套的gridview
 *
 */

public class GridViewInScroll extends GridView {
    public GridViewInScroll(Context context) {
        super(context);
    }

    public GridViewInScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewInScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so the largest usable size is
        // Integer.MAX_VALUE shifted right by two.
        int expandSpec = View.MeasureSpec.makeMeasureSpec( Integer.MAX_VALUE>>2,View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec,expandSpec);
    }
}
