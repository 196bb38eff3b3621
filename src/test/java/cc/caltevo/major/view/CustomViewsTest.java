/*
 * Robolectric tests that drive the app's custom views the way a user would, then inspect their
 * child views, backgrounds and listener calls. The views covered are account and settings rows, an
 * error view with retry, dialogs, a clearable input with an error popup, and views that change
 * their own measuring or report scrolling. Backgrounds are compared by the drawable resource id
 * that the Robolectric shadow records. A real activity is created so that dialogs and popup
 * windows have a window to attach to.
 */
package cc.caltevo.major.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.caltevo.major.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    /**
     * A fully set-up activity serves both as the inflation context and as the host window for
     * dialogs and popups.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Returns the drawable resource the view's background was created from, so tests can compare
     * it against R.drawable ids.
     */
    private static int resId(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /**
     * Reads the text of the TextView with the given id inside the parent.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void accountAndSettingsRows() {
        AccountItemView account = new AccountItemView(activity);
        List<View> clicks = new ArrayList<>();
        // Collects every view passed to the item click listener, so the test can count clicks.
        account.setItemClickListener(clicks::add);
        // The binding label switches between the ac_bind and ac_unbind strings according to the
        // bound flag.
        account.setBoundInfo(false);
        assertEquals(activity.getString(R.string.ac_bind), text(account, R.id.ac_tv_binding_account));
        account.setBoundInfo(true);
        assertEquals(activity.getString(R.string.ac_unbind), text(account, R.id.ac_tv_binding_account));
        assertTrue(account.isBound());
        // Clicking the row itself and clicking its binding label each report the row. That gives
        // two entries, both the account view.
        account.performClick();
        account.findViewById(R.id.ac_tv_binding_account).performClick();
        assertEquals(List.of(account, account), clicks);
        account.setRightText("2027-01-01");
        assertEquals("2027-01-01", text(account, R.id.id_item_vip_end_time));

        SettingsItemView settings = new SettingsItemView(activity);
        // A positive count is shown as text, while a count of 0 hides the badge as INVISIBLE
        // rather than GONE.
        settings.setSetingNotify(3);
        assertEquals("3", text(settings, R.id.seting_notify));
        settings.setSetingNotify(0);
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.seting_notify).getVisibility());
        // Right text makes the end-time view VISIBLE. clearRightText removes it from layout with
        // GONE.
        settings.setRightText("2027-01-01");
        assertEquals(View.VISIBLE, settings.findViewById(R.id.id_item_vip_end_time).getVisibility());
        settings.clearRightText();
        assertEquals(View.GONE, settings.findViewById(R.id.id_item_vip_end_time).getVisibility());
    }

    @Test
    public void settingsRowFromXmlShowsItsMessageAndIcon() {
        // Attributes built here take the place of XML. The msg, itemIcon and clickView attributes
        // set the label, the icon background and the arrow's visibility.
        SettingsItemView settings = new SettingsItemView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.iconHeight, "24dp").addAttribute(R.attr.msg, "Language")
                .addAttribute(R.attr.itemIcon, "@drawable/vip_badge").addAttribute(R.attr.clickView, "gone").build());
        assertEquals("Language", text(settings, R.id.settings_item_msg));
        assertEquals(R.drawable.vip_badge, resId(settings.findViewById(R.id.settings_item_image)));
        assertEquals(View.GONE, settings.findViewById(R.id.right_arrows).getVisibility());
    }

    @Test
    public void errorViewStatesAndRetry() {
        AlienErrorView error = new AlienErrorView(activity);
        int[] retries = {0};
        // A one-element array lets the lambda count retries.
        error.setRetryListener(() -> retries[0]++);
        error.setErrState(AlienErrorView.STATE_ERR_NET);
        assertEquals(activity.getString(R.string.common_net_err), text(error, R.id.id_err_layout_note));
        // A retry click calls the listener once, then shows the reload progress and makes the
        // retry button unclickable until the state changes.
        error.findViewById(R.id.id_btn_err_retry).performClick();
        assertEquals(1, retries[0]);
        assertEquals(View.VISIBLE, error.findViewById(R.id.id_reload_progress).getVisibility());
        assertFalse(error.findViewById(R.id.id_btn_err_retry).isClickable());
        // Moving to the server-error state swaps the note text and hides the progress again.
        error.setErrState(AlienErrorView.STATE_ERR_SERVER);
        assertEquals(activity.getString(R.string.common_bad_server), text(error, R.id.id_err_layout_note));
        assertEquals(View.GONE, error.findViewById(R.id.id_reload_progress).getVisibility());
    }

    @Test
    public void dialogs() {
        List<String> pressed = new ArrayList<>();
        // setTitleText and setBtnClickListener return the dialog, so the calls chain. OK and
        // cancel map to onSure and onCancel in order.
        AlienPraiseDialog praise = new AlienPraiseDialog(activity).setTitleText("Rate").setBtnClickListener(new AlienPraiseDialog.onBtnClickListener() {
            public void onSure() { pressed.add("sure"); }
            public void onCancel() { pressed.add("cancel"); }
        });
        praise.show();
        // The title is looked up through the window's decor view because the dialog must be shown
        // first.
        assertEquals("Rate", text(praise.getWindow().getDecorView(), R.id.praise_dialog_title_tv));
        praise.findViewById(R.id.praise_dialog_ok_btn).performClick();
        praise.findViewById(R.id.praise_dialog_cancel_btn).performClick();
        assertEquals(List.of("sure", "cancel"), pressed);

        AppMessage message = new AppMessage();
        // showProgress creates the dialog and keeps it in the message's dialog field, where
        // cancelProgress later dismisses it.
        message.showProgress(activity, "wait");
        Dialog progress = message.dialog;
        assertTrue(progress.isShowing());
        assertEquals("wait", text(progress.getWindow().getDecorView(), R.id.id_progress_message));
        message.cancelProgress();
        assertFalse(progress.isShowing());

        // showByVIPDialog returns the dialog without showing it, so the test calls show itself.
        Dialog vip = AppMessage.showByVIPDialog(activity, new cc.caltevo.major.callback.DialogBuyVipListener() {
            public void buyYearVip() { pressed.add("year"); }
            public void buyMonthVip() { pressed.add("month"); }
            public void toVipPage() { pressed.add("page"); }
        });
        vip.show();
        // The month button closes the dialog and calls buyMonthVip, so "month" is the last
        // recorded press.
        vip.findViewById(R.id.id_buy_month_vip).performClick();
        assertFalse(vip.isShowing());
        assertEquals("month", pressed.get(pressed.size() - 1));
    }

    @Test
    public void clearableInputShowsErrorsAndItsPopDown() {
        LinearLayout parent = new LinearLayout(activity);
        // The input is put into a layout and set as the activity content so that focus and popup
        // windows work.
        EditTextClearErrViewKfjsq input = new EditTextClearErrViewKfjsq(activity);
        parent.addView(input);
        activity.setContentView(parent);
        EditText edit = (EditText) input.findViewById(R.id.id_edit_input);
        // Without attributes, both the text and hint colors still have a non-zero alpha, so they
        // are not fully transparent.
        assertTrue(Color.alpha(edit.getCurrentTextColor()) > 0 && Color.alpha(edit.getCurrentHintTextColor()) > 0);
        // textSize "20px" becomes a 20-pixel text size, and inputType 129 is passed through
        // unchanged.
        EditText sized = (EditText) new EditTextClearErrViewKfjsq(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textSize, "20px").addAttribute(R.attr.inputType, "129").build()).findViewById(R.id.id_edit_input);
        assertEquals(20f, sized.getTextSize(), 0f);
        assertEquals(129, sized.getInputType());
        edit.requestFocus();
        // Focus plus non-empty text makes the right icon show pic_delete. Clicking it empties the
        // content.
        edit.setText("card");
        assertEquals(R.drawable.pic_delete, resId(input.findViewById(R.id.id_img_right)));
        input.findViewById(R.id.id_img_right).performClick();
        assertEquals("", input.getEditContent());

        // The error state swaps the frame to shape_stripe_err_et and the right icon to
        // stripe_info_error.
        input.setErrState(EditTextClearErrViewKfjsq.STATE_ERR);
        assertEquals(R.drawable.shape_stripe_err_et, resId(input));
        assertEquals(R.drawable.stripe_info_error, resId(input.findViewById(R.id.id_img_right)));
        // Clicking the error icon opens a popup and switches the frame to shape_stripe_err_top.
        // Dismissing the popup restores the plain error frame.
        input.findViewById(R.id.id_img_right).performClick();
        assertEquals(R.drawable.shape_stripe_err_top, resId(input));
        assertNotNull(shadowOf(activity.getApplication()).getLatestPopupWindow());
        shadowOf(activity.getApplication()).getLatestPopupWindow().dismiss();
        assertEquals(R.drawable.shape_stripe_err_et, resId(input));
    }

    @Test
    public void measuringViews() {
        SquareImageView square = new SquareImageView(activity);
        // Measured at 120 wide with at most 40 high, the square view still reports a height of
        // 120, taken from the width.
        square.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.AT_MOST));
        assertEquals(120, square.getMeasuredHeight());

        GridViewInScroll grid = new GridViewInScroll(activity);
        // With 12 single-column cells and an UNSPECIFIED height, the grid measures tall enough for
        // all of its rows instead of one screen. The first cell's height is measured separately as
        // the unit.
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Collections.nCopies(12, "cell")));
        grid.setNumColumns(1);
        grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        View cell = grid.getAdapter().getView(0, null, grid);
        cell.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(grid.getMeasuredHeight() >= 12 * cell.getMeasuredHeight());

        IntelliModuleScrollView scroll = new IntelliModuleScrollView(activity);
        List<Integer> scrolled = new ArrayList<>();
        // Each scroll change is reported with its new vertical offset.
        scroll.setOnScrollListener(scrolled::add);
        View tall = new View(activity);
        tall.setMinimumHeight(2000);
        // A 2000-pixel child inside a 200-pixel viewport leaves room to scroll. After layout,
        // scrollTo(0, 300) reports exactly one offset, 300.
        scroll.addView(tall, new ViewGroup.LayoutParams(100, 2000));
        scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 200);
        scroll.scrollTo(0, 300);
        assertEquals(List.of(300), scrolled);
    }
}
