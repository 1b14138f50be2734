/*
 * Drives NewNativeMsgView and NativeSplashView under Robolectric, with an Activity already handed
 * to SDKManager, and RatioFrameLayout on its own. Each ad's NativeAdData gets either a picture
 * URL, which loads on another thread, or a ready bitmap, which lets showAd finish at once. The
 * view tests make a "plaque" ADParam and then read what the views write back to it (shown,
 * clicked, failCode, openStatus, nativeDataClosed), along with the children of SDKManager's
 * "plaque" layer. setUp pauses the Choreographer, so time moves only through idleFor and waitFor,
 * and the close button's delay can be counted to the millisecond.
 */
package com.brilavan.ad.nat;

import static com.brilavan.ad.AdTestSupport.idleFor;
import static com.brilavan.ad.AdTestSupport.missingPicture;
import static com.brilavan.ad.AdTestSupport.startActivity;
import static com.brilavan.ad.AdTestSupport.waitFor;
import static com.brilavan.ad.AdTestSupport.writePicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.mediation.ad.manager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class NativeViewsTest {
    /**
     * The loops in everySubstyleShows and the landscape test walk these values; "99" is not kept
     * as given, as unknownSubstyleFallsBackToThree shows.
     */
    private static final String[] SUBSTYLES = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "99"};
    private Activity activity;
    /**
     * Only the close listeners passed as lambdas set this. JUnit makes a new test instance for
     * each test, so it starts false every time.
     */
    private boolean listenerCalled;

    @Before
    public void setUp() {
        // startActivity also calls SDKManager.init with this activity, before any view is built.
        activity = startActivity();
        // The plaque button's endless pulse would move the clock on every idle(): frames wait for
        // idleFor instead, so the close button's delay can be timed.
        ShadowChoreographer.setPaused(true);
    }

    private ADParam param(String subStyle) {
        // Every param has the "plaque" type, the same name that plaqueLayer asks SDKManager for.
        ADParam param = new ADParam(1, "plaque", "code");
        param.setValue("subStyle", subStyle);
        return param;
    }

    /**
     * A null pictureUrl with no big bitmap makes showAd fail with "-12". A URL to a file that does
     * not exist fails later with "-13".
     */
    private NativeAdData data(ADParam param, String pictureUrl) {
        NativeAdData data = new NativeAdData(activity, param);
        data.setTittle("Title");
        data.setDesc("Description");
        data.setIconBitmapUrl(pictureUrl);
        return data;
    }

    /**
     * The 600x300 bitmap is set directly, so nothing has to load: the substyle tests assert
     * param.shown right after showAd returns.
     */
    private NativeAdData dataWithBitmap(ADParam param) {
        NativeAdData data = data(param, null);
        data.setBigBitmap(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888));
        return data;
    }

    private FrameLayout plaqueLayer() {
        return SDKManager.getInstance().getLayout("plaque");
    }

    @Test
    public void plaqueShowsLoadedPictureAndCloses() throws Exception {
        final ADParam param = param("1");
        // The PNG is read on another thread, so the view is only shown once waitFor has run the
        // main looper past that load.
        NewNativeMsgView view = new NewNativeMsgView(activity, data(param, writePicture(600, 300)), () -> listenerCalled = true);
        view.showAd(param, new ADContainer(activity));
        waitFor(() -> param.shown);

        // The title is read before any click or close, while the view is still in the plaque
        // layer.
        assertEquals("Title", ((TextView) view.findViewById(R.id.title_text)).getText().toString());
        assertShowsClicksAndCloses(view, view.closeView, R.id.dialog_btn, param);
    }

    /**
     * The view is in the plaque layer with its picture, its close button comes after 1000 ms, a
     * tap on its button is a click, and close takes it down.
     */
    private void assertShowsClicksAndCloses(View view, ImageView closeView, int buttonId, ADParam param) {
        // Index 0 assumes the plaque layer held nothing before this view; the loops clear it for
        // the same reason.
        assertSame(view, plaqueLayer().getChildAt(0));
        assertNotNull(view.findViewById(R.id.img_big));
        // With no xdelay set, the close button stays INVISIBLE through 999 ms and turns VISIBLE at
        // exactly 1000 ms. Only these idleFor calls move the paused clock.
        idleFor(999);
        assertEquals(View.INVISIBLE, closeView.getVisibility());
        idleFor(1);
        assertEquals(View.VISIBLE, closeView.getVisibility());
        view.findViewById(buttonId).performClick();
        assertTrue(param.clicked);
        // Closing removes the view from the plaque layer, sets openStatus to "success", sets
        // nativeDataClosed and calls the listener given to the constructor.
        closeView.performClick();
        assertEquals(0, plaqueLayer().getChildCount());
        assertEquals("success", param.openStatus);
        assertTrue(param.nativeDataClosed);
        assertTrue(listenerCalled);
    }

    @Test
    public void closeButtonWaitsForXdelay() {
        ADParam now = param("1");
        // xdelay "0" makes the close button VISIBLE inside showAd itself, before any idle.
        now.setValue("xdelay", "0");
        NewNativeMsgView shownAtOnce = new NewNativeMsgView(activity, dataWithBitmap(now), null);
        shownAtOnce.showAd(now, new ADContainer(activity));
        assertEquals(View.VISIBLE, shownAtOnce.closeView.getVisibility());

        ADParam negative = param("1");
        // A negative xdelay gives the same 999/1000 ms timing as no xdelay at all.
        negative.setValue("xdelay", "-5");
        NewNativeMsgView delayed = new NewNativeMsgView(activity, dataWithBitmap(negative), null);
        delayed.showAd(negative, new ADContainer(activity));
        idleFor(999);
        assertEquals(View.INVISIBLE, delayed.closeView.getVisibility());
        idleFor(1);
        assertEquals(View.VISIBLE, delayed.closeView.getVisibility());
    }

    @Test
    public void everySubstyleShows() {
        for (String subStyle : SUBSTYLES) {
            ADParam param = param(subStyle);
            NewNativeMsgView view = new NewNativeMsgView(activity, dataWithBitmap(param), null);
            view.showAd(param, new ADContainer(activity));
            assertTrue(subStyle, param.shown);
            assertSame(subStyle, view, plaqueLayer().getChildAt(0));
            // Clearing the layer keeps the next substyle's view at index 0.
            plaqueLayer().removeAllViews();
        }
    }

    @Test
    public void unknownSubstyleFallsBackToThree() {
        ADParam param = param("99");
        NewNativeMsgView view = new NewNativeMsgView(activity, dataWithBitmap(param), null);
        // The constructor alone rewrites the param's subStyle from "99" to "3", while
        // view.substyle keeps 99. The title is already filled before showAd.
        assertEquals("3", param.getValue("subStyle"));
        assertEquals(99, view.substyle);
        assertEquals("Title", ((TextView) view.findViewById(R.id.title_text)).getText().toString());
    }

    /**
     * The "land" qualifier runs the activity in landscape, which the view reports as
     * SCREEN_ORIENTATION_LANDSCAPE.
     */
    @Test
    @Config(qualifiers = "land")
    public void landscapeFitsTheDialogAroundItsMedia() {
        for (String subStyle : SUBSTYLES) {
            ADParam param = param(subStyle);
            NewNativeMsgView view = new NewNativeMsgView(activity, dataWithBitmap(param), null);
            view.showAd(param, new ADContainer(activity));
            // Each pre-draw pass cancels its draw, so the next one waits for a frame of its own.
            for (int frame = 0; frame < 5; frame++) {
                idleFor(16);
            }
            RatioFrameLayout media = view.findViewById(R.id.fl_mediaViewContainer);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, view.screenOrientation);
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, media.getLayoutParams().height);
            View dialog = view.findViewById(R.id.dialog_layout);
            // A width above 0 rules out MATCH_PARENT (-1) and WRAP_CONTENT (-2), so the dialog got
            // a fixed pixel width, and it must fit inside the view.
            assertTrue(subStyle, dialog.getLayoutParams().width > 0);
            assertTrue(subStyle, dialog.getWidth() <= view.getWidth());
            plaqueLayer().removeAllViews();
        }
    }

    @Test
    public void mediaViewShowsWithoutPicture() {
        ADParam param = param("15");
        NativeAdData data = data(param, null);
        View video = new View(activity);
        // There is no picture URL or bitmap here, only a media view; substyle 15 still shows, and
        // the view is moved into fl_mediaViewContainer.
        data.setMediaView(video);
        NewNativeMsgView view = new NewNativeMsgView(activity, data, null);
        view.showAd(param, new ADContainer(activity));
        assertTrue(param.shown);
        assertSame(view.findViewById(R.id.fl_mediaViewContainer), video.getParent());
    }

    @Test
    public void plaqueWithoutUsablePictureFailsToOpen() throws Exception {
        ADParam noUrl = param("1");
        NewNativeMsgView view = new NewNativeMsgView(activity, data(noUrl, null), null);
        view.showAd(noUrl, new ADContainer(activity));
        // With no URL and no bitmap, the failure comes synchronously inside showAd.
        assertEquals("-12", noUrl.failCode);
        assertFalse(noUrl.shown);

        final ADParam unreadable = param("1");
        new NewNativeMsgView(activity, data(unreadable, missingPicture()), null).showAd(unreadable, new ADContainer(activity));
        // failCode starts as "" (notShown below keeps that value), so a non-empty code means the
        // load on the other thread has reported.
        waitFor(() -> !unreadable.failCode.isEmpty());
        assertEquals("-13", unreadable.failCode);
        assertEquals("fail", unreadable.openStatus);
        assertEquals(0, plaqueLayer().getChildCount());
    }

    @Test
    public void downloadEventsRelabelTheButton() {
        ADParam param = param("1");
        NativeAdData data = dataWithBitmap(param);
        NewNativeMsgView view = new NewNativeMsgView(activity, data, null);
        TextView button = view.findViewById(R.id.dialog_btn);
        // After downloadActive(30), the button reads the progress label. downloadFinished changes
        // nothing until buttonText is assigned.
        data.downloadListener.downloadActive(30);
        assertEquals("下载30%", button.getText().toString());
        data.downloadListener.downloadFinished();
        assertEquals("下载30%", button.getText().toString());

        // Once buttonText is set, downloadFinished and appInstalled relabel the button each time.
        data.buttonText = "立即下载";
        data.downloadListener.downloadFinished();
        assertEquals("点击安装", button.getText().toString());
        data.downloadListener.appInstalled();
        assertEquals("点击打开", button.getText().toString());
    }

    @Test
    public void nativeSplashViewShowsLoadedPictureAndCloses() throws Exception {
        final ADParam param = param("15");
        NativeSplashView view = new NativeSplashView(activity, data(param, writePicture(600, 300)), () -> listenerCalled = true);
        view.showAd(param, new ADContainer(activity));
        waitFor(() -> param.shown);

        // The splash view goes through the same checks as the plaque view, but its button is
        // dialog_dy_btn.
        assertShowsClicksAndCloses(view, view.closeView, R.id.dialog_dy_btn, param);
    }

    @Test
    public void nativeSplashViewReportsFailedPictureOnlyOnceShowGaveItTheParam() throws Exception {
        final ADParam shown = param("15");
        new NativeSplashView(activity, data(shown, missingPicture()), null).showAd(shown, new ADContainer(activity));
        ADParam notShown = param("15");
        // notShown is only constructed and never passed to showAd, so its failed load must leave
        // its failCode at "".
        new NativeSplashView(activity, data(notShown, missingPicture()), null);
        waitFor(() -> !shown.failCode.isEmpty());
        // Anything still queued on the main looper runs before the checks, so notShown's empty
        // code does not just mean a task that never ran.
        idleFor(10);

        assertEquals("-13", shown.failCode);
        assertEquals("", notShown.failCode);
        assertEquals(0, plaqueLayer().getChildCount());
    }

    @Test
    public void ratioLayoutKeepsItsRatio() {
        RatioFrameLayout layout = new RatioFrameLayout(activity);
        layout.setRatio(2f);
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        // With an exact width of 400 and ratio 2, the height comes out as 400 / 2 = 200.
        assertEquals(200, layout.getMeasuredHeight());

        layout.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        layout.setRatio(1.5f);
        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // In landscape the width is worked out from the height instead: an exact height of 300
        // times 1.5 gives 450.
        assertEquals(450, layout.getMeasuredWidth());
    }
}
