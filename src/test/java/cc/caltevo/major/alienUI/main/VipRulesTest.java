/*
 * Checks the VIP helpers without any activity: price rounding and parsing, and the discount-way
 * mapping. It also checks the JSON readers, which accept only objects for pay data and property
 * values, and the goods cache that VipGoodsManager reads from preferences.
 */
package cc.caltevo.major.alienUI.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import cc.caltevo.major.common.util.DiscountWayMapper;
import cc.caltevo.major.common.util.JsonUtils;
import cc.caltevo.major.common.util.PrefsUtil;
import cc.caltevo.major.common.util.PriceFormatter;
import cc.caltevo.major.entity.PayData;
import cc.caltevo.major.entity.PropertyValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VipRulesTest {

    /**
     * Target type for the JSON reads; its field names match the keys payData and value in the test
     * strings.
     */
    public static class Holder {
        PayData payData;
        PropertyValue value;
    }

    @Test
    public void pricesAndDiscountWays() {
        assertEquals("9.99", PriceFormatter.formatPrice(59.94 / 6));
        // 39.99 / 12 gives 3.3325, shown as 3.33.
        assertEquals("3.33", PriceFormatter.formatPrice(39.99 / 12));
        // To the nearest cent, whichever side of it the double falls.
        assertEquals("19.89", PriceFormatter.formatPrice(12 * 4.99 - 39.99));
        // 12 × 5.99 = 71.88, less 49.99 gives 21.89.
        assertEquals("21.89", PriceFormatter.formatPrice(12 * 5.99 - 49.99));
        assertEquals("5.99", PriceFormatter.formatPrice(71.88 / 12));
        assertEquals(59.94, PriceFormatter.parsePrice("$59.94"), 0);
        // Text with no number parses to 0 rather than failing.
        assertEquals(0, PriceFormatter.parsePrice("free"), 0);
        // 0 maps to 2, 1 maps to 1, and 5 maps to 0.
        assertEquals(2, DiscountWayMapper.toDiscountWay(0));
        assertEquals(1, DiscountWayMapper.toDiscountWay(1));
        assertEquals(0, DiscountWayMapper.toDiscountWay(5));
    }

    @Test
    public void typeAdaptersTakeObjectsOnly() {
        Holder holder = JsonUtils.fromJsonWithPayData("{\"payData\":{}}", Holder.class);
        assertEquals(PayData.class, holder.payData.getClass());
        // A string where an object is expected yields null, not an exception; an array does the
        // same for value.
        assertNull(JsonUtils.fromJsonWithPayData("{\"payData\":\"\"}", Holder.class).payData);
        assertEquals(PropertyValue.class, JsonUtils.fromJsonWithPropertyValue("{\"value\":{}}", Holder.class).value.getClass());
        assertNull(JsonUtils.fromJsonWithPropertyValue("{\"value\":[]}", Holder.class).value);
        String days = JsonUtils.jsonToStringMap("{\"days\":30}").get("days");
        // A number comes back as its text: 30 becomes "30".
        assertEquals("30", days);
    }

    @Test
    public void cachedGoodsAreRenamedAndSplit() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsUtil.putString(context, "local_vip_goods", "[{\"goodsCode\":\"metroapp.subscription.month\",\"payPlatform\":\"PAYPAL\"},"
                + "{\"goodsCode\":\"alienvpn.vip.week\",\"payPlatform\":\"GOOGLE,PAYPAL\"},{\"goodsCode\":\"alienvpn.vip.day\"}]");
        VipGoodsManager manager = new VipGoodsManager(context);
        // The constructor loads nothing; the cache is read when loadLocalGoods is called.
        assertEquals(0, manager.getSubscriptionGoods().size());
        manager.loadLocalGoods();
        // Old codes are renamed on load: the month subscription becomes
        // caltevo.subscriptionalien.month, and its PAYPAL platform becomes GOOGLE.
        assertEquals("caltevo.subscriptionalien.month", manager.getSubscriptionGoods().get(0).getGoodsCode());
        assertEquals("GOOGLE", manager.getSubscriptionGoods().get(0).getPayPlatform());
        // The week and day goods go to the one-time list, with the week code renamed; the day
        // entry, which had no platform, gets GOOGLE.
        assertEquals("caltevo.vip.week", manager.getOneTimeGoods().get(0).getGoodsCode());
        assertEquals("GOOGLE", manager.getOneTimeGoods().get(1).getPayPlatform());
    }
}
