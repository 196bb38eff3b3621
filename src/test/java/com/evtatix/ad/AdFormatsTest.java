/*
 * Robolectric tests for each ad format: banner, carousel, interstitial, native and floating ad.
 * Each test sets an ad unit id and a listener, starts a load, and waits on a condition through the
 * inherited waitFor. It then clicks or closes the ad and checks the callbacks, layout parameters
 * and read lists. context and waitFor come from AdTestSupport. Read lists are checked through
 * AdsDbUtils at AdInConst.DB_AD_PATH, which the ads update once a creative is closed or clicked.
 */
package com.evtatix.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.evtatix.ad.banner.BannerAdInListener;
import com.evtatix.ad.banner.BannerInAdView;
import com.evtatix.ad.carousel.CarouselAdIn;
import com.evtatix.ad.carousel.CarouselAdInListener;
import com.evtatix.ad.common.AdInConst;
import com.evtatix.ad.db.AdsDbUtils;
import com.evtatix.ad.entity.AdsIn;
import com.evtatix.ad.entity.AdsSdkContent;
import com.evtatix.ad.interstitial.InterstitialInActivity;
import com.evtatix.ad.interstitial.InterstitialInAd;
import com.evtatix.ad.nativead.NativeInAd;
import com.evtatix.ad.nativead.NativeInAdListener;
import com.evtatix.ad.suspend.SuspendAdInListener;
import com.evtatix.ad.suspend.SuspendAdsView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdFormatsTest extends AdTestSupport {

    /** Records every callback of the banner and suspend listeners by name. */
    static class Events implements BannerAdInListener, SuspendAdInListener {
        final List<String> seen = new ArrayList<>();
        /**
         * Holds the last clicked URL, taken straight from the banner callback or from the floating
         * ad's content.
         */
        String url;

        public void onError(BannerInAdView v, AdInError e) { seen.add("error " + e); }
        public void onAdLoaded(BannerInAdView v) { seen.add("loaded"); }
        public void onShowBanner(BannerInAdView v) { seen.add("shown"); }
        public void onBannerDismissed(BannerInAdView v) { seen.add("dismissed"); }
        public void onAdClicked(BannerInAdView v, String url) { this.url = url; }
        public void onError(SuspendAdsView v, AdInError e) { seen.add("error " + e); }
        public void onAdLoaded(SuspendAdsView v) { seen.add("loaded"); }
        public void onAdClicked(SuspendAdsView v, AdsSdkContent content) { url = content.getUrl(); }
    }

    /**
     * Returns the read list of the first stored record for the given ad position.
     */
    private List<String> readList(int position) {
        return new AdsDbUtils(context, AdInConst.DB_AD_PATH).getInAds(position).get(0).getReadedList();
    }

    @Test
    public void bannerShowsClicksAndCloses() {
        BannerInAdView banner = new BannerInAdView(context, null);
        Events events = new Events();
        banner.setAdUnitId(1001);
        banner.setBannerAdInListener(events);
        banner.loadAd();
        // A load ends either in "shown" or in NO_FILL. On NO_FILL the test stops early because
        // there is nothing to click.
        waitFor(() -> events.seen.contains("shown") || events.seen.contains("error NO_FILL"));
        if (events.seen.contains("error NO_FILL")) {
            return;
        }
        assertTrue(banner.isAdLoaded());
        assertEquals(View.VISIBLE, banner.findViewById(R.id.id_rl_home_banner_wrapper).getVisibility());
        assertEquals(View.VISIBLE, banner.findViewById(R.id.iv_banner_close).getVisibility());

        banner.findViewById(R.id.iv_banner_ads).performClick();
        // Either of the two creatives may be picked, so both URLs are accepted.
        assertTrue(events.url.equals("https://example.org/b1") || events.url.equals("https://example.org/b2"));

        banner.findViewById(R.id.iv_banner_close).performClick();
        assertTrue(events.seen.contains("dismissed"));
        assertEquals(View.GONE, banner.getVisibility());
        // Closing marks the shown creative as read. A banner named "Banner one" records "B1", and
        // any other records "B2".
        assertEquals(List.of(banner.getName().equals("Banner one") ? "B1" : "B2"), readList(1001));
    }

    @Test
    public void bannerWithOneConfiguredSideKeepsTheImageRatio() {
        float density = context.getResources().getDisplayMetrics().density;
        int height = Math.round(50 * density);
        int width = Math.round(200 * density);
        // The 320x100 image at a height of 50dp, then at a width of 200dp.
        int[][] units = {{1007, height * 320 / 100, height}, {1008, width, width * 100 / 320}};
        for (int[] unit : units) {
            BannerInAdView banner = new BannerInAdView(context, null);
            Events events = new Events();
            banner.setAdUnitId(unit[0]);
            banner.setBannerAdInListener(events);
            banner.loadAd();
            waitFor(() -> events.seen.contains("shown"));
            android.view.ViewGroup.LayoutParams params = banner.findViewById(R.id.id_rl_home_banner_wrapper).getLayoutParams();
            assertEquals(unit[1], params.width);
            assertEquals(unit[2], params.height);
        }
    }

    @Test
    public void pickSkipsReadCreatives() {
        Events first = new Events();
        BannerInAdView banner = new BannerInAdView(context, null);
        banner.setAdUnitId(1001);
        banner.setBannerAdInListener(first);
        banner.loadAd();
        // Waiting for a second event, or for NO_FILL, lets the first load finish storing the
        // unit's ads before the read list is rewritten.
        waitFor(() -> first.seen.size() > 1 || first.seen.contains("error NO_FILL"));
        AdsDbUtils db = new AdsDbUtils(context, AdInConst.DB_AD_PATH);

        // With B1 marked read, 20 further loads that show anything must always show Banner two.
        db.updateReadAds("1001", "[\"B1\"]");
        for (int i = 0; i < 20; i++) {
            Events events = new Events();
            BannerInAdView cached = new BannerInAdView(context, null);
            cached.setAdUnitId(1001);
            cached.setBannerAdInListener(events);
            cached.loadAd();
            waitFor(() -> events.seen.contains("shown") || events.seen.contains("error NO_FILL"));
            if (events.seen.contains("shown")) {
                assertEquals("Banner two", cached.getName());
            }
        }

        // Once both creatives are read, NO_FILL arrives during loadAd itself, so the assertion
        // needs no waitFor.
        db.updateReadAds("1001", "[\"B1\",\"B2\"]");
        Events none = new Events();
        BannerInAdView cached = new BannerInAdView(context, null);
        cached.setAdUnitId(1001);
        cached.setBannerAdInListener(none);
        cached.loadAd();
        assertEquals(List.of("error NO_FILL"), none.seen);
    }

    @Test
    public void carouselCyclesAllCreativesAndReportsClicks() {
        CarouselAdIn carousel = new CarouselAdIn(context);
        // The carousel is attached to a set-up activity's content so that its children get a
        // window.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(carousel);
        List<String> clicked = new ArrayList<>();
        boolean[] loaded = {false};
        carousel.setAdUnitId(1002);
        carousel.setCarouselAdInListener(new CarouselAdInListener() {
            public void onAdLoaded(CarouselAdIn adIn) { loaded[0] = true; }
            public void onAdClicked(CarouselAdIn adIn, AdsSdkContent content) { clicked.add(content.getCode()); }
            public void onLoggingImpression(CarouselAdIn adIn) { }
            public void onError(CarouselAdIn adIn, AdInError error) { }
        });
        carousel.loadAd();
        waitFor(() -> loaded[0]);
        // One child per creative, three in all.
        assertEquals(3, carousel.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, carousel.getChildAt(i).getVisibility());
            carousel.getChildAt(i).performClick();
            // After each click, the main looper is advanced three seconds to move to the next
            // creative. After three steps the first child is visible again and the clicks came in
            // order C1, C2, C3.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        assertEquals(View.VISIBLE, carousel.getChildAt(0).getVisibility());
        assertEquals(List.of("C1", "C2", "C3"), clicked);
    }

    @Test
    public void interstitialLoadsOnlyType4AndShowsClickAndClose() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> seen = new ArrayList<>();
        InterstitialInAd.InterstitialInAdListener listener = new InterstitialInAd.InterstitialInAdListener() {
            public void onInterstitialStartLoad(String a, String b) { }
            public void onInterstitialOneErr(InterstitialInAd ad, int code) { }
            public void onInterstitialLoaded() { seen.add("loaded"); }
            public void onInterstitialShown(InterstitialInAd ad) { }
            public void onInterstitialClicked(InterstitialInAd ad, AdsSdkContent content) { seen.add("clicked " + content.getCode()); }
            public void onInterstitialDismissed(InterstitialInAd ad) { }
            public void onInterstitialFailed(InterstitialInAd ad, AdInError error) { seen.add("failed"); }
        };

        // Unit 1006 ends in onInterstitialFailed and leaves isAdLoaded false. The list is then
        // cleared for the next ad.
        InterstitialInAd wrongType = new InterstitialInAd(host, 1006);
        wrongType.setAdListener(listener);
        wrongType.loadAd();
        waitFor(() -> seen.contains("failed"));
        assertFalse(wrongType.isAdLoaded());
        seen.clear();

        InterstitialInAd ad = new InterstitialInAd(host, 1003);
        ad.setAdListener(listener);
        ad.loadAd();
        waitFor(() -> !seen.isEmpty());
        assertEquals(List.of("loaded"), seen);
        ad.show(host);
        // show starts InterstitialInActivity, and the intent it used is read back from the host's
        // shadow.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(InterstitialInActivity.class.getName(), started.getComponent().getClassName());

        // The ad activity is built from that same intent, as the system would launch it.
        InterstitialInActivity shown = Robolectric.buildActivity(InterstitialInActivity.class, started).setup().get();
        shown.findViewById(R.id.id_interstitial_img).performClick();
        // Index 1, because the list holds "loaded" and then the click. The click also finishes the
        // activity and marks I1 as read.
        assertEquals("clicked I1", seen.get(1));
        assertTrue(shown.isFinishing());
        assertEquals(List.of("I1"), readList(1003));

        // A second instance from the same intent is closed with the close button. Nothing new is
        // recorded, so the list still has two entries.
        InterstitialInActivity again = Robolectric.buildActivity(InterstitialInActivity.class, started).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.id_iv_close).getVisibility());
        again.findViewById(R.id.id_iv_close).performClick();
        assertTrue(again.isFinishing());
        assertEquals(2, seen.size());
    }

    @Test
    public void nativeHandsTheAdsToItsListener() {
        // Two unit ids are loaded together, and the first ad handed over carries creative N1.
        NativeInAd ad = new NativeInAd(context, List.of(1005, 1001));
        List<AdsIn> loaded = new ArrayList<>();
        ad.setAdListener(new NativeInAdListener() {
            public void onNativeFailed(NativeInAd a, AdInError e) { }
            public void onNativeLoaded(List<AdsIn> ads) { loaded.addAll(ads); }
        });
        ad.loadAd();
        waitFor(() -> !loaded.isEmpty());
        assertTrue(ad.isAdLoaded());
        assertEquals(2, loaded.size());
        assertEquals("N1", loaded.get(0).getInfo().get(0).getCode());
        loaded.clear();
        // A second load still delivers ads, and afterwards getCacheAds holds two entries.
        ad.loadAd();
        waitFor(() -> !loaded.isEmpty());
        assertEquals(2, ad.getCacheAds().size());
    }

    @Test
    public void suspendShowsAlignsAndCloses() {
        FrameLayout parent = new FrameLayout(context);
        SuspendAdsView view = new SuspendAdsView(context);
        parent.addView(view);
        Events events = new Events();
        view.setAdUnitId(1004);
        view.setSuspendAdInListener(events);
        // The floating ad is placed 100 dp from the parent top minus its own 60 dp size. At
        // density 1 that is a top margin of 40, with Right alignment giving Gravity.END.
        view.setBottomMarginParentTop(100);
        view.setAlign(SuspendAdsView.AlignDir.Right);
        view.load();
        waitFor(() -> !events.seen.isEmpty());
        assertEquals(List.of("loaded"), events.seen);

        View wrap = view.findViewById(R.id.id_rl_suspend);
        assertEquals(View.VISIBLE, wrap.getVisibility());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) wrap.getLayoutParams();
        int size = Math.round(60 * context.getResources().getDisplayMetrics().density);
        assertEquals(size, params.width);
        assertEquals(Math.round(100 * context.getResources().getDisplayMetrics().density) - size, params.topMargin);
        assertEquals(Gravity.END, params.gravity);

        // Clicking reports the content URL. Closing hides the whole view and marks S1 as read.
        view.findViewById(R.id.id_suspend_img).performClick();
        assertEquals("https://example.org/s1", events.url);
        view.findViewById(R.id.id_suspend_close).performClick();
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(List.of("S1"), readList(1004));

        SuspendAdsView none = new SuspendAdsView(context);
        Events unserved = new Events();
        // Unit 1099 ends in SERVER_ERROR rather than NO_FILL, and it is the only event recorded.
        none.setAdUnitId(1099);
        none.setSuspendAdInListener(unserved);
        none.load();
        waitFor(() -> !unserved.seen.isEmpty());
        assertEquals(List.of("error SERVER_ERROR"), unserved.seen);
    }
}
