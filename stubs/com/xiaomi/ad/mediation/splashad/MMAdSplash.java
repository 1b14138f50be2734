// Stand-in for Xiaomi's ad mediation SDK, an ad service that can't be had here: only what the
// com.ad.mi adapter calls. It serves the splash pictures put in with addAd for a tag id, each
// once, in the config's splash container with a skip control, and reports a no-fill error when it
// has none.
package com.xiaomi.ad.mediation.splashad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.HashMap;
import java.util.LinkedList;

public class MMAdSplash {
    public static final int SHOW_MILLIS = 5000;//a splash not skipped is dismissed after this
    public static HashMap<String, LinkedList<Bitmap>> ads = new HashMap<>();
    public Activity activity;
    public String tagId;

    public MMAdSplash(Activity activity, String tagId) {
        this.activity = activity;
        this.tagId = tagId;
    }

    public static void addAd(String tagId, Bitmap picture) {
        if (!ads.containsKey(tagId)) {
            ads.put(tagId, new LinkedList<Bitmap>());
        }
        ads.get(tagId).add(picture);
    }

    /**
     * Answers later on the main thread.
     */
    public void load(final MMAdConfig config, final SplashAdInteractionListener listener) {
        final Bitmap picture = ads.containsKey(tagId) ? ads.get(tagId).poll() : null;
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (picture == null) {
                    listener.onError(new MMAdError(MMAdError.NO_FILL, "no ad for " + tagId));
                } else if (config.splashContainer == null) {
                    listener.onError(new MMAdError(MMAdError.NO_CONTAINER, "no splash container"));
                } else {
                    show(handler, config.splashContainer, picture, listener);
                }
            }
        });
    }

    private void show(final Handler handler, ViewGroup container, Bitmap picture, final SplashAdInteractionListener listener) {
        final Runnable dismiss = new Runnable() {
            @Override
            public void run() {
                listener.onAdDismissed();
            }
        };
        container.removeAllViews();
        ImageView image = new ImageView(container.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageBitmap(picture);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAdClicked();
            }
        });
        container.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView skip = new TextView(container.getContext());
        skip.setText("跳过");
        skip.setTextColor(Color.WHITE);
        skip.setBackgroundColor(Color.parseColor("#99000000"));
        skip.setPadding(30, 10, 30, 10);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacks(dismiss);
                listener.onAdSkip();
            }
        });
        FrameLayout.LayoutParams skipParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        skipParams.setMargins(40, 40, 40, 40);
        container.addView(skip, skipParams);
        listener.onAdShow();
        handler.postDelayed(dismiss, SHOW_MILLIS);
    }

    public interface SplashAdInteractionListener {
        void onError(MMAdError error);

        void onAdShow();

        void onAdSkip();

        void onAdClicked();

        void onAdDismissed();
    }
}
