/*
 * A settings row built from layout_settings_item, with message text, an optional icon, a right
 * arrow, a numeric badge and a right-hand text. The three-argument constructor first reads the
 * custom attributes into fields. Only then does init inflate the layout and apply those fields, so
 * that order must be kept. Visibility attributes take the values 1 or 2, which map to INVISIBLE or
 * GONE. After construction, the public methods change only the badge and the right-hand text.
 */
package cc.caltevo.major.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.caltevo.major.R;

public class SettingsItemView extends LinearLayout {

    private final String TAG = SettingsItemView.class.getSimpleName();
    private TextView mSettingsItemMsgTv;
    private TextView mVipEndTimeTv;
    private ImageView mSettingsItemIcon;
    private int mIconHeight;
    private int mIconWidth;
    private Drawable mItemBackgroud;
    private String mMsgStr;
    private Context context;
    private TextView setingNotify;
    private int mLineAvisiable = View.INVISIBLE;
    private int mLineBvisiable = View.INVISIBLE;
    private int mClickViewVisibility = View.INVISIBLE;
    private View mRightArrows;

    /**
     * Maps 1 to INVISIBLE and 2 to GONE. Any other value leaves 0, which equals View.VISIBLE. For
     * example, clickView set to 2 hides the arrow and frees its space.
     */
    private int getSystemVisiable(int flags) {
        int systemFlags = 0;
        switch (flags) {
            case 1:
                systemFlags = View.INVISIBLE;
                break;
            case 2:
                systemFlags = View.GONE;
                break;
        }
        return systemFlags;
    }

    public SettingsItemView(Context context) {
        this(context, null);
    }

    public SettingsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // Resolves values from the XML attributes, the defStyle theme attribute and the theme. The
        // TypedArray must be recycled once the loop finishes, which happens below.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.SettingsItemView, defStyle, 0);
        int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            // getIndex yields only attributes actually set, so absent ones keep the field
            // defaults.
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.SettingsItemView_iconHeight:
                    mIconHeight = a.getDimensionPixelSize(attr, 0);
                    break;
                case R.styleable.SettingsItemView_iconWidth:
                    mIconWidth = a.getDimensionPixelSize(attr, 0);
                    break;
                case R.styleable.SettingsItemView_itemIcon:
                    mItemBackgroud = a.getDrawable(attr);
                    break;
                case R.styleable.SettingsItemView_msg:
                    mMsgStr = a.getString(attr);
                    break;
                case R.styleable.SettingsItemView_lineA:
                    // The default of 1, meaning INVISIBLE, applies only when the attribute is
                    // present but its value cannot be read as an int.
                    mLineAvisiable = getSystemVisiable(a.getInt(attr, 1));
                    break;
                case R.styleable.SettingsItemView_lineB:
                    mLineBvisiable = getSystemVisiable(a.getInt(attr, 1));
                    break;
                case R.styleable.SettingsItemView_clickView:
                    mClickViewVisibility = getSystemVisiable(a.getInt(attr, 1));
                    break;
            }
        }
        a.recycle();
        // init must run after the loop, because it reads the fields that the loop has just filled.
        init();
    }

    private void init() {
        // 初始化，把布局文件和样式关联起来
        View view = View.inflate(context, R.layout.layout_settings_item, this);

        mSettingsItemMsgTv = (TextView) view.findViewById(R.id.settings_item_msg);
        mSettingsItemIcon = (ImageView) view.findViewById(R.id.settings_item_image);
        setingNotify = (TextView) view.findViewById(R.id.seting_notify);
        mVipEndTimeTv = (TextView) view.findViewById(R.id.id_item_vip_end_time);
        mRightArrows = view.findViewById(R.id.right_arrows);

        // An empty or missing msg attribute keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(mMsgStr)) {
            mSettingsItemMsgTv.setText(mMsgStr);
        }

        // When no icon is given, the icon is hidden and the message gets new wrap_content layout
        // params with a left margin of my_item_icon_margin. These params replace any the layout
        // had set on it.
        if (null != mItemBackgroud) {
            mSettingsItemIcon.setBackgroundDrawable(mItemBackgroud);
        } else {
            mSettingsItemIcon.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins((int) this.getResources().getDimension(R.dimen.my_item_icon_margin), 0, 0, 0);
            mSettingsItemMsgTv.setLayoutParams(layoutParams);
        }

        // The arrow stays INVISIBLE unless the clickView attribute sets it otherwise.
        mRightArrows.setVisibility(mClickViewVisibility);
    }

    /**
     * A count of 3 shows "3". A count of zero or less hides the badge with INVISIBLE, so it still
     * takes up space in the row.
     */
    public void setSetingNotify(int notify) {
        if (setingNotify != null) {
            if (notify > 0) {
                setingNotify.setText(String.valueOf(notify));
                setingNotify.setVisibility(VISIBLE);
            } else {
                setingNotify.setVisibility(INVISIBLE);
            }
        }
    }

    public void setRightText(String text) {
        // Makes the view visible before setting its text. clearRightText reverses this with GONE,
        // which removes the space as well.
        mVipEndTimeTv.setVisibility(VISIBLE);
        mVipEndTimeTv.setText(text);
    }

    public void clearRightText() {
        mVipEndTimeTv.setVisibility(GONE);
        mVipEndTimeTv.setText("");
    }
}
