package com.brilavan.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brilavan.ad.common.SDKManager;

import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * The game's part in the tests: an Activity on screen handed to SDKManager, and local pictures.
 */
public class AdTestSupport {

    /**
     * setup() takes the Activity through create, start and resume, so it is on screen before
     * SDKManager gets it.
     */
    public static Activity startActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDKManager.getInstance().init(activity);
        return activity;
    }

    /**
     * A PNG of that size in a temporary file, as a file URL.
     */
    public static String writePicture(int width, int height) throws IOException {
        File file = File.createTempFile("picture", ".png");
        // The file goes only when the JVM exits, not when the test ends, and each call makes a new
        // one.
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.toURI().toString();
    }

    /**
     * A file URL to a path in the working directory that is expected not to exist, so loading it
     * fails.
     */
    public static String missingPicture() {
        return new File("no-such-picture.png").getAbsoluteFile().toURI().toString();
    }

    /**
     * Runs the main looper until the condition holds, as pictures arrive from another thread.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // This is wall-clock time. The sleep lets the loading thread run, and idle() then runs
        // what it posted to the main looper.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * This moves Robolectric's main-looper clock forward and runs the delayed tasks that fall due.
     * No real time passes.
     */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
