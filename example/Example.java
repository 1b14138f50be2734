/*
 * Drives the library end to end and prints what happens at each step. SDKManager.init must come
 * first, because every ad layer is built from that Activity, and the picture file must be
 * registered with MMAdFeed before the splash request reads it. The native splash is requested,
 * shown, clicked and left to run out on the looper clock. The plaque is then built by hand from
 * NativeAdData, shown through NewNativeMsgView and closed. Between steps, report prints the
 * ADParam fields and screen prints the visible view tree under the content view, with runUntil and
 * idleFor advancing the paused main looper.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ad.mi.NativeSplashAd;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.NewNativeMsgView;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * The library's one example, run under Robolectric (the Android host here): it does the game's
 * part (an Activity handed to SDKManager, a feed ad put into the Xiaomi stand-in) and then calls
 * the library as a game would, printing what each ADParam reports and what the screen holds.
 * Not a test: it asserts nothing. Run it with `mvn -q test -Dtest=Example`.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // setup() takes the Activity through create, start and resume, so its content view exists
        // before SDKManager adds layers to it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // SDKManager.getLayout builds each layer from this Activity and attaches it under
        // android.R.id.content, so no ad can be shown before this call.
        SDKManager.getInstance().init(activity);

        File picture = File.createTempFile("example-ad", ".png");
        // A blank 600 by 300 RGB image is enough for BitmapFactory to decode, and its file: URI
        // works because NewPictureLoader opens any URL through URL.openStream.
        ImageIO.write(new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
        String pictureUrl = picture.toURI().toString();
        // The ad is registered under "mi-feed-1", the code that requestSplashAd receives below and
        // that the plaque's ADParam also carries.
        MMAdFeed.addAd("mi-feed-1", new MMFeedAd("Example game", "Tap to play", null, pictureUrl, false));

        final ADParam splash = new ADParam(1, "splash", "mi-feed-1");
        NativeSplashAd.getInstance().requestSplashAd("mi-feed-1", splash);
        // loadStatus stays empty until setStatusLoadSuccess or setStatusLoadFail runs, so this
        // waits for either outcome.
        runUntil(() -> !splash.loadStatus.isEmpty());
        report("native splash loaded", splash);
        NativeSplashAd.getInstance().showSplashAd(splash, new ADContainer(activity));
        runUntil(() -> splash.shown);
        report("native splash shown", splash);
        screen(activity);
        // The click goes to the whole splash view; the 4000 ms of looper time that follow let
        // callbacks the splash posted with a delay up to then run.
        NativeSplashAd.getInstance().splashLayout.performClick();
        idleFor(4000);
        report("native splash after 4 s", splash);

        final ADParam plaque = new ADParam(2, "plaque", "mi-feed-1");
        // getSubstyle on this ADParam now parses the value to 1.
        plaque.setValue("subStyle", "1");
        // The NativeAdData is filled by hand with the title, description and icon URL; the icon
        // reuses the temporary picture.
        NativeAdData data = new NativeAdData(activity, plaque);
        data.setTittle("Example game");
        data.setDesc("Tap to play");
        data.setIconBitmapUrl(pictureUrl);
        // The lambda is the close listener, and it prints so the output shows whether closing
        // reaches it.
        NewNativeMsgView plaqueView = new NewNativeMsgView(activity, data, () -> System.out.println("plaque close listener called"));
        plaqueView.showAd(plaque, new ADContainer(activity));
        runUntil(() -> plaque.shown);
        report("plaque shown", plaque);
        screen(activity);
        idleFor(1000);
        // No idling follows this click, so the report and screen after it show only what the click
        // changed at once.
        plaqueView.closeView.performClick();
        report("plaque closed", plaque);
        screen(activity);
    }

    private static void report(String when, ADParam param) {
        System.out.println(when + ": load=" + param.loadStatus + " open=" + param.openStatus
                + " fail=" + param.failCode + " shown=" + param.shown + " clicked=" + param.clicked
                + " closed=" + param.closed + " nativeDataClosed=" + param.nativeDataClosed);
    }

    private static void screen(Activity activity) {
        System.out.println("screen:");
        // Ad layers are children of android.R.id.content, so printing from there shows them beside
        // the Activity's own views.
        print(activity.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view with View.NO_ID (-1), or any id of 0 or below, prints without the # part.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    // pictures arrive from another thread: the main looper runs until they are in
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        // Each pass sleeps 10 ms of real time and then runs what is due on the main looper. The
        // method returns only once the condition holds.
        while (!condition.call()) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void idleFor(long millis) {
        // This moves the main looper's clock forward by millis and runs what falls due, so delayed
        // callbacks fire without waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
