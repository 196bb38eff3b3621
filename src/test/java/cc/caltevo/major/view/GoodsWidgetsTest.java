/*
 * Robolectric tests for two goods widgets built straight from the application context: a two-tab
 * header and a single-choice property selector. Each test sets the widget up with data, then
 * clicks or checks a child view and verifies the listener calls and the shown state. The tab test
 * also checks the text colors after a fade alpha is applied. The selector test feeds it Property
 * objects parsed from JSON with Gson.
 */
package cc.caltevo.major.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.caltevo.major.R;
import cc.caltevo.major.entity.Property;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoodsWidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void tabsSwitchAndFade() {
        GoodsDetailTabView tabs = new GoodsDetailTabView(context, null, 0);
        List<Integer> selected = new ArrayList<>();
        tabs.setTabSelectListener(selected::add);
        // Starting on the goods tab, a click on the details area reports TAB_DETAIL once. It also
        // moves the selected state to the detail text, away from the goods underline.
        tabs.setSelectedTab(GoodsDetailTabView.TAB_GOODS);
        tabs.findViewById(R.id.id_rl_tab_details).performClick();
        assertEquals(List.of(GoodsDetailTabView.TAB_DETAIL), selected);
        assertTrue(tabs.findViewById(R.id.id_tv_tab_detail).isSelected());
        assertFalse(tabs.findViewById(R.id.id_line_tab_goods).isSelected());
        // An alpha of 128 keeps each tab's RGB and sets only the alpha. The selected detail tab
        // becomes argb(128, 47, 199, 142) and the goods tab argb(128, 153, 153, 153).
        tabs.setTabAlpha(128);
        assertEquals(Color.argb(128, 47, 199, 142), ((TextView) tabs.findViewById(R.id.id_tv_tab_detail)).getCurrentTextColor());
        assertEquals(Color.argb(128, 153, 153, 153), ((TextView) tabs.findViewById(R.id.id_tv_tab_goods)).getCurrentTextColor());
    }

    @Test
    public void singleSelectReportsTheCheckedProperty() {
        SingleSelectProperty select = new SingleSelectProperty(context, null, 0);
        // Two properties share the name "Period" and differ in id and shown value.
        Property[] properties = new Gson().fromJson("[{\"id\":11,\"propertyName\":\"Period\",\"showValue\":\"1 Month\"},"
                + "{\"id\":12,\"propertyName\":\"Period\",\"showValue\":\"1 Year\"}]", Property[].class);
        int[] checks = {0};
        select.setCheckedListener(() -> checks[0]++);
        // The group title comes from the properties' name. With the flag set to true, the bottom
        // line is GONE.
        select.setData(Arrays.asList(properties), true);
        assertEquals("Period", ((TextView) select.findViewById(R.id.id_tv_sigle_select_name)).getText().toString());
        assertEquals(View.GONE, select.findViewById(R.id.id_single_bottom_line).getVisibility());
        // Until a radio is checked, the checked content is an empty string.
        assertEquals("", select.getCheckedContent());

        RadioGroup group = (RadioGroup) select.findViewById(R.id.id_property_radio_group);
        ((PropertyRadio) group.getChildAt(1)).setChecked(true);
        assertEquals(1, checks[0]);
        assertEquals("1 Year", select.getCheckedContent());
        assertEquals(12, select.getCheckedPropertyId());
    }
}
