/*
 * Shows a splash screen built from a native feed ad, in two modes chosen by whether an ADParam is
 * present. With a param, showSplashAd reads the ad data that the load callbacks cached under the
 * param id. Without one, requestSplashAd loads an ad whose data goes into a single preload slot
 * and is shown at once through loadSplash. showSplash inflates the layout, fills in app and ad
 * info, adds the layout to the container or to the global splash layout, and registers the views
 * with the feed ad. The countdown is created before showing but started only when the ad reports
 * it was shown, and closeSplash tears down the timer, the ad and the view.
 */
package com.ad.mi;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.mediation_mimonew.R;
import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.NotchUtil;
import com.brilavan.core.kinetic.config.ConfigVigame;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.feedad.MMAdFeed;
import com.xiaomi.ad.mediation.feedad.MMFeedAd;

import java.util.ArrayList;
import java.util.List;

public class NativeSplashAd {

    /**
     * Shared instance handed out by getInstance, created on its first call. The listener classes
     * receive it as the NativeSplashAd they report into.
     */
    public static NativeSplashAd instance;
    /**
     * Data for param-driven splashes, keyed by ADParam id. The load callbacks add entries and
     * closeSplash removes them.
     */
    public SparseArray<NativeAdData> adCache = new SparseArray<>();
    public RelativeLayout splashLayout;
    /**
     * The SDK ad currently on screen. showSplash replaces it on each call and closeSplash destroys
     * it.
     */
    public MMFeedAd feedAd;
    public TextView skipView;
    public View splashView;
    public CountDownTimer countDownTimer;//开屏倒计时
    public boolean skipRequested;//是否请求跳过开屏
    /**
     * Preload slot filled by the no-param load path. showSplash takes it and clears it, so
     * preloaded data is shown at most once.
     */
    public NativeAdData splashAdData;

    public static NativeSplashAd getInstance() {
        if (null == instance) {
            instance = new NativeSplashAd();
        }
        return instance;
    }

    /**
     * These static accessors let FeedLoadListener and ImageLoadCallback reach the cache and the
     * preload slot.
     */
    public static SparseArray<NativeAdData> getAdCache(NativeSplashAd nativeSplashAd) {
        return nativeSplashAd.adCache;
    }

    public static NativeAdData setSplashAdData(NativeSplashAd nativeSplashAd, NativeAdData splashAdData) {
        nativeSplashAd.splashAdData = splashAdData;
        return splashAdData;
    }

    public static CountDownTimer getCountDownTimer(NativeSplashAd nativeSplashAd) {
        return nativeSplashAd.countDownTimer;
    }

    public static View getSplashView(NativeSplashAd nativeSplashAd) {
        return nativeSplashAd.splashView;
    }

    public static RelativeLayout getSplashLayout(NativeSplashAd nativeSplashAd) {
        return nativeSplashAd.splashLayout;
    }

    public static TextView getSkipView(NativeSplashAd nativeSplashAd) {
        return nativeSplashAd.skipView;
    }

    /**
     * 开屏倒计时
     */
    private void startCountDown(final ADParam adParam, long countDownTimeInMillis) {
        // Cancels a timer left from an earlier showing, so it cannot close the new splash.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Built here but not started; onAdShown starts it. It ticks every 100 ms over the given
        // span.
        countDownTimer = new CountDownTimer(countDownTimeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors, so adding 1 shows the seconds rounded up. With 4000 ms,
                // a tick at 3900 ms gives 3 + 1 = 4s, and a tick at 900 ms gives 0 + 1 = 1s.
                long restSeconds = millisUntilFinished / 1000;
                if (skipView != null) {
                    skipView.setVisibility(View.VISIBLE);
                    skipView.setText("跳过" + (restSeconds + 1) + "s");
                }
            }

            @Override
            public void onFinish() {
                LogUtil.i("ad-Mi", "MiNativeSplash 开屏倒计时结束");
                // Null in preload mode, where the end of the countdown is not reported through any
                // param.
                if (adParam != null) {
                    adParam.openSuccess();
                }
                closeSplash(adParam);
            }
        };
    }

    /**
     * Stops the countdown, destroys the current feed ad and removes the splash view. With a null
     * adParam it drops the preloaded slot. Otherwise it marks the param closed and evicts its
     * cached data.
     */
    public void closeSplash(ADParam adParam) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (feedAd != null) {
            feedAd.destroy();
        }
        if (adParam == null) {
            splashAdData = null;
        } else {
            adParam.setStatusClosed();
            if (adParam.getId() >= 0) {
                adCache.remove(adParam.getId());
            }
        }
        LogUtil.i("ad-Mi", "MiNativeSplash closeSplash");
        UIConmentUtil.removeView(splashLayout);
    }

    public void showSplashAd(ADParam adParam, ADContainer adContainer) {
        // Param-driven entry point. The param's own code serves as the position name.
        showSplash(adParam.getCode(), adParam, adContainer);
    }

    /**
     * 展示预加载的开屏广告
     */
    public void loadSplash(String positionName) {
        // Preload entry point: with no param and no container, showSplash reads the preload slot
        // and uses the current activity.
        showSplash(positionName, null, null);
    }

    /**
     * 加载一条广告
     */
    public void requestSplashAd(String positionName, ADParam adParam) {
        LogUtil.i("ad-Mi", "MiNativeSplash start load splash code:" + positionName);
        Activity activity = SDKManager.getInstance().getCurrentActivity();
        MMAdFeed feed = new MMAdFeed(activity, positionName);
        // Passing adParam == null as isNoParam selects preload mode in the listener, which ends by
        // calling loadSplash with this same position.
        feed.load(new MMAdConfig(), new FeedLoadListener(this, adParam == null, adParam, activity, positionName));
    }

    /**
     * @param position 广告位参数
     * @param adParam  外部传入的广告需要的数据
     */
    public void showSplash(final String position, final ADParam adParam, ADContainer adContainer) {
        // Every branch below splits on this flag: param callbacks versus static splash tracking
        // under position.
        boolean isNoParam = adParam == null;
        Activity activity;
        if (adContainer != null) {
            activity = adContainer.getActivity();
        } else {
            activity = SDKManager.getInstance().getCurrentActivity();
        }
        // 传入的activity为空
        if (activity == null) {
            LogUtil.e("ad-Mi", "MiNativeSplash activity is null");
            if (isNoParam) {
                ADParam.splashTrack("Mi", ADParam.EVENTStatus.LOADFAIL, position);
            } else {
                adParam.openFail("-14", "activity is null", "", "");
            }
            // Early failures still go through closeSplash, which cancels any running timer,
            // destroys the previous feed ad and removes the previous layout.
            closeSplash(adParam);
            return;
        }
        // 准备对象数据
        final NativeAdData adData;
        if (!isNoParam) {
            // Only read here. The entry stays in the cache until closeSplash evicts it by the same
            // id.
            adData = adCache.get(adParam.getId());//外部传入参数时从缓存获取
        } else {
            adData = splashAdData;
            // The slot is cleared at once, so a second loadSplash without a fresh load ends in the
            // null-data failure below.
            splashAdData = null;
        }
        if (adData == null) {
            LogUtil.e("ad-Mi", "MiNativeSplash NativeAdData is null");
            if (isNoParam) {
                ADParam.splashTrack("Mi", ADParam.EVENTStatus.LOADFAIL, position);
            } else {
                adParam.openFail("-10", "NativeAdData is null", "", "");
            }
            closeSplash(adParam);
            return;
        }
        LogUtil.i("ad-Mi", "MiNativeSplash create natsplash and open");

        // Cleared for each new showing, so the skip click handler starts in its closing state.
        skipRequested = false;
        // FeedLoadListener stored the SDK ad object in the data. It is kept here so that
        // closeSplash can destroy it.
        feedAd = (MMFeedAd) adData.getData();

        // Removes a layout left from an earlier showing before a new one is inflated.
        if (splashLayout != null) {
            UIConmentUtil.removeView(splashLayout);
        }

        splashLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.mi_native_splash, null);
        final TextView appTitle = splashLayout.findViewById(R.id.app_title);
        final TextView appDesc = splashLayout.findViewById(R.id.app_desc);
        final ImageView appIcon = splashLayout.findViewById(R.id.app_icon);
        skipView = splashLayout.findViewById(R.id.skip_view);

        final ImageView image = splashLayout.findViewById(R.id.img_pic);
        final FrameLayout mediaLayout = splashLayout.findViewById(R.id.media_layout);

        final TextView tvDesc = splashLayout.findViewById(R.id.tv_desc);
        final TextView tvTitle = splashLayout.findViewById(R.id.tv_title);

        final LinearLayout container = splashLayout.findViewById(R.id.splash_container);
        // Shows this app's own label, version name and icon. A missing package is only logged and
        // leaves those views unchanged.
        try {
            PackageManager packageManager = activity.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            appTitle.setText(applicationInfo.loadLabel(packageManager));
            appDesc.setText(packageInfo.versionName);
            appIcon.setImageDrawable(applicationInfo.loadIcon(packageManager));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When a skip has already been requested, the click only keeps the flag set and
                // returns without closing.
                if (isSkipRequested(NativeSplashAd.this)) {
                    setSkipRequested(NativeSplashAd.this, true);
                    return;
                }
                LogUtil.i("ad-Mi", "MiNativeSplash 跳过开屏");
                // In param mode, a user skip is reported as a successful open before the splash
                // closes.
                if (!isNoParam) {
                    adParam.openSuccess();
                }
                closeSplash(adParam);
            }
        });
        // 样式设置
        tvTitle.setText(!TextUtils.isEmpty(adData.getTitle()) ? adData.getTitle() : "");//标题
        tvDesc.setText(!TextUtils.isEmpty(adData.getDesc()) ? adData.getDesc() : "");//描述
        // On a notched screen, the skip button is pushed down by the status bar height from
        // NotchUtil so it stays clear of the cutout.
        if (NotchUtil.hasNotchMi(activity)) {
            int notchHeight = NotchUtil.getStatusBarHeight(activity);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) skipView.getLayoutParams();
            lp.topMargin = lp.topMargin + notchHeight;
            skipView.setLayoutParams(lp);
        }
        // Hidden until the first timer tick makes it visible.
        skipView.setVisibility(View.GONE);

        if (!isNoParam) {//统一外部调用
            adContainer.addADView(splashLayout, "splash");
        } else {
            // Preload mode places the ConfigVigame splash view inside fm_splashview and hides
            // container_view. onAdShown later removes that view and shows the container.
            splashView = ConfigVigame.getInstance().createSplashView(SDKManager.getInstance().getCurrentActivity(), false);
            if (splashView != null) {
                FrameLayout splashContent = splashLayout.findViewById(R.id.fm_splashview);
                splashContent.addView(splashView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                View containerView = splashLayout.findViewById(R.id.container_view);
                containerView.setVisibility(View.GONE);
            }
            SDKManager.getInstance().getLayout("splash").addView(splashLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A fixed 4000 ms span. With the 100 ms tick, the label counts from 4s down to 1s.
        startCountDown(adParam, 4000);

        if (adData.getBigBitmap() != null) {
            image.setImageBitmap(adData.getBigBitmap());
        }
        if (adData.getMediaView() != null) {
            mediaLayout.addView(adData.getMediaView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }

        // The whole layout is the only clickable view and is passed as both click lists.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(splashLayout);
        // 注册信息流广告相关曝光和点击视图
        feedAd.registerView(activity, splashLayout, splashLayout, clickViews, clickViews,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT),
                new MMFeedAd.FeedAdInteractionListener() {

                    @Override
                    public void onAdError(MMFeedAd mmFeedAd, MMAdError errorInfo) {
                        LogUtil.e("ad-Mi", "MiNativeSplash errorCode=" + errorInfo.errorCode
                                + ",externalErrorCode=" + errorInfo.externalErrorCode + ",errorMsg=" + errorInfo.errorMessage);
                        if (!isNoParam) {
                            adParam.setStatusLoadFail("-20", "", "" + errorInfo.errorCode,
                                    "externalErrorCode=" + errorInfo.externalErrorCode + ",errorMsg=" + errorInfo.errorMessage);
                        } else {
                            ADParam.splashTrack("Mi", ADParam.EVENTStatus.LOADFAIL, position);
                        }
                        closeSplash(adParam);
                    }

                    @Override
                    public void onAdClicked(MMFeedAd mmFeedAd) {
                        LogUtil.i("ad-Mi", "MiNativeSplash onAdClicked");
                        if (!isNoParam) {
                            adParam.onClicked();
                        } else {
                            ADParam.splashTrack("Mi", ADParam.EVENTStatus.CLICKED, position);
                        }
                    }

                    @Override
                    public void onAdShown(MMFeedAd mmFeedAd) {
                        LogUtil.i("ad-Mi", "MiNativeSplash onAdShown");
                        // The countdown starts from the ad's own show event, not from when the
                        // layout was added.
                        countDownTimer.start();
                        if (!isNoParam) {
                            adParam.onADShow();
                        } else {
                            ADParam.splashTrack("Mi", ADParam.EVENTStatus.LOADSUCC, position);
                            ADParam.splashTrack("Mi", ADParam.EVENTStatus.SHOW, position);
                        }
                        // Removes the placeholder view, if one was added, and reveals the ad
                        // container it was covering.
                        if (splashView != null) {
                            UIConmentUtil.removeView(splashView);
                        }
                        View containerView = splashLayout.findViewById(R.id.container_view);
                        containerView.setVisibility(View.VISIBLE);
                    }

                }, new MMFeedAd.FeedAdVideoListener() {
                    @Override
                    public void onVideoStart() {

                    }

                    @Override
                    public void onVideoPause() {

                    }

                    @Override
                    public void onVideoLoaded(int i) {

                    }

                    @Override
                    public void onVideoError(MMAdError mmAdError) {

                    }

                    @Override
                    public void onVideoCompleted() {

                    }

                    @Override
                    public void onVideoResume() {

                    }

                    @Override
                    public void onProgressUpdate(long l, long l1) {

                    }
                });
    }

    // 是否同步请求了跳过开屏
    public static boolean isSkipRequested(NativeSplashAd nativeSplashAd) {
        return nativeSplashAd.skipRequested;
    }

    // 同步请示跳过开屏
    public static boolean setSkipRequested(NativeSplashAd nativeSplashAd, boolean skipRequested) {
        nativeSplashAd.skipRequested = skipRequested;
        return skipRequested;
    }
}
