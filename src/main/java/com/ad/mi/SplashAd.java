/*
 * Shows the SDK's own full-screen splash ad rather than a native layout, with the same two modes
 * as the native splash. showSplashAd stores an ADParam and reports through it, while loadSplash
 * clears the param so that events go to static splash tracking under the position code. showSplash
 * builds a FrameLayout, attaches it to the container or to the global splash layout with a
 * placeholder view, and hands it to the SDK as the splash container. Error, skip and dismiss all
 * end in closeSplash, which closes the position or tracks a close, then removes the layout.
 */
package com.ad.mi;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADManager;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.splashad.MMAdSplash;

public class SplashAd {
    public String logTag = "MiSplash";
    public FrameLayout splashLayout;
    public static SplashAd instance;
    /**
     * Set by each entry point before showSplash, with null meaning preload mode. The callbacks
     * read this field when they fire, not when the load started.
     */
    public ADParam param;
    public String code;
    public View splashView;

    public static SplashAd getInstance() {
        if (null == instance) {
            instance = new SplashAd();
        }

        return instance;
    }

    public static String getLogTag(SplashAd splashAd) {
        return splashAd.logTag;
    }

    public static ADParam getParam(SplashAd splashAd) {
        return splashAd.param;
    }

    public static String getCode(SplashAd splashAd) {
        return splashAd.code;
    }

    /**
     * @param position 广告位参数
     */
    private void showSplash(final String position, ADContainer adContainer) {
        Activity activity;
        if (adContainer != null) {
            activity = adContainer.getActivity();
        } else {
            activity = SDKManager.getInstance().getCurrentActivity();
        }
        // 传入的activity为空
        if (activity == null) {
            if (param != null) {
                param.openFail("-14", "activity is null", "", "");
            } else {
                ADParam.splashTrack("Mi", ADParam.EVENTStatus.LOADFAIL, code);
            }
            // Failure still goes through closeSplash, so the position is closed or a close event
            // is tracked.
            closeSplash();
            return;
        }
        // Stored on the instance because the SDK callbacks and closeSplash track events under this
        // code.
        this.code = position;
        LogUtil.e("ad-Mi", logTag + " CODE:" + code);
        final MMAdSplash splash = new MMAdSplash(activity, code);
        MMAdConfig adConfig = new MMAdConfig();
        // Asks the SDK for a 1080 by 1920 image, with deeplinks allowed and a 6000 ms splash
        // timeout.
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.supportDeeplink = true;
        adConfig.splashAdTimeOut = 6000;
        adConfig.setSplashActivity(activity);
        splashLayout = new FrameLayout(activity);
        // Attaching the layout is guarded. If it throws, the load below still runs, possibly
        // without a splash container set.
        try {
            if (adContainer != null) {//统一外部调用
                adContainer.addADView(splashLayout, "splash");
            } else {
                // Placeholder view added to the layout before the layout is handed to the SDK.
                splashView = ConfigVigame.getInstance().createSplashView(SDKManager.getInstance().getCurrentActivity(), false);
                if (splashView != null) {
                    splashLayout.addView(splashView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                }
                SDKManager.getInstance().getLayout("splash").addView(splashLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            adConfig.setSplashContainer(splashLayout);
            adConfig.sloganColor = Color.WHITE;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        LogUtil.i("ad-Mi", logTag + " Splash load");
        splash.load(adConfig, new MMAdSplash.SplashAdInteractionListener() {
            @Override
            public void onError(MMAdError mmAdError) {
                LogUtil.i("ad-Mi", logTag + " Splash error,errorCode=" + mmAdError.errorCode + ",externalErrorCode" + mmAdError.externalErrorCode + ",errorMsg=" + mmAdError.errorMessage);
                if (param != null) {
                    param.openFail("-20", "", String.valueOf(mmAdError.errorCode), "externalErrorCode=" + mmAdError.externalErrorCode + ",errorMsg=" + mmAdError.errorMessage);
                } else {
                    ADParam.splashTrack("Mi", ADParam.EVENTStatus.LOADFAIL, code);
                }
                // Errors report an open failure carrying the SDK codes, then close through the
                // same path as skip and dismiss.
                finishSplash(SplashAd.this);
            }

            @Override
            public void onAdShow() {
                LogUtil.i("ad-Mi", logTag + " Splash showed");
                if (param != null) {
                    param.onADShow();
                } else {
                    ADParam.splashTrack("Mi", ADParam.EVENTStatus.SHOW, code);
                }
            }

            @Override
            public void onAdSkip() {
                LogUtil.i("ad-Mi", logTag + " Splash skip");
                if (param != null) {
                    // Skip and dismiss both count as a successful open in param mode. In preload
                    // mode only the close is tracked, by closeSplash.
                    param.openSuccess();
                }
                finishSplash(SplashAd.this);
            }

            @Override
            public void onAdClicked() {
                LogUtil.i("ad-Mi", logTag + " Splash clicked");
                if (param != null) {
                    param.onClicked();
                } else {
                    ADParam.splashTrack("Mi", ADParam.EVENTStatus.CLICKED, code);
                }
            }

            @Override
            public void onAdDismissed() {
                LogUtil.i("ad-Mi", logTag + " Splash onAdDismissed");
                if (param != null) {
                    param.openSuccess();
                }
                finishSplash(SplashAd.this);
            }
        });
    }

    private void closeSplash() {
        if (param != null) {
            // Param mode closes the position through ADManager and marks the param closed. Preload
            // mode records a close event instead.
            ADManager.getInstance().closeAD(param.getPositionName());
            param.setStatusClosed();
        } else {
            ADParam.splashTrack("Mi", ADParam.EVENTStatus.CLOSE, code);
        }
        UIConmentUtil.removeView(splashLayout);
    }

    /**
     * Static wrapper that lets the anonymous listener reach the private closeSplash.
     */
    public static void finishSplash(SplashAd splashAd) {
        splashAd.closeSplash();
    }

    public void showSplashAd(ADParam adParam, ADContainer adContainer) {
        this.param = adParam;
        showSplash(param.getCode(), adContainer);
    }

    /**
     * 预加载开屏广告
     */
    public void loadSplash(String positionName) {
        // Clearing the param puts every callback of this load into tracking mode.
        this.param = null;
        showSplash(positionName, null);
    }
}
