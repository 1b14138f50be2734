/*
 * Receives the result of a feed ad request made for the native splash and turns the first returned
 * ad into a NativeAdData. Each outcome is reported through the ADParam, or, when isNoParam is
 * true, through static splash tracking under the position code. When the ad has an image or icon
 * URL, the picture is fetched and ImageLoadCallback finishes the job. Otherwise the data is stored
 * at once. Stored data goes into the splash object's cache keyed by the param id, or into its
 * preload slot, followed by loadSplash to show it.
 */
package com.ad.mi;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;

import com.example.mediation_mimonew.R;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.utils.LogUtil;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.MMAdImage;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.List;

public class FeedLoadListener implements MMAdFeed.FeedAdListener {
    public final NativeSplashAd nativeSplashAd;
    /**
     * True when requestSplashAd was called without an ADParam (the preload path). adParam is then
     * null, and every branch below routes around it to splashTrack.
     */
    public final boolean isNoParam;
    public final ADParam adParam;
    public final Activity activity;
    public final String code;

    public FeedLoadListener(NativeSplashAd nativeSplashAd, boolean isNoParam, ADParam adParam, Activity activity, String code) {
        this.nativeSplashAd = nativeSplashAd;
        this.isNoParam = isNoParam;
        this.adParam = adParam;
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onFeedAdLoadError(MMAdError mmAdError) {
        LogUtil.e("ad-Mi", "MiNativeSplash load failed,errorCode=" + mmAdError.errorCode
                + ",externalErrorCode=" + mmAdError.externalErrorCode + ",errorMsg=" + mmAdError.errorMessage);
        if (!isNoParam) {
            adParam.setStatusLoadFail("-20", "", "" + mmAdError.errorCode,
                    "externalErrorCode=" + mmAdError.externalErrorCode + ",errorMsg=" + mmAdError.errorMessage);
        } else {
            ADParam.splashTrack("Mi", ADParam.EVENTStatus.LOADFAIL, code);
        }
    }

    @Override
    public void onFeedAdLoaded(List<MMFeedAd> list) {
        // Only the first ad of the list is used. An empty list or a null first entry counts as a
        // load failure, and nothing is cached or shown.
        if (list == null || list.size() <= 0 || list.get(0) == null) {
            if (!isNoParam) {
                adParam.setStatusLoadFail("-11", "MMFeedAd list is null", "", "");
            } else {
                ADParam.splashTrack("Mi", ADParam.EVENTStatus.LOADFAIL, code);
            }
            LogUtil.e("ad-Mi", "MiNativeSplash MMFeedAd list is null");
            return;
        }
        if (!isNoParam) {
            // Marks the data as arrived before the image checks below, which can still turn the
            // load into a failure.
            adParam.onDataLoaded();
        }
        final MMFeedAd mmFeedAd = list.get(0);
        final NativeAdData feedData = new NativeAdData(SDKManager.getInstance().getApplication(), adParam);
        feedData.setData(mmFeedAd);
        // Falls back to the bundled logo drawable when the ad supplies none. The cast needs that
        // resource to decode as a BitmapDrawable.
        feedData.setAdLogo(mmFeedAd.getAdLogo() != null ? mmFeedAd.getAdLogo() :
                ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.mi_adlogo)).getBitmap());
        feedData.setTittle(mmFeedAd.getTitle());
        feedData.setDesc(mmFeedAd.getDescription());
        feedData.setIconBitmapUrl(mmFeedAd.getIcon().getUrl());
        feedData.setRenderType("SignleImg");
        final List<String> imgList = new ArrayList<>();
        // Only non-empty image URLs are kept, so an image entry with an empty URL is dropped
        // rather than failing the ad.
        for (MMAdImage img : mmFeedAd.getImageList()) {
            if (!TextUtils.isEmpty(img.getUrl())) {
                imgList.add(img.getUrl());
            }
        }
        final View mediaView = mmFeedAd.getVideoView(activity);
        // The ad is rejected only when it has no image URL, no icon URL and no video view. Any one
        // of the three is enough to continue.
        if (imgList.size() == 0 && TextUtils.isEmpty(mmFeedAd.getIcon().getUrl()) && mediaView == null) {
            if (!isNoParam) {
                adParam.setStatusLoadFail("-12", "image data is null", "", "");
            } else {
                ADParam.splashTrack("Mi", ADParam.EVENTStatus.LOADDATAFAIL, code);
                ADParam.splashTrack("Mi", ADParam.EVENTStatus.LOADFAIL, code);
            }
            LogUtil.e("ad-Mi", "MiNativeSplash image data is null");
            return;
        }
        String url;
        // The first image URL wins and the icon URL is the fallback. For example, with no images
        // and icon URL "a", url becomes "a".
        if (imgList.size() > 0) {
            url = imgList.get(0);
        } else {
            url = mmFeedAd.getIcon().getUrl();
        }
        // A video view switches the render type to video, replacing the single-image type set
        // above.
        if (mediaView != null) {
            feedData.setMediaView(mediaView);
            feedData.setRenderType("video");
        }

        // With a URL, completion is deferred to ImageLoadCallback. The else branch is reached only
        // for a video-only ad, since the check above already rejected ads with no image, no icon
        // and no video.
        if (!TextUtils.isEmpty(url)) {
            NewPictureLoader.getInstance().getPictureBitmap(activity, url, 0, new ImageLoadCallback(this, feedData, mediaView));
        } else {
            if (!isNoParam) {//处理异步加载
                adParam.setStatusLoadSuccess();
                NativeSplashAd.getAdCache(nativeSplashAd).put(adParam.getId(), feedData);//缓存数据
            } else {
                NativeSplashAd.setSplashAdData(nativeSplashAd, feedData);//预加载开屏广告
                nativeSplashAd.loadSplash(code);
            }
        }
    }
}
