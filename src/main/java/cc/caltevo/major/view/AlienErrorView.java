/*
 * Shows an error panel with an image, a note and a retry button. setErrState picks the network or
 * server appearance and returns the button to its idle look. A retry tap disables the button,
 * swaps its label for a progress indicator and calls RetryListener.onRetry. The button stays
 * disabled until the caller calls setErrState or resetBtn again, for example after the retry
 * fails.
 */
package cc.caltevo.major.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.caltevo.major.R;

public class AlienErrorView extends LinearLayout implements View.OnClickListener {

    /**
     * The only two values setErrState reacts to.
     */
    public static final int STATE_ERR_SERVER = 0x100;
    public static final int STATE_ERR_NET = 0x101;
    private Context context;
    private ImageView mErrIv;
    private TextView mErrNoteTv;
    private View mRetryBtn;
    private RetryListener mListener;
    private View mProgress;
    private TextView mErrBtnTxt;


    public AlienErrorView(Context context) {
        this(context, null);
    }

    public AlienErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlienErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        View view = View.inflate(context, R.layout.layout_request_err, this);
        mErrIv = (ImageView) view.findViewById(R.id.id_err_layout_img);
        mErrNoteTv = (TextView) view.findViewById(R.id.id_err_layout_note);
        mRetryBtn = view.findViewById(R.id.id_btn_err_retry);
        // These lookups go through this view rather than view, which finds the same children
        // because inflate returned this view.
        mProgress = findViewById(R.id.id_reload_progress);
        mErrBtnTxt = (TextView) findViewById(R.id.id_tv_err_txt);

        mRetryBtn.setOnClickListener(this);

    }

    /**
     * Any value other than the two constants changes nothing, and it also leaves the button in
     * whatever state it was in.
     */
    public void setErrState(int state) {

        if (state == STATE_ERR_NET) {
            mErrIv.setImageResource(R.drawable.network_unavailable);
            mErrNoteTv.setText(context.getString(R.string.common_net_err));
            resetBtn();
        } else if (state == STATE_ERR_SERVER) {
            mErrIv.setImageResource(R.drawable.server_err);
            mErrNoteTv.setText(context.getString(R.string.common_bad_server));
            resetBtn();
        }
    }

    /**
     * Puts the button back to idle: clickable, progress hidden and label shown.
     */
    public void resetBtn() {
        mRetryBtn.setClickable(true);
        mProgress.setVisibility(GONE);
        mErrBtnTxt.setVisibility(View.VISIBLE);
    }

    public void setRetryListener(RetryListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.id_btn_err_retry:
                // The button is disabled before the listener runs, so repeated taps cannot start a
                // second retry while the first one is in progress.
                mRetryBtn.setClickable(false);
                mProgress.setVisibility(VISIBLE);
                mErrBtnTxt.setVisibility(GONE);
                if (mListener != null) {
                    mListener.onRetry();
                }
                break;
            default:
                break;
        }
    }


    public interface RetryListener {
        void onRetry();
    }

}
