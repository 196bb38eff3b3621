/*
 * Builds one account row: the constructor reads the logo, category, nickName, hasBottomLine and
 * hasArrow attributes into fields, then init inflates the row layout into this LinearLayout and
 * applies those values to the child views. Callers then fill the row through the setters for
 * right-hand text, nickname and binding state. isBound and getBound return what setBoundInfo and
 * setBound stored. A tap on the whole row and a tap on the binding text both reach onClick, which
 * passes this row to the AcItemClickListener.
 */
package cc.caltevo.major.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.caltevo.major.R;
import cc.caltevo.major.common.util.LogUtil2;
import cc.caltevo.major.entity.Bound;

public class AccountItemView extends LinearLayout implements View.OnClickListener {

    private final String TAG = AccountItemView.class.getSimpleName();
    private Context context;

    private ImageView mAccontLogo;
    private TextView mCategoryTv;
    private TextView mRightInfoATv;
    private TextView mBingAccTv;
    private TextView mVipEndTimeTv;
    private View mRightArrows;
    private ImageView mArrowsIv;
    private TextView mNickNameTv;
    private String mCategoryStr;
    private String mNickName;
    private boolean mHasBottomLine;
    private View mBottomLineV;
    private boolean mHasArrow;
    private AcItemClickListener mItemListener;
    private int mClickViewVisibility = View.INVISIBLE;
    private Bound mBoundinfo;

    /**
     * The last flag passed to setBoundInfo; false until that is called.
     */
    private boolean isBound;

    /**
     * The other two constructors chain here with null attributes and a zero default style, so this
     * is the only place the row is set up.
     */
    public AccountItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        Drawable logoDraw = null;
        // getIndex only reports attributes that are actually set, so an unset attribute leaves its
        // field at the Java default: null for the strings and false for the flags.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,R.styleable.AccountItemView, defStyleAttr, 0);
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.AccountItemView_logo:
                    logoDraw = typedArray.getDrawable(attr);
                    break;
                case R.styleable.AccountItemView_category:
                    mCategoryStr = typedArray.getString(attr);
                    break;
                case R.styleable.AccountItemView_nickName:

                    mNickName = typedArray.getString(attr);
                    break;
                case R.styleable.AccountItemView_hasBottomLine:
                    mHasBottomLine = typedArray.getBoolean(attr, false);
                    LogUtil2.e(TAG,"bottom line:"+mHasBottomLine);
                    break;
                case R.styleable.AccountItemView_hasArrow:
                    mHasArrow = typedArray.getBoolean(attr, false);
                    break;
                default:
                    break;
            }
        }
        // The TypedArray is released only after every value has been copied into a field or a
        // local, because it must not be read after recycle.
        typedArray.recycle();
        // init has to run after the loop, since it reads the fields the loop just filled.
        init(logoDraw);
    }

    public AccountItemView(Context context) {
        this(context, null);
    }

    public AccountItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(Drawable logoDraw) {
        // Inflating with this as the root attaches the layout's children directly to this row and
        // returns this row, so the lookups below search this row's own children.
        View view = View.inflate(context, R.layout.layout_account_item, this);
        mAccontLogo = (ImageView) view.findViewById(R.id.ac_item_logo);
        mCategoryTv = (TextView) view.findViewById(R.id.ac_tv_category);
        mNickNameTv = (TextView) view.findViewById(R.id.ac_tv_nick_name);
        mRightInfoATv = (TextView) view.findViewById(R.id.ac_tv_right_info_a);
        mVipEndTimeTv = (TextView) view.findViewById(R.id.id_item_vip_end_time);
        mArrowsIv = (ImageView) view.findViewById(R.id.ac_iv_right_arrows);
        mBingAccTv = (TextView) view.findViewById(R.id.ac_tv_binding_account);

        mBottomLineV = view.findViewById(R.id.ac_bottom_line);
        // The row and the binding text share the same listener, so both kinds of tap end in
        // onClick.
        setOnClickListener(this);
        mBingAccTv.setOnClickListener(this);

        // The logo is set as the ImageView's background, not its image; with no logo attribute the
        // layout's own default stays.
        if (logoDraw != null) {
            mAccontLogo.setBackgroundDrawable(logoDraw);
        }
        // A null or empty category or nickname keeps whatever text the layout already defines.
        if (!TextUtils.isEmpty(mCategoryStr)) {
            mCategoryTv.setText(mCategoryStr);
        }
        if (!TextUtils.isEmpty(mNickName)) {
            mNickNameTv.setText(mNickName);
        }
        // 设置箭头是否可见
        if (mHasArrow) {
            mArrowsIv.setVisibility(View.VISIBLE);
        } else {
            mArrowsIv.setVisibility(View.GONE);
        }
        //设置底部分割线是否可见
        if (mHasBottomLine) {
            mBottomLineV.setVisibility(View.VISIBLE);
        } else {
            mBottomLineV.setVisibility(View.GONE);
        }

    }

    /**
     * Maps 0, 1 and 2 to VISIBLE, INVISIBLE and GONE. Any other input returns 0, which equals
     * View.VISIBLE. For example, 2 gives GONE and 7 gives VISIBLE.
     */
    private int getSystemVisiable(int btnClickerableVisiable) {

        int inVisibleValue = 0;
        switch (btnClickerableVisiable) {
            case 0:
                inVisibleValue = View.VISIBLE;
                break;
            case 1:
                inVisibleValue = View.INVISIBLE;
                break;
            case 2:
                inVisibleValue = View.GONE;
                break;
        }
        return inVisibleValue;
    }

    /**
     * Shows the VIP end-time view even when the text is empty; clearRightText below hides it and
     * empties it again.
     */
    public void setRightText(String text) {
        mVipEndTimeTv.setVisibility(View.VISIBLE);
        mVipEndTimeTv.setText(text);
    }

    public void clearRightText() {
        mVipEndTimeTv.setVisibility(View.GONE);
        mVipEndTimeTv.setText("");
    }

    /**
     * Empty or null info is ignored rather than hiding the view, so text shown by an earlier call
     * stays visible.
     */
    public void setRightInfo(String info) {
        if (!TextUtils.isEmpty(info) && mRightInfoATv != null) {
            mRightInfoATv.setVisibility(View.VISIBLE);
            mRightInfoATv.setText(info);
        }
    }

    /**
     * Stores the flag and always reveals the binding button. Bound shows the pressed-style
     * background with the unbind label; unbound shows the selector background with the bind label.
     */
    public void setBoundInfo(boolean isBound) {
        this.isBound = isBound;
        mBingAccTv.setVisibility(View.VISIBLE);
        if (isBound) {
            mBingAccTv.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shape_round_corner_bind_pressed));
            mBingAccTv.setText(getContext().getString(R.string.ac_unbind));
        } else {
            mBingAccTv.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selector_bind_round_corner));
            mBingAccTv.setText(getContext().getString(R.string.ac_bind));
        }
    }

    public boolean isBound(){
        return this.isBound;
    }

    /**
     * An empty or null name clears the view and collapses it with GONE, so it takes no layout
     * space.
     */
    public void setNickName(String nickName) {
        if (!TextUtils.isEmpty(nickName)) {
            mNickNameTv.setVisibility(View.VISIBLE);
            mNickNameTv.setText(nickName);
        } else {
            mNickNameTv.setText("");
            mNickNameTv.setVisibility(View.GONE);
        }
    }
    public void setItemClickListener(AcItemClickListener itemListener) {
        mItemListener = itemListener;
    }

    /**
     * The clicked child is not forwarded: the listener always receives this row and can query
     * isBound or getBound to decide what to do.
     */
    @Override
    public void onClick(View clickView) {
        if (mItemListener != null) {
            mItemListener.onClickAcItem(this);
        }
    }


    /**
     * Only stores the object; nothing on screen changes, and it is independent of the isBound
     * flag.
     */
    public void setBound(Bound bound) {
        mBoundinfo = bound;
    }

    public Bound getBound(){
        return mBoundinfo;
    }



    public interface AcItemClickListener {
        void onClickAcItem(View clickView);
    }
}
