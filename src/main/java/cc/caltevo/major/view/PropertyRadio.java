/*
 * Radio button that also carries a long valueA, read and written through Lombok accessors.
 */
package cc.caltevo.major.view;

import android.content.Context;
import android.widget.RadioButton;

import lombok.Getter;
import lombok.Setter;

/**
 * 属性单选按钮：valueA 为属性值 ID
 */
@Getter
@Setter
public class PropertyRadio extends RadioButton {
    private long valueA;

    public PropertyRadio(Context context) {
        super(context);
    }
}
