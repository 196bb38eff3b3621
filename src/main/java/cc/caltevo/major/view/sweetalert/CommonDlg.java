/*
 * Builds a titled message dialog from a fixed layout, looking up its four text views once in the
 * constructor. The setters change those views and return the dialog for chaining. A cancel or
 * confirm click calls the listener if one is registered and otherwise dismisses the dialog. A
 * listener that wants the dialog closed must dismiss it itself.
 */
package cc.caltevo.major.view.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cc.caltevo.major.R;

/**
 * 通用对话框：标题、内容、取消与确定按钮
 */
public class CommonDlg extends Dialog {
    private final TextView titleView;
    private final TextView contentView;
    private final TextView cancelView;
    private final TextView confirmView;
    private OnCancelClickListener cancelClickListener;
    private OnSureClickListener sureClickListener;

    public interface OnCancelClickListener {
        void onCancel();
    }

    public interface OnSureClickListener {
        void onSure(String message);
    }

    public CommonDlg(Context context) {
        super(context, R.style.alert_dialog);
        setContentView(R.layout.dlg_common);
        titleView = (TextView) findViewById(R.id.id_dlg_title);
        contentView = (TextView) findViewById(R.id.id_dlg_content);
        cancelView = (TextView) findViewById(R.id.id_dlg_cancel);
        confirmView = (TextView) findViewById(R.id.id_dlg_confirm);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelClickListener != null) {
                    cancelClickListener.onCancel();
                } else {
                    dismiss();
                }
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sureClickListener != null) {
                    // The confirm listener receives the dialog's current content text.
                    sureClickListener.onSure(contentView.getText().toString());
                } else {
                    dismiss();
                }
            }
        });
    }

    public CommonDlg setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    public CommonDlg setContentText(String text) {
        contentView.setText(text);
        return this;
    }

    public CommonDlg setCancelText(String text) {
        cancelView.setText(text);
        // Setting cancel text also makes the cancel button visible.
        cancelView.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDlg setConfirmText(String text) {
        confirmView.setText(text);
        return this;
    }

    /**
     * A listener replaces the default dismiss on cancel; passing null restores the default.
     */
    public CommonDlg setCancelClickListener(OnCancelClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    public CommonDlg setSureClickListener(OnSureClickListener listener) {
        sureClickListener = listener;
        return this;
    }

    /**
     * Only calls dismiss; no animation runs here.
     */
    public void dismissWithAnimation() {
        dismiss();
    }
}
