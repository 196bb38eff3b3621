/*
 * An image view kept square: after the normal measurement it reuses the measured width as the
 * height.
 */
package cc.caltevo.major.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import cc.caltevo.major.common.util.LogUtil2;

public class SquareImageView extends AppCompatImageView {
    private static final String TAG = SquareImageView.class.getSimpleName();


    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Makes the height equal to the width the superclass measured, logging the size before and
     * after.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        LogUtil2.e(TAG, "w:" + getMeasuredWidth() + ",h:" + getMeasuredHeight());
        // For example, a measurement of 300x200 becomes 300x300. The height spec is ignored here,
        // so the view can end up taller than its parent allowed.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        LogUtil2.e(TAG, "af w:" + getMeasuredWidth() + ",h:" + getMeasuredHeight());
    }

}
