/*
 * Builds a dialog-style native ad view over a dimmed backdrop, choosing an inflated layout by the
 * ad's substyle. The constructor picks the layout and runs initViews. initViews fills in the
 * title, description, button, media and ad logo, wires the download-progress text and the close
 * button, and hands the collected views to nativeData.registerView. Media comes either from a
 * supplied view or from a bitmap, which is loaded asynchronously when only a URL is known, and
 * hasMedia records whether media is in place. showAd does nothing while hasMedia is false, so
 * addBigImage calls it again when a late image arrives after showAd was requested.
 */
package com.brilavan.ad.nat;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.core.common.ui.DipUtils;
import com.brilavan.core.common.ui.UIConmentUtil;
import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.core.common.utils.NotchUtil;
import com.brilavan.mediation.ad.manager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Its state changes after construction, because image callbacks and the later showAd call update
 * hasMedia, adShown and the child views.
 */
public class NewNativeMsgView extends FrameLayout {

    public Context context;
    public NativeData nativeData;
    public ADParam adParam;
    public ImageView closeView;
    public View rootView;

    /**
     * Set only in the constructor, before initViews inflates it.
     */
    public int layoutRes; //布局
    public ADContainer adContainer;
    public OnCloseListener closeListener;
    /**
     * Becomes true once a media view or bitmap is added and false when loading fails; showAd only
     * lays out and attaches the view while it is true.
     */
    public boolean hasMedia = false; // 是否有媒体资源
    /**
     * showAd sets this even when hasMedia is still false, which lets addBigImage replay showAd
     * after a late image load.
     */
    public boolean adShown = false; // 是否进行了广告展示曝光
    /**
     * Read once from adParam; besides picking the layout, values below 9 and the value 15 select
     * different sizing, background and animation branches throughout.
     */
    public int substyle;
    /**
     * Only applied in showAd when it is positive and this view has exactly one child.
     */
    public int yOffset; // y轴偏移量
    /**
     * Derived from display width against height, not from the activity's requested orientation.
     */
    public int screenOrientation;
    /**
     * Counts landscape pre-draw passes so the width-fixing listener can remove itself.
     */
    public int preDrawCount;
    public int screenWidth;
    public int screenHeight;
    /**
     * Stays null for substyle 15, which styles dyButton instead of animating dialog_btn.
     */
    public AnimatorSet buttonAnimator; // 按钮呼吸动画


    public NewNativeMsgView(@NonNull Context context, @NonNull NativeData nativeData, OnCloseListener closeListener) {
        super(context);
        this.context = context;
        this.nativeData = nativeData;
        this.closeListener = closeListener;
        adParam = nativeData.getADParam();
        substyle = adParam.getSubstyle();
        // Several substyles share a layout: 9/10, 11/12 and 13/14 each use one file, and the even
        // member of each pair only differs by hiding the title in initViews.
        switch (substyle) {
            case 1:
                layoutRes = R.layout.native_plaque_dialog1;
                break;
            case 2:
                layoutRes = R.layout.native_plaque_dialog2;
                break;
            case 3:
                layoutRes = R.layout.native_plaque_dialog3;
                break;
            case 4:
                layoutRes = R.layout.native_plaque_dialog4;
                break;
            case 5:
                layoutRes = R.layout.native_plaque_dialog5;
                break;
            case 6:
                layoutRes = R.layout.native_plaque_dialog6;
                break;
            case 7:
                layoutRes = R.layout.native_plaque_dialog7;
                break;
            case 8:
                layoutRes = R.layout.native_plaque_dialog8;
                break;
            case 9:
            case 10:
                layoutRes = R.layout.native_plaque_dialog910;
                break;
            case 11:
            case 12:
                layoutRes = R.layout.native_plaque_dialog1112;
                break;
            case 13:
            case 14:
                layoutRes = R.layout.native_plaque_dialog1314;
                break;
            case 15:
                layoutRes = R.layout.native_plaque_dialog15;
                break;
            // Any value outside 1 to 15 uses layout 3 and writes "3" back under "subStyle", but
            // the substyle field keeps the original value, so later substyle checks still see it.
            default:
                layoutRes = R.layout.native_plaque_dialog3;
                adParam.setValue("subStyle", "3");
        }
        // initViews relies on layoutRes, substyle and adParam already being set above.
        initViews();
        // Set after initViews; the same semi-transparent colour is reused as the fallback
        // background for media.
        setBackgroundColor(Color.parseColor("#80000000"));
    }

    /**
     * Gives the delay in ms before the close button appears: a negative value becomes 1000, and
     * zero stays zero, which shows it at once in showAd; for example -5 gives 1000, 0 gives 0 and
     * 3000 gives 3000.
     */
    private int getXDelay(ADParam adParam) {
        int intValue = adParam.getIntValue("xdelay");
        if (intValue < 0) {
            intValue = 1000;
        }
        return intValue;
    }


    /**
     * CENTER_CROP fills the media area without distortion; the "bgImage" tag marks this as a
     * backdrop, and a null bitmap gives a plain dim colour instead.
     */
    private ImageView createBackgroundImage(Context context, Bitmap bitmap) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag("bgImage");
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setBackgroundColor(Color.parseColor("#80000000"));
        }
        return imageView;
    }

    /**
     * Steps run in a fixed order: inflate, detect orientation, adjust the title, set up the icon
     * or button animation, attach media, fill texts, wire clicks and download text, fix the
     * landscape width, then add and register the root.
     */
    private void initViews() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Collects the views passed to nativeData.registerView at the end: dialogLayout always,
        // titleLayout unless hidden, the media view if supplied, and whichever button exists.
        final List<View> registerViewList = new ArrayList<>();

        // Inflating with a null parent drops the root's own layout attributes, so addView below
        // supplies the layout params instead.
        rootView = LayoutInflater.from(context).inflate(layoutRes, null);
        TextView titleTextView = rootView.findViewById(R.id.title_text);
        closeView = rootView.findViewById(R.id.close_view);
        final RatioFrameLayout mediaLayout = rootView.findViewById(R.id.fl_mediaViewContainer);
        TextView descTextView = rootView.findViewById(R.id.dialog_text);
        TextView dialog_btn = rootView.findViewById(R.id.dialog_btn);
        // A layout may contain either a plain button or a DYButtonView; when both ids resolve,
        // dialog_btn takes precedence everywhere below.
        DYButtonView dyButton = rootView.findViewById(R.id.dialog_dy_btn);

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // A square display, with width equal to height, counts as portrait.
        if (screenWidth > screenHeight) {
            LogUtil.i("NewNativePlaqueView", "横屏");
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            // In landscape the media area fills the height; its width is settled later by the
            // pre-draw listener from this height and the ratio.
            ViewGroup.LayoutParams layoutParams = mediaLayout.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mediaLayout.setLayoutParams(layoutParams);
        } else {
            LogUtil.i("NewNativePlaqueView", "竖屏");
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        mediaLayout.setScreenOrientation(screenOrientation);

        final View titleLayout = rootView.findViewById(R.id.p_titleveiw);
        final View dialogLayout = rootView.findViewById(R.id.dialog_layout);
        registerViewList.add(dialogLayout);

        if (titleLayout != null) {
            // Hiding the title removes its top margin from dialogLayout; the cast requires
            // dialogLayout to sit in a RelativeLayout in these layouts.
            if (substyle == 10 || substyle == 12 || substyle == 14) {
                titleLayout.setVisibility(GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dialogLayout.getLayoutParams();
                layoutParams.topMargin = 0;
                dialogLayout.setLayoutParams(layoutParams);
            } else {
                registerViewList.add(titleLayout);
            }
        }


        //icon
        if (substyle == 15) {
            // Only substyle 15 shows an icon; a failed icon load is ignored and leaves the visible
            // but empty icon view.
            String iconUrl = nativeData.getIconUrl();
            if (!TextUtils.isEmpty(iconUrl)) {
                final ImageView iconView = rootView.findViewById(R.id.img_icon);
                iconView.setVisibility(View.VISIBLE);
                NewPictureLoader.getInstance().downPictureBitmap(context, iconUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String url, String error) {
                    }


                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        if (iconView != null) {
                            iconView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
            // Substyle 15 tints dyButton and gets no breathing animation, so buttonAnimator stays
            // null for it.
            if (dyButton != null) {
                dyButton.setButtonColor(Color.parseColor("#0099FF"));
                dyButton.setRipplesColor(Color.parseColor("#800099FF"));
            }
        } else {
            // Both axes scale 1 to 0.8 and back to 1 over 1000 ms and repeat forever, until
            // closeAD cancels the set.
            AnimatorSet set = new AnimatorSet();
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(dialog_btn, "scaleX", 1f, 0.8f, 1f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(dialog_btn, "scaleY", 1f, 0.8f, 1f);
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            set.setDuration(1000);
            set.play(scaleXAnimator).with(scaleYAnimator);
            set.start();
            buttonAnimator = set;
        }

        // A supplied media view takes priority over any bitmap or image URL.
        View mediaView = nativeData.getMediaView();
        if (mediaView != null) {
            hasMedia = true;
            // A view may only have one parent, so it is detached first; otherwise addView would
            // throw IllegalStateException.
            if (mediaView.getParent() != null) {
                ((ViewGroup) mediaView.getParent()).removeView(mediaView);
            }
            FrameLayout.LayoutParams mediaViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mediaViewParams.gravity = Gravity.CENTER;
            // Supplied media views always get a fixed 1.6 width-to-height ratio; in landscape this
            // ratio can later be replaced by the pre-draw listener.
            mediaLayout.setRatio(1.6f);
            LogUtil.i("NewNativePlaqueView", "createView has mediaView, ratio=" + 1.6f);
            // Called before the media view is added, so the backdrop and blur sit under it,
            // because FrameLayout draws later children on top.
            setMediaBackground(mediaLayout, null);
            mediaLayout.addView(mediaView, mediaViewParams);
            setGGLogo(mediaLayout);
            if (substyle == 15) {
                setDialog15TopLayoutParams(mediaLayout);
            }
            registerViewList.add(mediaView);
        } else {
            // Bitmap sources are tried in order: an already decoded big bitmap, then a URL loaded
            // asynchronously, otherwise the open fails with "-12" and hasMedia stays false.
            String url = getImageUrl();
            if (nativeData.getBigBitmap() != null) {
                addBigImage(mediaLayout, nativeData.getBigBitmap());
            } else if (!TextUtils.isEmpty(url)) {
                // hasMedia stays false until addBigImage succeeds in the callback, so a showAd
                // call made before then has no visible effect.
                loadImage(url, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String url, String error) {
                        LogUtil.i("NewNativePlaqueView", "load img failed: " + error);
                        hasMedia = false;
                        adParam.openFail("-13", error, "", "");
                    }

                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        LogUtil.i("NewNativePlaqueView", "load img Success url:" + url);
                        addBigImage(mediaLayout, bitmap);
                    }
                });
            } else {
                hasMedia = false;
                adParam.openFail("-12", "image url is null", "", "");
            }
        }

        String desc = "";
        if (!TextUtils.isEmpty(nativeData.getDesc())) {
            desc = nativeData.getDesc();
        }
        // The title and button fall back to fixed default strings, so title is never empty past
        // this point.
        String title = "猜你喜欢";
        if (!TextUtils.isEmpty(nativeData.getTitle())) {
            title = nativeData.getTitle();
        }
        String buttonText = "点击查看";
        if (!TextUtils.isEmpty(nativeData.getButtonText())) {
            buttonText = nativeData.getButtonText();
        }
        if (titleTextView != null && !TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        }
        // Because title always has text, this block always runs; for substyles 3 and 6, title "A"
        // with desc "B" shows "A  B", and in other substyles an empty desc shows the title alone.
        if (!TextUtils.isEmpty(desc) || !TextUtils.isEmpty(title)) {
            if (substyle == 3 || substyle == 6) {
                desc = title + "  " + desc;
            }
            if (TextUtils.isEmpty(desc)) {
                desc = title;
            }
            descTextView.setVisibility(VISIBLE);
            descTextView.setText(desc);
        }

        // Only one button is labelled and registered, and dialog_btn wins when both are present.
        if (dialog_btn != null) {
            registerViewList.add(dialog_btn);
            dialog_btn.setText(buttonText);
        } else if (dyButton != null) {
            registerViewList.add(dyButton);
            dyButton.setText(buttonText);
        }

        // An empty listener makes the dimmed backdrop clickable, so it consumes taps instead of
        // letting them reach views beneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // The close button stays invisible until showAd reveals it after the xdelay.
        closeView.setVisibility(INVISIBLE);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAD();
            }
        });

        // Rewrites the button label as an app download progresses, on whichever button exists.
        nativeData.setDownloadListener(new NativeData.DownloadListener() {
            @Override
            public void appInstalled() {
                // The installed, failed and finished states only change the label when the ad
                // supplied its own button text; otherwise the default label stays.
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    if (dialog_btn != null) {
                        dialog_btn.setText("点击打开");
                    } else if (dyButton != null) {
                        dyButton.setText("点击打开");
                    }
                }
            }

            @Override
            public void downloadActive(int progress) {
                // Progress always replaces the label, for example 45 gives "下载45%".
                if (dialog_btn != null) {
                    dialog_btn.setText("下载" + progress + "%");
                } else if (dyButton != null) {
                    dyButton.setText("下载" + progress + "%");
                }
            }

            @Override
            public void downloadFailed(int resultCode, String message) {
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    if (dialog_btn != null) {
                        dialog_btn.setText(nativeData.getButtonText());
                    } else if (dyButton != null) {
                        dyButton.setText(nativeData.getButtonText());
                    }
                }
            }

            @Override
            public void downloadFinished() {
                if (!TextUtils.isEmpty(nativeData.getButtonText())) {
                    if (dialog_btn != null) {
                        dialog_btn.setText("点击安装");
                    } else if (dyButton != null) {
                        dyButton.setText("点击安装");
                    }
                }
            }

        });
        // These params are for rootView inside this view; landscape switches the width to
        // WRAP_CONTENT so the dialog can shrink to its media.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            layoutParams.width = LayoutParams.WRAP_CONTENT;
            LogUtil.i("NewNativePlaqueView", "mediaLayout.getViewTreeObserver");
            preDrawCount = 0;
            // Substyles 2 and 5 have an inner layout that also needs to wrap its content for the
            // landscape width to take effect.
            if (substyle == 2 || substyle == 5) {
                View view = rootView.findViewById(R.id.dialog_layout_2);
                if (view != null) {
                    ViewGroup.LayoutParams dialog2layoutParams = view.getLayoutParams();
                    dialog2layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    view.setLayoutParams(dialog2layoutParams);
                }
            }
            // The listener needs the media layout's measured size, so it runs during pre-draw
            // passes rather than here.
            mediaLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The body runs on the first three passes with counts 0, 1 and 2, and the
                    // listener removes itself on the third pass.
                    if (preDrawCount > 1) {
                        mediaLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    }
                    ViewGroup.LayoutParams dialogLayoutParams = dialogLayout.getLayoutParams();
                    if (dialogLayoutParams != null) {
                        int paddingLeft = dialogLayout.getPaddingLeft();
                        int paddingRight = dialogLayout.getPaddingRight();
                        int w = 0;
                        // The dialog width is the media width plus dialogLayout's horizontal
                        // padding, and substyles 9 and above add another 10 dp on each side.
                        if (substyle < 9) {
                            w = paddingLeft + paddingRight + mediaLayout.getWidth();
                        } else {
                            w = paddingLeft + paddingRight + mediaLayout.getWidth() + DipUtils.dip2px(context, 10) * 2;
                        }

                        // The dialog must be at least 90% of the root's height wide; for example,
                        // a root 1000 px tall gives a minimum width of 900.
                        int layoutMinWidth = rootView.getHeight() * 9 / 10;
                        ViewGroup.LayoutParams mediaLayoutParams = mediaLayout.getLayoutParams();
                        LogUtil.i("NewNativePlaqueView", "mediaLayout.getWidth=" + w + " -- getHeight=" + mediaLayout.getHeight() + " -- ratio=" + mediaLayout.getRatio());
                        LogUtil.i("NewNativePlaqueView", "w=" + w + " -- layoutMinWidth=" + layoutMinWidth);
                        // When too narrow, the media width is raised so the dialog reaches the
                        // minimum, and the ratio is recomputed from that width and the current
                        // height so later measurements keep it; for example, 900 minus 40 px of
                        // padding on a 300 px height gives 860 and a ratio of about 2.87.
                        if (w < layoutMinWidth) {
                            if (substyle < 9) {
                                mediaLayoutParams.width = layoutMinWidth - paddingLeft - paddingRight;
                            } else {
                                mediaLayoutParams.width = layoutMinWidth - paddingLeft - paddingRight - DipUtils.dip2px(context, 10) * 2;
                            }

                            LogUtil.i("NewNativePlaqueView", "mediaLayout.width=" + mediaLayoutParams.width);
                            mediaLayout.setRatio(mediaLayoutParams.width / (float) mediaLayout.getHeight());
                            mediaLayout.setLayoutParams(mediaLayoutParams);
                            w = layoutMinWidth;
                        } else {
                            // The media is only resized when its actual aspect lies more than 1
                            // away from the target; for example, with a target of 1.6 any aspect
                            // from 0.6 to 2.6 is kept, while 900 by 300 (3.0) is cut to a width of
                            // 480 and the ratio is cleared to 0.
                            float ratio = mediaLayout.getWidth() / (float) mediaLayout.getHeight();
                            if (mediaLayout.getRatio() != 0) {
                                if (ratio > (1 + mediaLayout.getRatio()) || ratio < (mediaLayout.getRatio() - 1)) {
                                    mediaLayoutParams.width = (int) (mediaLayout.getHeight() * mediaLayout.getRatio());
                                    mediaLayout.setRatio(0);
                                    mediaLayout.setLayoutParams(mediaLayoutParams);
                                    if (substyle < 9) {
                                        w = paddingLeft + paddingRight + mediaLayoutParams.width;
                                    } else {
                                        w = paddingLeft + paddingRight + mediaLayoutParams.width + DipUtils.dip2px(context, 10) * 2;
                                    }
                                }
                            }
                        }
                        // Whichever branch ran, w is the final dialog width applied here.
                        dialogLayoutParams.width = w;
                        dialogLayout.setLayoutParams(dialogLayoutParams);
                    }
                    preDrawCount++;
                    // Returning false cancels drawing this frame, so the next pass draws with the
                    // adjusted sizes.
                    return false;
                }
            });
        }
        // Substyle 15 is pinned below the status bar instead of being centred.
        if (substyle == 15) {
            layoutParams.topMargin = NotchUtil.getStatusBarHeight(context);
        } else {
            layoutParams.gravity = Gravity.CENTER;
        }
        addView(rootView, layoutParams);
        // Runs after addView so rootView.getLayoutParams returns the params just set.
        nativeData.registerView((ViewGroup) rootView, registerViewList, rootView.getLayoutParams());
    }

    /**
     * Attaches a decoded bitmap as the media, sizing the container by substyle and the bitmap's
     * shape; a null bitmap fails the open with "-13".
     */
    private void addBigImage(RatioFrameLayout mediaLayout, Bitmap bitmap) {
        if (bitmap == null) {
            LogUtil.i("NewNativePlaqueView", "load img failed: bitmap is null");
            hasMedia = false;
            adParam.openFail("-13", "");
            return;
        }
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        imageView.setId(R.id.img_big);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        FrameLayout.LayoutParams mediaLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mediaLayoutParams.gravity = Gravity.CENTER;
        // Bitmaps under 150 px on either side are shown at their own size instead of being
        // stretched to fill; for example, 120 by 400 stays 120 by 400.
        if (bitmapWidth < 150 || bitmapHeight < 150) {
            mediaLayoutParams.width = bitmapWidth;
            mediaLayoutParams.height = bitmapHeight;
        }
        // Substyles below 9 size the container to the bitmap's aspect; for example, 1200 by 600
        // gives a ratio of 2.0, which setMediaBackground may still override in portrait.
        if (substyle < 9) {
            mediaLayout.setRatio(bitmapWidth / (float) bitmapHeight);
        } else if (substyle == 15) {
            int verticalP = DipUtils.dip2px(context, 4);
            int horizontalP = DipUtils.dip2px(context, 2);
            imageView.setPadding(horizontalP, verticalP, horizontalP, verticalP);
            imageView.setBackgroundResource(R.drawable.plaque_media_bg15);
        }

        LogUtil.i("NewNativePlaqueView", "substyle=" + substyle + " -- Ratio=" + mediaLayout.getRatio());
        // The backdrop is added before the image, so the image draws on top and the logo added
        // afterwards draws above both.
        if (substyle != 15) {
            setMediaBackground(mediaLayout, bitmap);
        }
        mediaLayout.addView(imageView, mediaLayoutParams);
        setGGLogo(mediaLayout);
        hasMedia = true;
        // Replays showAd when it was already requested while no media was present, using the
        // adParam and container stored then.
        if (adShown) {
            showAd(adParam, adContainer);
        }
    }

    private void loadImage(String url, NewPictureLoader.PictureBitmapListener listener) {
        NewPictureLoader.getInstance().downPictureBitmap(context, url, listener);
    }

    /**
     * Adds a cropped copy of the media plus a blur overlay behind the media; with a null bitmap it
     * loads the image URL into a placeholder instead.
     */
    private void setMediaBackground(final RatioFrameLayout mediaLayout, Bitmap bitmap) {
        if (bitmap != null) {
            float bitmapWidth = bitmap.getWidth();
            float bitmapHeight = bitmap.getHeight();
            float bitmapRatio = bitmapWidth / bitmapHeight;
            boolean oriPort = (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // In portrait with substyles below 9, the backdrop is only added when the bitmap is
            // narrower than 1.25 or smaller than 150 px, and the ratio is then forced to 1.25; for
            // example, 800 by 800 (1.0) becomes 1.25 with a backdrop, while 1600 by 900 (about
            // 1.78) keeps its own ratio and gets none.
            if (oriPort) {
                final float ratio = 1.25f;
                if (substyle < 9) {
                    if (bitmapRatio < ratio || bitmapWidth < 150 || bitmapHeight < 150) {
                        LogUtil.i("NewNativePlaqueView", "screenOrientation is SCREEN_ORIENTATION_PORTRAIT, ratio=" + ratio);
                        mediaLayout.setRatio(ratio);
                        mediaLayout.addView(createBackgroundImage(context, bitmap), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                        ImageView imageView = new ImageView(context);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageResource(R.drawable.blur);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        mediaLayout.addView(imageView, layoutParams);
                    }
                } else {
                    mediaLayout.addView(createBackgroundImage(context, bitmap), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    ImageView imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageResource(R.drawable.blur);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    mediaLayout.addView(imageView, layoutParams);
                }
            } else {
                mediaLayout.addView(createBackgroundImage(context, bitmap), new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(R.drawable.blur);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                mediaLayout.addView(imageView, layoutParams);
            }
        } else {
            // Used for supplied media views: the placeholder and blur are added at once, so they
            // sit under the media view added afterwards, and the image fills the placeholder when
            // it loads.
            String url = getImageUrl();
            if (!TextUtils.isEmpty(url)) {
                final ImageView bgImageView = createBackgroundImage(context, null);
                mediaLayout.addView(bgImageView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageResource(R.drawable.blur);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                mediaLayout.addView(imageView, lp);
                loadImage(url, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String url, String error) {
                        LogUtil.i("NewNativePlaqueView", "load bgimg failed: " + error);
                        // On failure the placeholder keeps its dim colour and the container also
                        // takes the dim colour.
                        mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                    }


                    @Override
                    public void onLoadSuccess(String url, Bitmap bitmap) {
                        if (bitmap == null) {
                            LogUtil.i("NewNativePlaqueView", "load bgimg failed: bitmap is null");
                            mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
                            return;
                        }
                        LogUtil.i("NewNativePlaqueView", "load bgimg Success");
                        // 设置bitmap，标签不变
                        bgImageView.setImageBitmap(bitmap);
                    }
                });
            } else {
                mediaLayout.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }
        LogUtil.i("NewNativePlaqueView", "setMediaBG end");
    }

    /**
     * Returns the first non-empty image URL, otherwise the icon URL, which may itself be empty;
     * the result is null only when nativeData is null.
     */
    private String getImageUrl() {
        if (nativeData != null) {
            List<String> imageUrlList = nativeData.getImageList();
            if (imageUrlList != null && imageUrlList.size() > 0) {
                for (String url : imageUrlList) {
                    if (!TextUtils.isEmpty(url)) {
                        return url;
                    }
                }
            }
            return nativeData.getIconUrl();
        }
        return null;
    }

    /**
     * Adds the ad logo at the bottom-right of the media, 30 by 15 dp, using the ad's own logo
     * bitmap when present and a bundled drawable otherwise.
     */
    private void setGGLogo(FrameLayout mediaLayout) {
        ImageView ggView = new ImageView(context);
        if (nativeData.getAdLogo() != null) {
            ggView.setImageBitmap(nativeData.getAdLogo());
        } else {
            ggView.setImageResource(R.drawable.bg_guanggao_vigame);
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DipUtils.dip2px(context, 30), DipUtils.dip2px(context, 15));
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        if (substyle == 15) {
            layoutParams.bottomMargin = DipUtils.dip2px(context, 5);
            layoutParams.rightMargin = DipUtils.dip2px(context, 2);
        }
        ggView.setId(R.id.img_logo);
        mediaLayout.addView(ggView, layoutParams);

        // The source label sits just left of the logo: a 35 dp right margin clears the 30 dp logo,
        // and for substyle 15 it uses 37 dp plus the same 5 dp bottom margin as the logo.
        if (!TextUtils.isEmpty(nativeData.getAdSource())) {
            TextView tv = new TextView(context);
            tv.setId(R.id.tv_source);
            tv.setBackgroundColor(Color.parseColor("#80000000"));
            tv.setText(nativeData.getAdSource());
            tv.setPadding(DipUtils.dip2px(context, 5), 0, DipUtils.dip2px(context, 5), 0);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(10);
            tv.setText(nativeData.getAdSource());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            if (substyle == 15) {
                lp.bottomMargin = DipUtils.dip2px(context, 5);
                lp.rightMargin = DipUtils.dip2px(context, 37);
            } else {
                lp.rightMargin = DipUtils.dip2px(context, 35);
            }
            mediaLayout.addView(tv, lp);
        }
    }

    /**
     * Only called for substyle 15 when a media view is supplied.
     */
    private void setDialog15TopLayoutParams(RatioFrameLayout mediaLayout) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mediaLayout.getLayoutParams();
        // This adds 44 dp to the media top margin. The top section then wraps its content and the
        // bottom section fills the rest.
        int extraTopMargin = DipUtils.dip2px(context, 44);
        params.topMargin += extraTopMargin;
        mediaLayout.setLayoutParams(params);

        // The casts require top_layout and bottom_layout to sit in a LinearLayout, as in the
        // substyle 15 layout; setting the weight to 0 stops the top section from sharing space by
        // weight.
        RelativeLayout top_layout = rootView.findViewById(R.id.top_layout);
        LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams) top_layout.getLayoutParams();
        topLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        topLayoutParams.weight = 0;
        top_layout.setLayoutParams(topLayoutParams);

        RelativeLayout bottom_layout = rootView.findViewById(R.id.bottom_layout);
        LinearLayout.LayoutParams bottomLayoutParams = (LinearLayout.LayoutParams) bottom_layout.getLayoutParams();
        bottomLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
        bottom_layout.setLayoutParams(bottomLayoutParams);
    }


    /**
     * Closing stops the button animation, removes the view and reports the open as successful.
     * It then marks the native data as closed and notifies the listener. With a null adParam,
     * only the animation is stopped and the listener is called.
     */
    public void closeAD() {
        // Cancelling stops the infinite breathing animation, which would otherwise keep running on
        // the detached button.
        if (buttonAnimator != null) {
            buttonAnimator.cancel();
        }
        if (adParam != null) {
            UIConmentUtil.removeView(this);
            adParam.openSuccess();
            adParam.setNativeDataClosedStatus();
        }
        if (closeListener != null) {
            closeListener.onClose();
        }
    }


    /**
     * Records the container and params first, so a later addBigImage can replay this call, then
     * attaches and reveals the ad only when media is present.
     */
    public void showAd(ADParam adParam, ADContainer adContainer) {
        this.adContainer = adContainer;
        adShown = true;
        this.adParam = adParam;
        if (hasMedia) {
            // A "y" value becomes a pixel top margin for the dialog, used in place of vertical
            // centring.
            if (!TextUtils.isEmpty(adParam.getValue("y"))) {
                yOffset = Integer.parseInt(adParam.getValue("y"));
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            // The only child is normally rootView; a positive offset switches it from centred to
            // horizontally centred at that top margin, for example y=200 puts it 200 px from the
            // top.
            if (getChildCount() == 1 && yOffset > 0) {
                FrameLayout.LayoutParams mediaLayoutParams = (FrameLayout.LayoutParams) getChildAt(0).getLayoutParams();
                mediaLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                mediaLayoutParams.topMargin = yOffset;
            }
            // These params are for this view inside the container and make it fill the container,
            // which the dim backdrop needs.
            setLayoutParams(layoutParams);
            // Without a container nothing is attached, shown or reported, although adShown and the
            // layout are already updated.
            if (adContainer != null) {
                int xdelay = getXDelay(adParam);
                if (xdelay > 0) {
                    // new Handler() binds to the calling thread's looper, so the delayed reveal
                    // runs on the thread that called showAd.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeView.setVisibility(VISIBLE);
                        }
                    }, xdelay);
                } else {
                    closeView.setVisibility(VISIBLE);
                }
                // The show is reported before the view is added to the container.
                adParam.onADShow();
                adContainer.addADView(this, "plaque");
                if (substyle == 15) {
                    // Substyle 15 slides the dialog up from a full screen height below to its
                    // place over 500 ms.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(rootView.findViewById(R.id.dialog_layout), "translationY", screenHeight, 0);
                    animator.setDuration(500);
                    animator.start();
                }
            }
        }
    }


    /**
     * Called from closeAD after the ad is removed and its close is recorded.
     */
    public interface OnCloseListener {
        void onClose();
    }
}
