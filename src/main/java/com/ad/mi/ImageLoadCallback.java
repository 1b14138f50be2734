/*
 * Completes a feed ad load once the picture for its main image or icon has been fetched, using the
 * param, code and splash object held by the FeedLoadListener. On success the bitmap is attached as
 * the big image, and the data is cached for a later param-driven show or placed in the preload
 * slot and shown at once. On failure the ad is still kept if it has a video view; otherwise the
 * load is reported as failed.
 */
package com.ad.mi;

import android.graphics.Bitmap;
import android.view.View;

import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.utils.LogUtil;

public class ImageLoadCallback implements NewPictureLoader.PictureBitmapListener {
    public final FeedLoadListener feedLoadListener;
    public final NativeAdData adData;
    public final View videoView;

    public ImageLoadCallback(FeedLoadListener feedLoadListener, NativeAdData adData, View videoView) {
        this.feedLoadListener = feedLoadListener;
        this.adData = adData;
        this.videoView = videoView;
    }

    @Override
    public void onLoadFail(String url, String error) {
        // A video view can stand in for the missing picture, so a failed image does not fail an ad
        // that has one. Such data reaches showSplash with no big bitmap.
        if (videoView != null) {
            LogUtil.e("ad-Mi", "MiNativeSplash load image failed, mediaview is ready");
            if (!feedLoadListener.isNoParam) {
                feedLoadListener.adParam.setStatusLoadSuccess();
                NativeSplashAd.getAdCache(feedLoadListener.nativeSplashAd).put(feedLoadListener.adParam.getId(), adData);
            } else {
                NativeSplashAd.setSplashAdData(feedLoadListener.nativeSplashAd, adData);//预加载开屏广告
                feedLoadListener.nativeSplashAd.loadSplash(feedLoadListener.code);
            }
            return;
        }
        LogUtil.e("ad-Mi", "MiNativeSplash load image failed");
        if (!feedLoadListener.isNoParam) {
            feedLoadListener.adParam.setStatusLoadFail("-11", "load image failed", "", "");
        } else {
            ADParam.splashTrack("Mi", ADParam.EVENTStatus.LOADFAIL, feedLoadListener.code);
        }
    }

    @Override
    public void onLoadSuccess(String url, Bitmap bitmap) {
        // Set before the branch so that both the cached and the preloaded data carry the bitmap
        // that showSplash later puts into the image view.
        adData.setBigBitmap(bitmap);
        if (!feedLoadListener.isNoParam) {
            LogUtil.i("ad-Mi", "MiNativeSplash 加载图片成功");
            feedLoadListener.adParam.setStatusLoadSuccess();
            NativeSplashAd.getAdCache(feedLoadListener.nativeSplashAd).put(feedLoadListener.adParam.getId(), adData);//缓存数据
        } else {
            NativeSplashAd.setSplashAdData(feedLoadListener.nativeSplashAd, adData);//预加载开屏广告
            // In preload mode the success is tracked here, because no param exists to receive
            // setStatusLoadSuccess.
            ADParam.splashTrack("Mi", ADParam.EVENTStatus.LOADSUCC, feedLoadListener.code);
            feedLoadListener.nativeSplashAd.loadSplash(feedLoadListener.code);
        }
    }
}
