/*
 * Builds a dialog with a title, an image, content text and OK and Cancel buttons, and animates its
 * content view in and out. Each setter stores its value and writes it to a view only once the
 * views exist, so the setters can be chained before show(); onCreate then replays the stored
 * values. onStart plays the enter animation. A button click notifies the listener and then plays
 * the quit animation, and the dialog is only really dismissed when that animation ends.
 */
package cc.caltevo.major.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.caltevo.major.R;
import cc.caltevo.major.view.sweetalert.OptAnimationLoader;

public class AlienPraiseDialog extends Dialog implements View.OnClickListener {

    private View mDialogView;
    private AnimationSet enterAnim;
    private AnimationSet quitAnim;



    private TextView mTitleTV, mContentTV;
    private Button mSureBtn, mCancelBtn;
    private ImageView mImageView;
    /**
     * These defaults stay on screen unless the matching setters replace them before or after
     * creation.
     */
    private String mTitleText = "Prompt:";
    private String mSureBtnText = "OK";
    private String mCancelBtnText = "Cancel";
    private onBtnClickListener mBtnClickListener;
    /**
     * 0 means no image: setDialogImage stores it but leaves the ImageView untouched.
     */
    private int mImageResource;
    private String mContentText;

    public AlienPraiseDialog(Context context) {
        super(context, R.style.alert_dialog);
        setCancelable(true); //点返回键dialog消失
        setCanceledOnTouchOutside(false); //触摸dialog之外的地方dialog不消失

        // Both animation resources must have a set as their root, or these casts fail when the
        // dialog is constructed.
        enterAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        quitAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);

        // 退出动画结束后才调用 dismiss() ，这样有动画的退出效果
        quitAnim.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            // Dismissing is posted to the content view's queue, so it runs after this animation
            // callback returns. It calls the superclass dismiss, so the dialog really closes.
            public void onAnimationEnd(Animation animation) {
                mDialogView.post(new Runnable() {
                    public void run() {
                        AlienPraiseDialog.super.dismiss();
                    }
                });
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alien_praise);
        if (getWindow() != null) {
            // mDialogView stays null when there is no window, and onStart and onClick then skip
            // their animations.
            mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        }

        mTitleTV = (TextView) findViewById(R.id.praise_dialog_title_tv);
        mImageView = (ImageView) findViewById(R.id.praise_dialog_image);
        mContentTV = (TextView) findViewById(R.id.praise_dialog_content_tv);
        mSureBtn = (Button) findViewById(R.id.praise_dialog_ok_btn);
        mCancelBtn = (Button) findViewById(R.id.praise_dialog_cancel_btn);
        mSureBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        // Values given to the setters before the views existed reach the views here. A title or
        // button text set to null leaves the layout's own text.
        setTitleText(mTitleText);
        setDialogImage(mImageResource);
        setContentText(mContentText);
        setSureBtnText(mSureBtnText);
        setCancelBtnText(mCancelBtnText);

    }

    /**
     * 设置标题
     * @param titleText 标题
     * @return this
     */
    public AlienPraiseDialog setTitleText(String titleText) {
        mTitleText = titleText;
        // A null title is stored but does not overwrite the text already on screen; the other text
        // setters follow the same rule.
        if (mTitleTV != null &&  mTitleText!= null) {
            mTitleTV.setText(mTitleText);
        }
        return this;
    }

    /**
     * 设置图片
     * @param resource 图片
     * @return this
     */
    public AlienPraiseDialog setDialogImage(int resource) {
        mImageResource = resource;
        if (mImageView != null && mImageResource != 0) {
            mImageView.setImageResource(mImageResource);
        }
        return this;
    }

    /**
     * 设置内容
     * @param contentText 内容
     * @return this
     */
    public AlienPraiseDialog setContentText(String contentText) {
        mContentText = contentText;
        if (mContentTV != null && mContentText != null) {
            mContentTV.setText(mContentText);
        }
        return this;
    }

    /**
     * 设置OK
     * @param sureBtnText 确定按钮文字
     * @return this
     */
    public AlienPraiseDialog setSureBtnText(String sureBtnText) {
        mSureBtnText = sureBtnText;
        if (mSureBtn != null && mSureBtnText != null) {
            mSureBtn.setText(mSureBtnText);
        }
        return this;
    }

    /**
     * 设置取消
     * @param cancelBtnText 取消按钮文字
     * @return this
     */
    public AlienPraiseDialog setCancelBtnText(String cancelBtnText) {
        mCancelBtnText = cancelBtnText;
        if (mCancelBtn != null && mCancelBtnText != null) {
            mCancelBtn.setText(mCancelBtnText);
        }
        return this;
    }

    /**
     * 设置点击监听
     * @param listener 按钮点击监听
     * @return this
     */
    public AlienPraiseDialog setBtnClickListener(onBtnClickListener listener) {
        mBtnClickListener = listener;
        return this;
    }

    @Override
    protected void onStart() {
        if (mDialogView != null && enterAnim != null) {
            mDialogView.startAnimation(enterAnim);
        }
    }

    /**
     * The listener learns which button was pressed first. Both buttons then start the quit
     * animation, so either one closes the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.praise_dialog_ok_btn:
                mBtnClickListener.onSure();
                break;
            case R.id.praise_dialog_cancel_btn:
                mBtnClickListener.onCancel();
                break;
        }
        if (mDialogView != null && quitAnim != null) {
            mDialogView.startAnimation(quitAnim);
        }
    }

    public interface onBtnClickListener {
        void onSure();

        void onCancel();
    }

}
