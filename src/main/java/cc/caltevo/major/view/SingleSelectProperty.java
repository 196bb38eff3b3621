/*
 * A titled group of single-choice buttons built from a list of Property objects. setData sets the
 * title from the first property's name and adds one styled PropertyRadio per property, each
 * holding that property's id. The RadioGroup reports checks back to this view, which sets isSelect
 * and notifies the OnSingleChecked listener. getCheckedContent and getCheckedPropertyId return ""
 * or 0 until a check has happened. setData only appends buttons and never removes them, so calling
 * it twice shows two sets.
 */
package cc.caltevo.major.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.caltevo.major.R;
import cc.caltevo.major.common.util.DeviceInfo;
import cc.caltevo.major.common.util.LogUtil2;
import cc.caltevo.major.entity.Property;

import java.util.List;

public class SingleSelectProperty extends LinearLayout implements RadioGroup.OnCheckedChangeListener {
    private static final String TAG = SingleSelectProperty.class.getSimpleName();
    private RadioGroup mRadioGroup;
    private TextView mCategoryNameTv;
    private Context mContext;
    private OnSingleChecked mCheckedListener;
    private boolean isSelect;
    private View mBottomLine;

    public SingleSelectProperty(Context context) {
        this(context, null);
    }

    public SingleSelectProperty(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleSelectProperty(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        init();
    }

    private void init() {
        View view = View.inflate(mContext, R.layout.layout_single_select_property, this);
        mRadioGroup = view.findViewById(R.id.id_property_radio_group);
        mCategoryNameTv = view.findViewById(R.id.id_tv_sigle_select_name);
        mBottomLine = view.findViewById(R.id.id_single_bottom_line);

        // Registering this view means that every check change sets isSelect.
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    public void setData(List<Property> properties, boolean isLastItem) {
        LogUtil2.e(TAG, "properties:" + properties);
        // A null or empty list changes nothing, so the title and the bottom line keep their layout
        // state.
        if (null != properties && properties.size() > 0) {
            // The title comes from the first entry only. Names on the other entries are not shown.
            mCategoryNameTv.setText(properties.get(0).getPropertyName());

            for (int i = 0; i < properties.size(); i++) {
                Property property = properties.get(i);

                PropertyRadio propertyRadio = new PropertyRadio(mContext);
                // The property id is stored on the button, and getCheckedPropertyId reads it back
                // from there.
                propertyRadio.setValueA(property.getId());
                propertyRadio.setText(property.getShowValue());
                propertyRadio.setBackgroundResource(R.drawable.selector_redio_button_category_bg);
                // 去除单选按钮
                propertyRadio.setButtonDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
                propertyRadio.setTextSize(13);
                propertyRadio.setTextColor(ContextCompat.getColorStateList(mContext, R.color.selector_redio_button_category_text));
                // dpToPx converts density-independent units to pixels. The padding here is 20 dp
                // left and right and 2 dp top and bottom, and the margins below are 7 dp and 4 dp.
                propertyRadio.setPadding(DeviceInfo.dpToPx(mContext, 20), DeviceInfo.dpToPx(mContext, 2), DeviceInfo.dpToPx(mContext, 20), DeviceInfo.dpToPx(mContext, 2));

                RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(DeviceInfo.dpToPx(mContext, 7), DeviceInfo.dpToPx(mContext, 4), DeviceInfo.dpToPx(mContext, 7), DeviceInfo.dpToPx(mContext, 4));
                propertyRadio.setLayoutParams(lp);

                // No id is set on the button here. RadioGroup gives each child that lacks one a
                // generated id, which getCheckedRadioButtonId later returns.
                mRadioGroup.addView(propertyRadio);
            }

            // Only a true value hides the line. A false value leaves it as the layout defined it.
            if (isLastItem) {
                mBottomLine.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // isSelect is never reset. A cleared group reports checkedId -1 and still sets it, and the
        // getters then find no button and return their defaults.
        isSelect = true;
        if (null != mCheckedListener) {
            mCheckedListener.onChecked();
        }
    }

    private boolean isChecked() {
        return isSelect;
    }

    public String getCheckedContent() {
        String text = "";
        if (isSelect && mRadioGroup != null) {
            // findViewById(-1) finds nothing, so with no checked button the text stays "".
            RadioButton checkedRadio = mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
            if (null != checkedRadio) {
                text = checkedRadio.getText().toString();
            }
        }

        return text;
    }

    public long getCheckedPropertyId() {
        long id = 0;
        if (isSelect && mRadioGroup != null) {
            // The cast holds because setData adds only PropertyRadio children to the group.
            PropertyRadio checkedRadio = mRadioGroup.findViewById(mRadioGroup.getCheckedRadioButtonId());
            if (null != checkedRadio) {
                id = checkedRadio.getValueA();
            }
        }

        return id;
    }

    public void setCheckedListener(OnSingleChecked checkedListener) {
        mCheckedListener = checkedListener;
    }

    public interface OnSingleChecked {
        void onChecked();
    }
}
