/*
 * Checks under Robolectric the formats of the ad SDK's helpers: the MAC string and 17-digit
 * timestamp sent in requests, JSON parsing that gives null on bad input, and the chat-style time
 * label. Each test calls the static helpers directly and needs no server.
 */
package com.evtatix.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evtatix.ad.common.DeviceInfoUtils;
import com.evtatix.ad.common.InvpnJsonUtils;
import com.evtatix.ad.common.TimeUtil;
import com.evtatix.ad.entity.AdsServiceData;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    @Test
    public void requestFieldsHaveTheirFormats() throws Exception {
        // Expects exactly 12 upper-case hex digits with no separators between the bytes.
        assertTrue(DeviceInfoUtils.getMacAddr(RuntimeEnvironment.getApplication()).matches("[0-9A-F]{12}"));
        String time = TimeUtil.getSystemTime();
        // The pattern yyyyMMddHHmmssSSS has 4+2+2+2+2+2+3 = 17 characters, so the length check
        // plus the parse back below proves the format.
        assertEquals(17, time.length());
        long at = new SimpleDateFormat("yyyyMMddHHmmssSSS").parse(time).getTime();
        // The 5000 ms margin leaves room for a slow test run between reading the clock in
        // getSystemTime and here.
        assertTrue(Math.abs(System.currentTimeMillis() - at) < 5000);
    }

    @Test
    public void replyParsesOrGivesNull() {
        // Null, empty and non-JSON text are each expected to give null instead of an exception.
        assertNull(InvpnJsonUtils.JsonToObj(null, AdsServiceData.class));
        assertNull(InvpnJsonUtils.JsonToObj("", AdsServiceData.class));
        assertNull(InvpnJsonUtils.JsonToObj("<html>", AdsServiceData.class));
        AdsServiceData data = InvpnJsonUtils.JsonToObj("{\"status\":1,\"fields\":{\"ad\":[{\"position\":7}]}}", AdsServiceData.class);
        assertEquals(7, data.getFields().getAd().get(0).getPosition());
        // Map values come back as strings, so the number 7 is expected as "7".
        String position = InvpnJsonUtils.jsonToMapValueStr("{\"position\":7}").get("position");
        assertEquals("7", position);
    }

    @Test
    public void chatTimeCountsCalendarDays() {
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.MONTH, -1);
        // A date a month back is expected to get the same label as TimeUtil.getTime.
        assertEquals(TimeUtil.getTime(monthAgo.getTimeInMillis()), TimeUtil.getChatTime(monthAgo.getTimeInMillis()));
        // 86400000 ms is 24 hours, so this moment falls on the previous calendar day and should
        // carry the "昨天 " prefix and its hour and minute.
        long yesterday = System.currentTimeMillis() - 86400000L;
        assertEquals("昨天 " + TimeUtil.getHourAndMin(yesterday), TimeUtil.getChatTime(yesterday));
    }
}
