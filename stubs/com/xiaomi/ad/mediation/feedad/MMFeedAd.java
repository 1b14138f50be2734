// Stand-in for Xiaomi's ad mediation SDK, an ad service that can't be had here: only what the
// com.ad.mi adapter calls. One feed ad; a video ad's player is a plain black view.
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;

import java.util.ArrayList;
import java.util.List;

public class MMFeedAd {
    public String title;
    public String description;
    public MMAdImage icon;
    public List<MMAdImage> imageList = new ArrayList<>();
    public Bitmap adLogo;
    public boolean video;
    public View videoView;
    public boolean destroyed;
    public FeedAdInteractionListener interactionListener;//the registered listener, for reporting an error

    /**
     * imageUrl may be null for an ad with no picture.
     */
    public MMFeedAd(String title, String description, String iconUrl, String imageUrl, boolean video) {
        this.title = title;
        this.description = description;
        this.icon = new MMAdImage(iconUrl);
        if (imageUrl != null) {
            imageList.add(new MMAdImage(imageUrl));
        }
        this.video = video;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public MMAdImage getIcon() {
        return icon;
    }

    public List<MMAdImage> getImageList() {
        return imageList;
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public View getVideoView(Context context) {
        if (video && videoView == null) {
            videoView = new View(context);
            videoView.setBackgroundColor(Color.BLACK);
        }
        return videoView;
    }

    public void destroy() {
        destroyed = true;
    }

    /**
     * onAdShown once adView is on screen, onAdClicked on a tap on any of clickViews.
     */
    public void registerView(Context context, ViewGroup adView, View exposureView, List<View> clickViews,
                             List<View> creativeViews, ViewGroup.LayoutParams layoutParams,
                             final FeedAdInteractionListener listener, FeedAdVideoListener videoListener) {
        interactionListener = listener;
        final Runnable shown = new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.onAdShown(MMFeedAd.this);
                }
            }
        };
        if (adView.isAttachedToWindow()) {
            adView.post(shown);
        } else {
            adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    view.removeOnAttachStateChangeListener(this);
                    view.post(shown);
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            });
        }
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAdClicked(MMFeedAd.this);
                }
            });
        }
    }

    public interface FeedAdInteractionListener {
        void onAdError(MMFeedAd ad, MMAdError error);

        void onAdClicked(MMFeedAd ad);

        void onAdShown(MMFeedAd ad);
    }

    public interface FeedAdVideoListener {
        void onVideoStart();

        void onVideoPause();

        void onVideoLoaded(int duration);

        void onVideoError(MMAdError error);

        void onVideoCompleted();

        void onVideoResume();

        void onProgressUpdate(long current, long duration);
    }
}
