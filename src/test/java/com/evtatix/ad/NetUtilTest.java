/*
 * Drives NetUtil.reqAds against the stub server that AdTestSupport starts and checks the code each
 * request reports and what the ads database holds afterwards.
 */
package com.evtatix.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evtatix.ad.common.AdInConst;
import com.evtatix.ad.common.SPUtils;
import com.evtatix.ad.db.AdsDbUtils;
import com.evtatix.ad.entity.AdsDbEntity;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest extends AdTestSupport {

    /**
     * The callback may run on another thread, so the code goes through an AtomicInteger; 0 means
     * not reported yet, and waitFor pumps the main looper until the callback reports a code.
     */
    private int request(int position) {
        AtomicInteger code = new AtomicInteger();
        new NetUtil().reqAds(context, position, code::set);
        waitFor(() -> code.get() != 0);
        return code.get();
    }

    @Test
    public void requestStoresAdsAndReportsEachCode() {
        // 1 is the success code; the position's data is then stored as one row whose two infos
        // keep image URLs resolved against the server's URL.
        assertEquals(1, request(1001));
        List<AdsDbEntity> stored = new AdsDbUtils(context, AdInConst.DB_AD_PATH).getInAds(1001);
        assertEquals(1, stored.size());
        assertEquals(2, stored.get(0).getAdsContent().getInfo().size());
        assertEquals(server.url() + "img/banner1.png", stored.get(0).getAdsContent().getInfo().get(0).getImgUrls().get(0));

        assertEquals(4098, request(4242));

        SPUtils.getInstance(context).setStrDf(context, "key_edition", "");
        assertEquals(-2, request(1001));

        // Once the server is stopped, the request cannot reach it, and a separate code, 4097, is
        // expected.
        server.stop();
        assertEquals(4097, request(1001));
    }

    @Test
    public void readListClearedOnVersionChange() {
        // The read list survives a second init while the stored version is unchanged and is
        // expected to be cleared once key_version holds a different value.
        assertEquals(1, request(1002));
        AdsDbUtils db = new AdsDbUtils(context, AdInConst.DB_AD_PATH);
        db.updateReadAds("1002", "[\"C1\"]");
        assertEquals(List.of("C1"), db.getInAds(1002).get(0).getReadedList());

        AdInSDK.init(context, "MAJOR");
        assertEquals(List.of("C1"), db.getInAds(1002).get(0).getReadedList());

        SPUtils.getInstance(context).setStrDf(context, "key_version", "0.0.1");
        AdInSDK.init(context, "MAJOR");
        assertNull(db.getInAds(1002).get(0).getReadedList());
    }
}
