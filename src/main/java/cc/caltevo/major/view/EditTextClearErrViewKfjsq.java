/*
 * Compound input box that shows an inline delete icon while focused and an error icon with a
 * drop-down detail popup when flagged as invalid. The attributes are read first and then applied
 * to the inflated EditText and ImageView. The field state drives both the frame background and the
 * right-hand image. Focus changes and typing reset it to normal. setErrState is the external entry
 * for marking an error. Tapping the error icon moves to the detail state and opens a popup whose
 * dismissal returns to the plain error state.
 */
package cc.caltevo.major.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cc.caltevo.major.R;
import cc.caltevo.major.common.util.LogUtil2;

/**
 * Description: 输入有错误的输入框
 *
 */

public class EditTextClearErrViewKfjsq extends RelativeLayout{
    private static final String TAG = EditTextClearErrViewKfjsq.class.getSimpleName();
    public static final int STATE_NORMAL = 1;
    public static final int STATE_ERR = 2;
    public static final int STATE_ERR_DETAIL = 3;
    private EditText mEditTv;
    private ImageView mRightImg;
    private String mHint;
    private int mTextColor;
    private int mHintColor;
    private int mInputType;
    private float mTextSize;
    private boolean mHasFoucs;
    private String mContent = "";
    /**
     * Starts at 0, which matches none of the constants. Both switches below therefore treat it
     * like STATE_NORMAL until focus, typing or setErrState assign a real value.
     */
    private int state = 0;
    private Context mContext;

    public EditTextClearErrViewKfjsq(Context context) {
        this(context, null);
    }

    public EditTextClearErrViewKfjsq(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTextClearErrViewKfjsq(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        getAttributes(attrs, defStyleAttr);
        init();
    }


    /**
     * Only attributes actually present in the layout are visited by the index loop. Any that are
     * absent keep their field defaults: null hint, input type 0 and text size 0.
     */
    private void getAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = mContext.getTheme().obtainStyledAttributes(
                attrs, R.styleable.EditTextClearErrView, defStyleAttr, 0);
        int n = a.getIndexCount();
        // Colours left out of the layout take the same default as the reads below.
        mTextColor = ContextCompat.getColor(mContext, R.color.cl1A000000);
        mHintColor = mTextColor;
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.EditTextClearErrView_hint:
                    mHint = a.getString(attr);
                    break;
                case R.styleable.EditTextClearErrView_inputType:
                    mInputType = a.getInt(attr, 0);
                    break;
                case R.styleable.EditTextClearErrView_textSize:
                    // getDimension already converts sp or dp to pixels, which is why init applies
                    // this value with COMPLEX_UNIT_PX.
                    mTextSize = a.getDimension(attr, 15f);
                    break;
                case R.styleable.EditTextClearErrView_textColor:
                    mTextColor = a.getColor(attr, ContextCompat.getColor(mContext, R.color.cl1A000000));
                    break;
                case R.styleable.EditTextClearErrView_hintColor:
                    mHintColor = a.getColor(attr, ContextCompat.getColor(mContext, R.color.cl1A000000));
                    break;
                default:
                    break;
            }
        }
        // The TypedArray is a shared resource and must be recycled once every value has been
        // copied into fields.
        a.recycle();
    }

    private void init(){
        View v = View.inflate(mContext, R.layout.layout_edit_clear_err, this);
        // Starts with the same shape that setMainBackground picks for the normal state.
        setBackground(ContextCompat.getDrawable(mContext,R.drawable.shape_in_white_stroke_gray_a));
        mEditTv = (EditText) v.findViewById(R.id.id_edit_input);
        mRightImg = (ImageView)v.findViewById(R.id.id_img_right);
        mEditTv.setOnFocusChangeListener(mOnFocusChangeListener);
        mEditTv.addTextChangedListener(mTextWatcher);
        mRightImg.setOnClickListener(mOnClickListener);
        mEditTv.setTextColor(mTextColor);
        mEditTv.setHint(mHint);
        mEditTv.setHintTextColor(mHintColor);
        // A value of 0 means the attribute was not given, so the input type from the inflated
        // layout is kept.
        if (mInputType != 0) {
            mEditTv.setInputType(mInputType);
        }
        // A size of 0 means no textSize attribute, leaving the layout's own size in place.
        if (mTextSize > 0) {
            mEditTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
    }

    /**
     * Showing the icon swaps in the delete drawable and refreshes the frame. Hiding it falls back
     * to the unfocused image, which is blank white in the normal state and the error drawable in
     * either error state.
     */
    private void setClearIconVisible(Boolean visible){
        if(visible){
            mRightImg.setBackground(ContextCompat.getDrawable(mContext, R.drawable.pic_delete));
            setMainBackground();
        }else{
            setNoFocuseRightImg();
        }
    }

    private void showErrPop(View anchor){
        LogUtil2.e(TAG,"measureWidth:" + getMeasuredWidth());
        View popView = LayoutInflater.from(mContext).inflate(R.layout.layout_stripe_pop_down, null);
        View linearLayout = popView.findViewById(R.id.id__ll_et_pop);
        // Forces the popup content to this view's measured width so the drop-down lines up exactly
        // beneath the box.
        linearLayout.getLayoutParams().width = getMeasuredWidth();
        KfjsqPopWindow mPopWindow = new KfjsqPopWindow.PopupWindowBuilder(mContext)
                .setView(popView)
                .setFocusable(true)
                .setOutsideTouchable(true)
                .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Closing the popup drops back from the detail state to the plain error
                        // state, restoring the error background and icon.
                        setErrState(STATE_ERR);
                    }
                })
                .create();
        mPopWindow.showAsDropDown(anchor, 0, 0);
    }


    private OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The icon click handler and the text watcher both read this flag to tell clear mode
            // from error mode.
            mHasFoucs = hasFocus;
            if(hasFocus){
                // Gaining focus wipes any error state, so editing starts from the normal frame.
                // The delete icon appears only if there is text to clear.
                state = STATE_NORMAL;
                setClearIconVisible(mEditTv.getText().length() <=0 ? false: true);
            }else{
                setClearIconVisible(false);
            }
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text set from code while the box is unfocused does not reset the error state.
            if(mHasFoucs){
                state = STATE_NORMAL;
                setClearIconVisible(s.length() <=0 ? false: true);
                // Needed for the empty-text case, where setClearIconVisible(false) does not
                // refresh the frame itself.
                setMainBackground();
            }
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil2.e(TAG,"onclick" + v);
            switch (v.getId()){
                case R.id.id_img_right:
                    // While focused the right image acts as a delete button. Otherwise it only
                    // reacts in an error state, and a tap in the normal state does nothing.
                    if(mHasFoucs){
                        mEditTv.setText("");
                    }else{
                        if(state ==STATE_ERR ||STATE_ERR_DETAIL ==state){
                            setErrState(STATE_ERR_DETAIL);
                            showErrPop(EditTextClearErrViewKfjsq.this);
                        }
                    }
                    break;
            }
        }
    };

    public void setErrState(int state){
        // Dropping focus first makes mHasFoucs false when the box was focused, so a following tap
        // on the right image opens the error popup instead of clearing the text.
        mEditTv.clearFocus();
        this.state = state;
        setMainBackground();
        setNoFocuseRightImg();
    }

    private void setMainBackground(){
        int bgId = R.drawable.shape_in_white_stroke_gray_a;
        switch (state) {
            case STATE_ERR:
                bgId = R.drawable.shape_stripe_err_et;
                break;
            case STATE_ERR_DETAIL:
                bgId = R.drawable.shape_stripe_err_top;
                break;
            default:
                break;
        }
        setBackground(ContextCompat.getDrawable(mContext,bgId));
    }


    private void setNoFocuseRightImg(){
        // In the normal state the image is painted plain white, effectively hiding it.
        int bgId = R.color.white;
        switch (state) {
            case STATE_ERR:
            case STATE_ERR_DETAIL:
                bgId = R.drawable.stripe_info_error;
                break;
            default:
                break;
        }
        mRightImg.setBackground(ContextCompat.getDrawable(mContext,bgId));
    }


    public String getEditContent(){
        return  mEditTv.getText().toString();
    }
}
