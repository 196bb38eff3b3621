/*
 * Two-tab header, goods and detail, in which tapping a tab's container marks its label and
 * underline as selected and then notifies an optional listener with TAB_GOODS or TAB_DETAIL.
 * setTabAlpha fades both tabs, for instance while a page scrolls. It colours each label green or
 * grey according to the selection at the moment of the call.
 */
package cc.caltevo.major.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.caltevo.major.R;

public class GoodsDetailTabView extends LinearLayout implements View.OnClickListener {
    public static final int TAB_GOODS = 0x100;
    public static final int TAB_DETAIL = 0x102;

    private Context mContext;
    private TextView mGoodsTabTv;
    private TextView mDetailTabTv;
    private View mGoodsLine;
    private View mDetailLine;
    private View mGoodsTab;
    private View mDetailTab;
    private OnTabSelectListener mTabSelectListener;

    public GoodsDetailTabView(Context context) {
        super(context);
        init(context);
    }

    public GoodsDetailTabView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GoodsDetailTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        mContext = context;
        View v = View.inflate(context, R.layout.layout_goods_detail_tab, this);
        mGoodsTabTv = (TextView) v.findViewById(R.id.id_tv_tab_goods);
        mDetailTabTv= (TextView) v.findViewById(R.id.id_tv_tab_detail);
        mGoodsLine = v.findViewById(R.id.id_line_tab_goods);
        mDetailLine = v.findViewById(R.id.id_line_tab_detail);
        mGoodsTab  = v.findViewById(R.id.id_rl_tab_goods);
        mDetailTab  = v.findViewById(R.id.id_rl_tab_details);
        mGoodsTab.setOnClickListener(this);
        mDetailTab.setOnClickListener(this);
    }

    /**
     * Alpha is the 0–255 channel given to Color.argb. An explicit colour replaces any state-based
     * text colour, so after a later setSelectedTab the labels keep their old colours until this is
     * called again.
     */
    public void setTabAlpha(int alpha){
        if(mGoodsTabTv.isSelected()){
            mGoodsTabTv.setTextColor(Color.argb(alpha,47,199,142));
        }else{
            mGoodsTabTv.setTextColor(Color.argb(alpha,153,153,153));
        }

        if(mDetailTabTv.isSelected()){
            mDetailTabTv.setTextColor(Color.argb(alpha,47,199,142));
        }else{
            mDetailTabTv.setTextColor(Color.argb(alpha,153,153,153));
        }
        // mutate gives each underline its own drawable state, so changing its alpha does not fade
        // other views that share the same background resource.
        mGoodsLine.getBackground().mutate().setAlpha(alpha);
        mDetailLine.getBackground().mutate().setAlpha(alpha);
    }

    public void setSelectedTab(int tab){
        // Any value other than TAB_DETAIL, including unknown ids, selects the goods tab.
        if(TAB_DETAIL == tab){
            setDetailTabState(true);
            setGoodsTabState(false);
        }else{
            setGoodsTabState(true);
            setDetailTabState(false);
        }
    }

    private void setGoodsTabState(boolean state){
        mGoodsTabTv.setSelected(state);
        mGoodsLine.setSelected(state);
    }

    private void setDetailTabState(boolean state){
        mDetailTabTv.setSelected(state);
        mDetailLine.setSelected(state);
    }

    /**
     * The selection is updated before the listener runs, so the listener already sees the new tab
     * selected.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.id_rl_tab_goods:
                setSelectedTab(TAB_GOODS);
                if(null != mTabSelectListener)
                    mTabSelectListener.onTabSelect(TAB_GOODS);
                break;
            case R.id.id_rl_tab_details:
                setSelectedTab(TAB_DETAIL);
                if(null != mTabSelectListener)
                    mTabSelectListener.onTabSelect(TAB_DETAIL);
                break;
        }
    }

    public void setTabSelectListener(OnTabSelectListener listener){
        mTabSelectListener = listener;
    }

    public interface OnTabSelectListener{
        void onTabSelect(int tabId);
    }

}
