/*
 * Checks the splash adapters SplashAd and NativeSplashAd under Robolectric against ads placed in
 * MMAdSplash and MMAdFeed. Each test registers an ad under a code, requests or shows it, and
 * drives the main looper by hand: idle runs what is due now, and idleFor moves the clock for
 * countdowns. Results come from three places: the ADParam fields, the "splash" layer that
 * SDKManager keeps over the Activity, and log lines under tag ADParam. Those log lines are how
 * preload-mode splashes without an ADParam are observed.
 */
package com.ad.mi;

import static com.brilavan.ad.AdTestSupport.idleFor;
import static com.brilavan.ad.AdTestSupport.missingPicture;
import static com.brilavan.ad.AdTestSupport.startActivity;
import static com.brilavan.ad.AdTestSupport.waitFor;
import static com.brilavan.ad.AdTestSupport.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.utils.NotchUtil;
import com.example.mediation_mimonew.R;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MiAdapterTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = startActivity();
        // Both adapters are singletons that hold layouts and the ad cache, so clearing them gives
        // each test a fresh instance instead of one a previous test left behind.
        SplashAd.instance = null;
        NativeSplashAd.instance = null;
    }

    private FrameLayout splashLayer() {
        // getLayout creates the layer on first use, so this returns an empty layer even when the
        // adapter never added one.
        return SDKManager.getInstance().getLayout("splash");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean tracked(String event) {
        // This matches both ADParam.log and splashTrack lines, since they share the tag. For
        // example, splashTrack with SHOW and code splash4 contains "SHOW code=splash4".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADParam")) {
            if (item.msg.contains(event)) {
                return true;
            }
        }
        return false;
    }

    private ADParam requestFeedAd(int id, MMFeedAd ad) throws Exception {
        // The code is "feed" plus the id, so id 5 gives "feed5". With a null ad nothing is
        // registered under that code, which is how the unknown-code case is produced.
        final ADParam param = new ADParam(id, "splash", "feed" + id);
        if (ad != null) {
            MMAdFeed.addAd(param.getCode(), ad);
        }
        NativeSplashAd.getInstance().requestSplashAd(param.getCode(), param);
        // loadStatus turns non-empty on success or failure, so this returns either way and the
        // caller checks which.
        waitFor(() -> !param.loadStatus.isEmpty());
        return param;
    }

    @Test
    public void splashAdShowsTheSdkSplashUntilDismissed() {
        ADParam param = new ADParam(1, "splash", "splash1");
        MMAdSplash.addAd("splash1", Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        SplashAd.getInstance().showSplashAd(param, new ADContainer(activity));
        idle();

        ViewGroup splash = SplashAd.getInstance().splashLayout;
        assertSame(splash, splashLayer().getChildAt(0));
        assertTrue(param.shown);
        // A tap on the ad view inside splashLayout is expected to report a click. After
        // MMAdSplash.SHOW_MILLIS of looper time, the splash should have closed itself and emptied
        // the layer.
        splash.getChildAt(0).performClick();
        assertTrue(param.clicked);
        idleFor(MMAdSplash.SHOW_MILLIS);
        assertEquals("success", param.openStatus);
        assertTrue(param.closed);
        assertEquals(0, splashLayer().getChildCount());
    }

    @Test
    public void splashAdFailsWithoutAdOrActivity() {
        ADParam noAd = new ADParam(2, "splash", "splash2");
        SplashAd.getInstance().showSplashAd(noAd, new ADContainer(activity));
        idle();
        assertEquals("-20", noAd.failCode);
        assertTrue(noAd.closed);
        assertEquals(0, splashLayer().getChildCount());

        ADParam noActivity = new ADParam(3, "splash", "splash3");
        // With no Activity, the failure is expected at once, before any looper idling.
        SplashAd.getInstance().showSplashAd(noActivity, new ADContainer(null));
        assertEquals("-14", noActivity.failCode);
        assertTrue(noActivity.closed);
    }

    @Test
    public void preloadedSplashAdCoversThePlaceholderAndSkips() {
        MMAdSplash.addAd("splash4", Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // loadSplash is expected to put the placeholder into splashLayout synchronously, before
        // the looper delivers the ad.
        SplashAd.getInstance().loadSplash("splash4");
        FrameLayout splash = SplashAd.getInstance().splashLayout;
        assertSame(splash, splashLayer().getChildAt(0));
        assertSame(SplashAd.getInstance().splashView, splash.getChildAt(0));

        // Once the looper runs, the placeholder is detached and an ImageView takes index 0; the
        // child at index 1 is the one whose click closes the splash.
        idle();
        assertNull(SplashAd.getInstance().splashView.getParent());
        assertTrue(splash.getChildAt(0) instanceof ImageView);
        assertTrue(tracked("SHOW code=splash4"));
        splash.getChildAt(1).performClick();
        assertEquals(0, splashLayer().getChildCount());
        assertTrue(tracked("CLOSE code=splash4"));
    }

    @Test
    public void nativeSplashAdCachesTheLoadedAd() throws Exception {
        ADParam param = requestFeedAd(5, new MMFeedAd("Title", "Description", null, writePicture(600, 300), false));
        assertTrue(param.dataLoaded);
        assertEquals("success", param.loadStatus);
        // The cache is keyed by the ADParam id, not by its code.
        NativeAdData data = NativeSplashAd.getInstance().adCache.get(5);
        assertEquals("Title", data.getTitle());
        assertEquals(600, data.getBigBitmap().getWidth());
        assertNotNull(data.getAdLogo());
    }

    @Test
    public void nativeSplashAdShowsCountsDownAndClosesItself() throws Exception {
        ADParam param = requestFeedAd(6, new MMFeedAd("Title", "Description", null, writePicture(600, 300), false));
        NativeSplashAd.getInstance().showSplashAd(param, new ADContainer(activity));
        idle();

        View splash = NativeSplashAd.getInstance().splashLayout;
        assertSame(splash, splashLayer().getChildAt(0));
        assertTrue(param.shown);
        assertEquals("Mediation Mi", ((TextView) splash.findViewById(R.id.app_title)).getText().toString());
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.app_desc)).getText().toString());
        assertEquals("Title", ((TextView) splash.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Description", ((TextView) splash.findViewById(R.id.tv_desc)).getText().toString());
        assertNotNull(((ImageView) splash.findViewById(R.id.img_pic)).getDrawable());
        idleFor(1100);
        assertEquals("跳过3s", NativeSplashAd.getInstance().skipView.getText().toString());
        splash.performClick();
        assertTrue(param.clicked);
        // This brings the total to 1100 + 2900 = 4000 ms of looper time. By then the splash has
        // closed itself, reported open success and dropped entry 6 from the cache.
        idleFor(2900);
        assertEquals("success", param.openStatus);
        assertTrue(param.closed);
        assertEquals(0, splashLayer().getChildCount());
        assertNull(NativeSplashAd.getInstance().adCache.get(6));
    }

    @Test
    public void nativeSplashSkipClearsTheNotchAndClosesAtOnce() throws Exception {
        // With ro.miui.notch set to 1, NotchUtil.hasNotchMi returns true.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        ApplicationInfo app = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        // With labelRes at 0 and nonLocalizedLabel set, loadLabel returns "Plain label" for the
        // header.
        app.labelRes = 0;
        app.nonLocalizedLabel = "Plain label";
        ADParam param = requestFeedAd(7, new MMFeedAd("Title", "Description", writePicture(100, 100), null, false));
        NativeSplashAd.getInstance().showSplashAd(param, new ADContainer(activity));
        idle();
        idleFor(100);
        TextView skip = NativeSplashAd.getInstance().skipView;
        assertEquals("Plain label", ((TextView) splashLayer().findViewById(R.id.app_title)).getText().toString());
        // On a notched screen, the skip view is expected to sit 16 dp plus the status bar height
        // from the top.
        assertEquals(DipUtils.dip2px(activity, 16) + NotchUtil.getStatusBarHeight(activity),
                ((RelativeLayout.LayoutParams) skip.getLayoutParams()).topMargin);
        // Skipping closes at once with open success. After the log is cleared, 4000 more ms must
        // not log open success again.
        skip.performClick();
        assertEquals("success", param.openStatus);
        assertTrue(param.closed);
        assertEquals(0, splashLayer().getChildCount());
        ShadowLog.clear();
        idleFor(4000);
        assertFalse(tracked("open success"));
    }

    @Test
    public void nativeSplashClosesWhenTheAdReportsAnError() throws Exception {
        MMFeedAd ad = new MMFeedAd("Title", "Description", null, writePicture(600, 300), false);
        ADParam param = requestFeedAd(16, ad);
        NativeSplashAd.getInstance().showSplashAd(param, new ADContainer(activity));
        // The error arrives before the looper runs, so the splash never shows; it is expected to
        // fail with -20, close and leave the layer empty.
        ad.interactionListener.onAdError(ad, new MMAdError(3, "expired"));
        idle();
        assertEquals("-20", param.failCode);
        assertTrue(param.closed);
        assertFalse(param.shown);
        assertEquals(0, splashLayer().getChildCount());
    }

    @Test
    public void nativeSplashAdReportsEachLoadFailure() throws Exception {
        // Each case changes one input. No registered ad gives -20, an empty third argument with a
        // null fourth gives -12, and a picture that can't be loaded gives -11.
        assertEquals("-20", requestFeedAd(8, null).failCode);
        assertEquals("-12", requestFeedAd(9, new MMFeedAd("Title", "Description", "", null, false)).failCode);
        assertEquals("-11", requestFeedAd(10, new MMFeedAd("Title", "Description", null, missingPicture(), false)).failCode);

        ADParam emptyList = new ADParam(11, "splash", "feed11");
        // The listener is driven directly with an empty list, which is expected to fail with -11
        // and cache nothing.
        new FeedLoadListener(NativeSplashAd.getInstance(), false, emptyList, activity, "feed11").onFeedAdLoaded(new ArrayList<MMFeedAd>());
        assertEquals("-11", emptyList.failCode);
        assertEquals(0, NativeSplashAd.getInstance().adCache.size());
    }

    @Test
    public void videoAdIsCachedWhenItsPictureFails() throws Exception {
        // With the last constructor argument true, the missing picture no longer fails the load:
        // the cache entry has a media view but no big bitmap.
        ADParam param = requestFeedAd(12, new MMFeedAd("Title", "Description", null, missingPicture(), true));
        assertEquals("success", param.loadStatus);
        NativeAdData data = NativeSplashAd.getInstance().adCache.get(12);
        assertNull(data.getBigBitmap());
        assertNotNull(data.getMediaView());
    }

    @Test
    public void nativeSplashAdFailsToOpenWithoutAdOrActivity() {
        ADParam notCached = new ADParam(13, "splash", "feed13");
        NativeSplashAd.getInstance().showSplashAd(notCached, new ADContainer(activity));
        assertEquals("-10", notCached.failCode);
        assertTrue(notCached.closed);

        ADParam noActivity = new ADParam(14, "splash", "feed14");
        NativeSplashAd.getInstance().showSplashAd(noActivity, new ADContainer(null));
        assertEquals("-14", noActivity.failCode);
        assertFalse(noActivity.shown);
    }

    @Test
    public void preloadedNativeSplashAdShowsItselfAndGoes() throws Exception {
        MMAdFeed.addAd("feed15", new MMFeedAd("Title", "Description", null, writePicture(600, 300), false));
        // A null ADParam is the preload mode. The adapter shows the ad by itself and reports
        // through splashTrack, which is why the test waits on the log.
        NativeSplashAd.getInstance().requestSplashAd("feed15", null);
        waitFor(() -> tracked("SHOW code=feed15"));

        View splash = NativeSplashAd.getInstance().splashLayout;
        assertSame(splash, splashLayer().getChildAt(0));
        assertNull(NativeSplashAd.getInstance().splashView.getParent());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.container_view).getVisibility());
        // After 4000 ms the preloaded splash is expected to be gone from the layer, with
        // splashAdData cleared.
        idleFor(4000);
        assertEquals(0, splashLayer().getChildCount());
        assertNull(NativeSplashAd.getInstance().splashAdData);
    }
}
