/*
 * ScrollView that forwards its vertical scroll offset to one optional listener. Horizontal-only
 * changes and repeats of the last reported offset are filtered out.
 */
package cc.caltevo.major.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class IntelliModuleScrollView extends ScrollView {
    private int lastScrollY;
    private OnScrollListener onScrollListener;

    public IntelliModuleScrollView(Context context) {
        super(context);
    }

    public IntelliModuleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntelliModuleScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener){
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // lastScrollY advances only while a listener is set. For example, scrolling to 120 and
        // then to 120 again reports only once.
        if (onScrollListener != null && t != lastScrollY) {
            lastScrollY = t;
            onScrollListener.onScroll(t);
        }
    }

    public interface OnScrollListener{
        void onScroll(int scrollY);
    }
}
