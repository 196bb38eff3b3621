/*
 * Robolectric test of the country picker dialog fragment. It is shown from a fragment activity
 * with "japan" as the current selection. Its list rows are then searched by name to confirm that
 * only Japan has the checked drawable. Tapping another row must report that Region to the listener
 * and remove the fragment.
 */
package cc.caltevo.major.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cc.caltevo.major.R;
import cc.caltevo.major.entity.Region;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SelectCountryKfjsqFragTest {
    @Test
    public void marksTheSelectedAndReturnsTheTapped() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // "japan" is passed in lowercase, yet the row named "Japan" is the one that ends up
        // marked.
        SelectCountryKfjsqFrag picker = SelectCountryKfjsqFrag.newInstance("japan", null);
        List<Region> picked = new ArrayList<>();
        picker.setSelectListener(picked::add);
        picker.show(activity.getSupportFragmentManager(), "country");
        // Pending transactions are run and the main looper is idled, so the dialog view and the
        // RecyclerView rows exist before they are read.
        activity.getSupportFragmentManager().executePendingTransactions();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        RecyclerView list = (RecyclerView) picker.getDialog().findViewById(R.id.id_lv_country);
        View japan = null;
        View canada = null;
        // Only rows already laid out are children, so Japan and Canada must both be among the
        // first bound rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            String name = ((TextView) list.getChildAt(i).findViewById(R.id.id_country_name)).getText().toString();
            japan = name.equals("Japan") ? list.getChildAt(i) : japan;
            canada = name.equals("Canada") ? list.getChildAt(i) : canada;
        }
        // The selection marker's background resource tells the checked row from the unchecked one.
        int checked = Shadows.shadowOf(japan.findViewById(R.id.id_iv_country_selected).getBackground()).getCreatedFromResId();
        int unchecked = Shadows.shadowOf(canada.findViewById(R.id.id_iv_country_selected).getBackground()).getCreatedFromResId();
        assertEquals(R.drawable.cheked_country, checked);
        assertEquals(R.drawable.unchecked_country, unchecked);

        // A tap on the Canada row passes its Region to the listener and starts dismissing the
        // picker. After the pending transactions run, the fragment is no longer added.
        canada.findViewById(R.id.id_item_country).performClick();
        assertEquals("Canada", picked.get(0).getRegionName());
        activity.getSupportFragmentManager().executePendingTransactions();
        assertFalse(picker.isAdded());
    }
}
