// Stand-in for Xiaomi's ad mediation SDK, an ad service that can't be had here: only what the
// com.ad.mi adapter calls. It serves the feed ads put in with addAd for a tag id, each once, and
// reports a no-fill error when it has none.
package com.xiaomi.ad.mediation.feedad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MMAdFeed {
    public static HashMap<String, LinkedList<MMFeedAd>> ads = new HashMap<>();
    public Context context;
    public String tagId;

    public MMAdFeed(Context context, String tagId) {
        this.context = context;
        this.tagId = tagId;
    }

    public static void addAd(String tagId, MMFeedAd ad) {
        if (!ads.containsKey(tagId)) {
            ads.put(tagId, new LinkedList<MMFeedAd>());
        }
        ads.get(tagId).add(ad);
    }

    /**
     * Answers later on the main thread.
     */
    public void load(MMAdConfig config, final FeedAdListener listener) {
        final MMFeedAd ad = ads.containsKey(tagId) ? ads.get(tagId).poll() : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ad == null) {
                    listener.onFeedAdLoadError(new MMAdError(MMAdError.NO_FILL, "no ad for " + tagId));
                } else {
                    listener.onFeedAdLoaded(Collections.singletonList(ad));
                }
            }
        });
    }

    public interface FeedAdListener {
        void onFeedAdLoadError(MMAdError error);

        void onFeedAdLoaded(List<MMFeedAd> list);
    }
}
