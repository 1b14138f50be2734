/*
 * Each request runs on the shared cached thread pool, opens the URL with URL.openStream and
 * decodes it with BitmapFactory. It then posts exactly one result back through a main-looper
 * Handler: the bitmap on success, or an error text on failure. Nothing is cached, so the same URL
 * is fetched again on each request.
 */
package com.brilavan.core.common.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.brilavan.core.common.utils.LogUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures (http, https or file URLs) off the main thread and answers on the main thread.
 */
public class NewPictureLoader {

    public static NewPictureLoader instance;
    /**
     * A cached pool reuses idle threads and starts new ones as needed, so requests run at the same
     * time rather than queueing.
     */
    public ExecutorService executor = Executors.newCachedThreadPool();

    public static NewPictureLoader getInstance() {
        if (null == instance) {
            instance = new NewPictureLoader();
        }
        return instance;
    }

    /**
     * Every picture type loads the same way.
     */
    public void getPictureBitmap(Context context, String url, int type, PictureBitmapListener listener) {
        downPictureBitmap(context, url, listener);
    }

    public void downPictureBitmap(Context context, final String url, final PictureBitmapListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream returns null for data it can't decode, and that counts as a
                    // failure even though the stream opened.
                    error = bitmap == null ? "picture can't be decoded: " + url : null;
                } catch (Exception e) {
                    // A malformed URL or an unreadable file ends up here, and the exception's text
                    // becomes the failure detail.
                    error = e.toString();
                }
                final Bitmap result = bitmap;
                final String failDetail = error;
                // Under Robolectric this post runs only when the main looper is idled.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onLoadSuccess(url, result);
                        } else {
                            LogUtil.e("NewPictureLoader", "load failed: " + failDetail);
                            listener.onLoadFail(url, failDetail);
                        }
                    }
                });
            }
        });
    }

    public interface PictureBitmapListener {
        void onLoadFail(String url, String error);

        void onLoadSuccess(String url, Bitmap bitmap);
    }
}
