/*
 * Builds a wrap-content PopupWindow through a fluent builder. The setters only record options, and
 * create applies them all to a new window. The constructor is private, so outside code gets
 * windows only from the builder.
 */
package cc.caltevo.major.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 下拉提示窗，由 PopupWindowBuilder 创建
 */
public class KfjsqPopWindow extends PopupWindow {

    private KfjsqPopWindow(View contentView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static class PopupWindowBuilder {
        private final Context context;
        /**
         * Must be set before create, since the window is built around this view as its content.
         */
        private View view;
        private boolean focusable;
        private boolean outsideTouchable;
        /**
         * Passed to the window as-is on create; if it is null, no dismiss listener is set.
         */
        private OnDismissListener dismissListener;

        public PopupWindowBuilder(Context context) {
            this.context = context;
        }

        public PopupWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public PopupWindowBuilder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public PopupWindowBuilder setOnDissmissListener(OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        /**
         * Each call builds a new window from the current settings, so one builder can make several
         * windows. Focusable and outside-touchable default to false when not set.
         */
        public KfjsqPopWindow create() {
            KfjsqPopWindow window = new KfjsqPopWindow(view);
            window.setFocusable(focusable);
            window.setOutsideTouchable(outsideTouchable);
            window.setOnDismissListener(dismissListener);
            return window;
        }
    }
}
