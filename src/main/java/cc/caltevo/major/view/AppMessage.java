/*
 * Collects dialog helpers. The class keeps a single progress dialog in a public field:
 * showProgress replaces any dialog already on screen, and cancelProgress closes it and clears the
 * field. The createDialog overloads build AlertDialogs in the alert_dialog style but do not show
 * them. The static showByVIPDialog builds a custom purchase dialog whose buttons dismiss it and
 * then call the DialogBuyVipListener. The caller must call show() on every Dialog returned here.
 */
package cc.caltevo.major.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cc.caltevo.major.R;
import cc.caltevo.major.callback.DialogBuyVipListener;
import cc.caltevo.major.common.util.DeviceInfo;

/**
 * 提示框之类
 */
@SuppressLint("NewApi")
public class AppMessage {

    /**
     * Holds at most one progress dialog, and is null when none is open.
     */
    public ProgressDialog dialog = null;

    public AppMessage() {
    }

    public void showProgress(Context con, String msg) {
        // A dialog that is still showing is dismissed before the field is overwritten, so it is
        // not left on screen with no reference to close it.
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
        }

        dialog = new ProgressDialog(con, R.style.customDialog);
        dialog.setMessage(msg);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The custom layout is set after show(), replacing the content built when the dialog was
        // shown. That is why the message is then written into the custom layout's own text view as
        // well.
        dialog.setContentView(R.layout.layout_progress_custom);
        ((TextView) dialog.findViewById(R.id.id_progress_message)).setText(msg);
    }

    public void showProgress(Context con) {
        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();
        }

        dialog = new ProgressDialog(con, R.style.customDialog);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(R.layout.layout_progress_custom);
    }

    /**
     * Any exception from cancel is only printed. The field is cleared either way, so the next
     * showProgress starts fresh.
     */
    public void cancelProgress() {
        if (dialog != null) {
            try {
                dialog.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog = null;
        }
    }

    public Dialog createDialog(Context con, String msg,
                               DialogInterface.OnClickListener okClick) {

        // Not cancelable, so the back key does nothing and only OK closes it; the two-button
        // overload below keeps the default cancelable behaviour.
        return new AlertDialog.Builder(con, R.style.alert_dialog)
                .setTitle(" ").setMessage(msg)
                .setPositiveButton(android.R.string.ok, okClick)
                .setCancelable(false).create();

    }

    public Dialog createDialog(Context con, String msg,
                               DialogInterface.OnClickListener cancelClick,
                               DialogInterface.OnClickListener okClick) {

        return new AlertDialog.Builder(con, R.style.alert_dialog)
                .setTitle(" ").setMessage(msg)
                .setNegativeButton(android.R.string.cancel, cancelClick)
                .setPositiveButton(android.R.string.ok, okClick).create();

    }

    /**
     * A plain list with no buttons; clickBack receives the index of the tapped entry in menus.
     */
    public Dialog createDialog(Context con, String[] menus,
                               DialogInterface.OnClickListener clickBack) {

        return new AlertDialog.Builder(con, R.style.alert_dialog)
                .setItems(menus, clickBack).create();

    }

    public Dialog createDialog(Context con, String title, String msg,
                               DialogInterface.OnClickListener okClick) {

        return new AlertDialog.Builder(con, R.style.alert_dialog)
                .setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, okClick)
                .setCancelable(false).create();

    }

    /**
     * Builds the purchase dialog but does not show it. Each purchase option dismisses the dialog
     * before calling its listener method, and the close button only dismisses.
     */
    public static Dialog showByVIPDialog(final Context context, final DialogBuyVipListener listener) {

        final Dialog dlg = new Dialog(context, R.style.alert_dialog);
        View viewDlg = View.inflate(context, R.layout.dlg_vip_buy, null);
        viewDlg.findViewById(R.id.id_buy_year_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                listener.buyYearVip();
            }
        });

        viewDlg.findViewById(R.id.id_buy_month_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                listener.buyMonthVip();
            }
        });

        viewDlg.findViewById(R.id.id_to_vip_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                listener.toVipPage();
            }
        });
        viewDlg.findViewById(R.id.id_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        dlg.setContentView(viewDlg);
        // Centres the window and fixes its width at 300 dp, converted to pixels for this device.
        WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = DeviceInfo.dpToPx(context,300.0F);
        dlg.getWindow().setAttributes(params);
        // Touches outside do not close the dialog, but the back key still can because the dialog's
        // cancelable setting is left unchanged.
        dlg.setCanceledOnTouchOutside(false);
        return dlg;
    }

}
