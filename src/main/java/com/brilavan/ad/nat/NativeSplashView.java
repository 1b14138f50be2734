/*
 * Builds a full-screen native ad view from a NativeData and attaches it to an ADContainer. The
 * constructor runs initView at once, which inflates the template, fills in the title, description,
 * button and icon, shows either the NativeData's media view or a big image, and registers the
 * clickable views with the NativeData. The mediaReady flag records whether the media is in place.
 * showAd stores its param and container but attaches the view only once mediaReady is true, and a
 * big image that finishes loading later calls showAd again if showRequested is set. closeAD
 * detaches the view, reports to the ADParam and notifies the OnCloseListener.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class NativeSplashView extends FrameLayout  {


    public Context context;
    public NativeData nativeData;
    public View contentView;
    public OnCloseListener closeListener;
    public ImageView closeView;
    /**
     * Set by showAd and reused by addBigImage when a late image load completes the pending show.
     */
    public ADContainer adContainer;
    /**
     * True once a media view or big image has been added to the media container, and false after a
     * failed image load; showAd attaches nothing while it is false.
     */
    public boolean mediaReady;
    /**
     * Null until showAd runs, so load failures are reported through openFail only if they happen
     * after showAd.
     */
    public ADParam adParam;

    /**
     * Runs from the constructor, before showAd, so adParam is still null for any failure detected
     * synchronously here.
     */
    private void initView() {
        int statusHeight = NotchUtil.getStatusBarHeight(context);
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);

        List<View> clickviews = new ArrayList<>();

        // Inflated with a null root, so contentView has no layout params until it is added to this
        // frame further down.
        contentView = LayoutInflater.from(context).inflate(R.layout.native_plaque_dialog15,null);
        TextView title = contentView.findViewById(R.id.title_text);
        closeView = contentView.findViewById(R.id.close_view);
        final RatioFrameLayout mediaViewContainer = contentView.findViewById(R.id.fl_mediaViewContainer);
        TextView dialog_desc = contentView.findViewById(R.id.dialog_text);

        DYButtonView dialog_dy_btn = contentView.findViewById(R.id.dialog_dy_btn);
        View rootlayout = contentView.findViewById(R.id.p_titleveiw);

        clickviews.add(contentView.findViewById(R.id.dialog_layout)); //模板点击事件
        clickviews.add(rootlayout);

        String iconUrl = nativeData.getIconUrl();

        // The icon is loaded asynchronously; a failed load leaves the icon view visible but empty.
        if(!TextUtils.isEmpty(iconUrl)){

            final ImageView iconView = contentView.findViewById(R.id.img_icon);
            iconView.setVisibility(View.VISIBLE);

            NewPictureLoader.getInstance().downPictureBitmap(context, iconUrl,
                    new NewPictureLoader.PictureBitmapListener() {
                        @Override
                        public void onLoadFail(String url, String failDetail) {
                        }

                        @Override
                        public void onLoadSuccess(String url, Bitmap bitmap) {

                            if(iconView != null){
                                iconView.setImageBitmap(bitmap);
                            }
                        }
                    });


        }

        if(dialog_dy_btn != null){
            dialog_dy_btn.setButtonColor(Color.parseColor("#0099FF"));
            dialog_dy_btn.setRipplesColor(Color.parseColor("#800099FF"));
        }

        View mediaView = nativeData.getMediaView();



        // A ready-made media view takes priority; otherwise a preloaded big bitmap is used, and
        // failing that the first image URL from getImageUrl is downloaded.
        if(mediaView != null){

            mediaReady = true;
            FrameLayout.LayoutParams mediaParam = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mediaParam.gravity = Gravity.CENTER;
            // The container keeps a 1.6 ratio, for example 320 px wide by 200 px high, and the
            // media view is centred in it.
            mediaViewContainer.setRatio(1.6f);
            LogUtil.i("NativeSplashView", "createView has mediaView, ratio=" + 1.6f);

            // Background and blur layers must be added before the media view, since a FrameLayout
            // draws children in the order they were added; the logo is added after so it sits on
            // top.
            setMediaBackground(mediaViewContainer, null);
            mediaViewContainer.addView(mediaView, mediaParam);
            setGGLogo(mediaViewContainer);
            setDialog15TopLayoutParams(mediaViewContainer);

            clickviews.add(mediaView);
        }else {
            String imgUrl = getImageUrl();

            // A preloaded bitmap makes mediaReady true synchronously inside addBigImage, so a
            // later showAd can attach straight away.
            if (nativeData.getBigBitmap() != null) {
                addBigImage(mediaViewContainer, nativeData.getBigBitmap());
            } else {
                if (!TextUtils.isEmpty(imgUrl)) {
                    // The download finishes after the constructor returns, so mediaReady stays
                    // false until addBigImage runs on success, which also completes a show that
                    // was requested in the meantime.
                    loadImage(imgUrl, new NewPictureLoader.PictureBitmapListener() {
                        @Override
                        public void onLoadFail(String path, String failDetail) {
                            LogUtil.i("NativeSplashView", "load img failed: " + failDetail);
                            mediaReady = false;

                            // the ad param is only set once showAd has been called
                            if (adParam != null) {
                                adParam.openFail("-13", failDetail, "", "");
                            }
                        }

                        @Override
                        public void onLoadSuccess(String path, Bitmap bitmap) {
                            LogUtil.i("NativeSplashView", "load img Success url:" + path);
                            addBigImage(mediaViewContainer, bitmap);
                        }
                    });
                } else {
                    mediaReady = false;
                    // the ad param is only set once showAd has been called
                    if (adParam != null) {
                        adParam.openFail("-12", "image url is null", "", "");
                    }
                }
            }
        }

        String desc;

        if(!TextUtils.isEmpty(nativeData.getDesc())){
            desc = nativeData.getDesc();
        }else {
            desc = "";
        }

        String titleText;
        // titleText always falls back to a fixed string, so it is never empty below.
        if(!TextUtils.isEmpty(nativeData.getTitle())){
            titleText = nativeData.getTitle();
        }else {
            titleText = "猜你喜欢";
        }

        String buttonText;

        if(!TextUtils.isEmpty(nativeData.getButtonText())){
            buttonText = nativeData.getButtonText();
        }else {
            buttonText = "点击查看";
        }

        if(title != null && !TextUtils.isEmpty(titleText)){

            title.setText(titleText);
        }


        // Because titleText is never empty, the description line is always shown, using desc when
        // present and the title otherwise.
        if(!TextUtils.isEmpty(desc)||!TextUtils.isEmpty(titleText)){
            String showText ;
            if(TextUtils.isEmpty(desc)){
                showText = titleText;
            }else {
                showText = desc;
            }
            dialog_desc.setVisibility(View.VISIBLE);
            dialog_desc.setText(showText);
        }

        clickviews.add(dialog_dy_btn);

        dialog_dy_btn.setText(buttonText);

        // An empty listener makes this frame clickable, so taps on its bare area are consumed here
        // and do not reach views underneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });

        // The close button stays invisible until showAd reveals it, either at once or after the
        // delay from getDelay.
        closeView.setVisibility(View.INVISIBLE);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                closeAD();
            }
        });

        // The action button text follows download progress; the finished and installed texts are
        // applied only when the NativeData has its own button text.
        nativeData.setDownloadListener(new NativeData.DownloadListener() {

            @Override
            public void downloadFailed(int resultCode, String message) {
                if(!TextUtils.isEmpty(nativeData.getButtonText())){
                    dialog_dy_btn.setText(nativeData.getButtonText());
                }

            }

            @Override
            public void downloadActive(int progress) {
                // Progress 45 shows the button text "下载45%".
                dialog_dy_btn.setText("下载"+progress+"%");

            }

            @Override
            public void downloadFinished() {
                if(!TextUtils.isEmpty(nativeData.getButtonText())){
                    dialog_dy_btn.setText("点击安装");
                }

            }

            @Override
            public void appInstalled() {
                if(!TextUtils.isEmpty(nativeData.getButtonText())){
                    dialog_dy_btn.setText("点击打开");
                }


            }
        });


        FrameLayout.LayoutParams contentParam = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // The status bar height is used as top margin so the content starts below it.
        contentParam.topMargin = statusHeight;

        addView(contentView, contentParam);

        // Runs after addView so contentView.getLayoutParams() returns contentParam rather than
        // null.
        nativeData.registerView((ViewGroup)contentView, clickviews,contentView.getLayoutParams());

    }

    /**
     * Adds the loaded bitmap to the media container, marks the media as ready and finishes a
     * pending show; a null bitmap marks the media as not ready and reports openFail.
     */
    private void addBigImage(RatioFrameLayout mediaViewContainer, Bitmap bitmap) {

        if (bitmap == null) {
            LogUtil.i("NativeSplashView", "load img failed: bitmap is null");
            mediaReady = false;

            // the ad param is only set once showAd has been called
            if (adParam != null) {
                adParam.openFail("-13", "");
            }
            return;
        }
        ImageView bigImg = new ImageView(context);
        bigImg.setImageBitmap(bitmap);
        bigImg.setId(R.id.img_big);
        int bitwidth = bitmap.getWidth();
        int bitheight = bitmap.getHeight();
        FrameLayout.LayoutParams bigImgLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        bigImgLp.gravity = Gravity.CENTER;

        int width = 150;
        int height = 150;

        // Bitmaps at least 150 px in both sides fill the container; smaller ones keep their own
        // pixel size, so a 120x300 bitmap gets 120x300 params while a 200x200 one uses
        // MATCH_PARENT.
        if (bitwidth < width || bitheight < height) {
            bigImgLp.width = bitwidth;
            bigImgLp.height = bitheight;
        }
        // Padding is 4 dp top and bottom and 2 dp left and right, framing the image inside the
        // drawable background.
        int ph = DipUtils.dip2px(context,4);
        int pw = DipUtils.dip2px(context,2);
        bigImg.setPadding(pw,ph,pw,ph);
        bigImg.setBackgroundResource(R.drawable.plaque_media_bg15);
        mediaViewContainer.addView(bigImg, bigImgLp);

        setGGLogo(mediaViewContainer);

        mediaReady = true;

        // Repeats showAd with the stored param and container when showAd was called before the
        // image arrived.
        if (showRequested) {
            showAd(adParam, adContainer);
        }
    }

    /**
     * Creates a centre-cropped image tagged "bgImage"; with no bitmap it shows a semi-transparent
     * black colour as a placeholder.
     */
    private ImageView createBgImage(Context context, Bitmap bitmap){
        ImageView img = new ImageView(context);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img.setTag("bgImage");

        if(bitmap != null){
            img.setImageBitmap(bitmap);
        } else {
            img.setBackgroundColor(Color.parseColor("#80000000"));
        }

        return img;

    }

    /**
     * Set by showAd even when it returns early, so addBigImage knows a show is still pending.
     */
    public boolean showRequested;
    /**
     * Records the param and container first, so a later addBigImage can complete the show when the
     * media was not ready yet.
     */
    public void showAd(final ADParam param, final ADContainer container) {

        this.adContainer = container;
        this.showRequested = true;
        this.adParam = param;

        if(!mediaReady){
            return;
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        lp.gravity = Gravity.CENTER;
        // Layout params are applied before the null container check, so they are set even when
        // nothing is attached.
        this.setLayoutParams(lp);

        if(container == null){
            return;
        }

        int delay = getDelay(param);
        if (delay > 0) {

            // A Handler built with no arguments binds to the calling thread's Looper, so showAd
            // has to be called on a thread that has one, normally the main thread, because the
            // runnable changes view visibility.
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    closeView.setVisibility(View.VISIBLE);

                }
            }, delay);

        } else {

            closeView.setVisibility(View.VISIBLE);
        }

        // The show is reported to the param before the view is added to the container under the
        // "plaque" type.
        param.onADShow();
        container.addADView(this, "plaque");

    }


    /**
     *
     * @param context 上下文
     * @param data 模板广告数据
     * @param closeListener 点击关闭按钮是回调
     */
    public NativeSplashView(@NonNull Context context, @NonNull NativeData data, OnCloseListener closeListener) {
        // initView runs inside the constructor, so data must be complete when the view is created.
        super(context);
        this.context = context;
        this.nativeData = data;
        this.closeListener = closeListener;
        initView();
    }

    /**
     * 获取图片地址
     */
    private String getImageUrl(){
        // Returns the first non-empty entry in the image list, falls back to the icon URL, and
        // returns null only when nativeData is null.
        if(nativeData != null){
            List<String> images = nativeData.getImageList();

            if(images != null && images.size() > 0){
                for(String path: images){
                    if(!TextUtils.isEmpty(path)){
                        return path;
                    }
                }
            }

            return nativeData.getIconUrl();
        }

        return null;
    }

    private void loadImage(String path, NewPictureLoader.PictureBitmapListener listener) {

        NewPictureLoader.getInstance().downPictureBitmap(this.context, path, listener);
    }

    /**
     * Always called with a null bitmap here, so the else branch applies: a placeholder background
     * and a blur overlay are added, and the real image is loaded into the placeholder afterwards.
     */
    private void setMediaBackground(final RatioFrameLayout mediaViewContainer, Bitmap bitmap){

        if (bitmap != null) {
            mediaViewContainer.addView(this.createBgImage(this.context, bitmap),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView blurImg = new ImageView(this.context);
            blurImg.setScaleType(ImageView.ScaleType.FIT_XY);
            blurImg.setImageResource(R.drawable.blur);
            mediaViewContainer.addView(blurImg,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {

            String imgUrl = getImageUrl();
            if(!TextUtils.isEmpty(imgUrl)){
                final ImageView bgImage = createBgImage(this.context, null);

                mediaViewContainer.addView(bgImage,
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                ImageView blurImg = new ImageView(this.context);
                blurImg.setScaleType(ImageView.ScaleType.FIT_XY);
                blurImg.setImageResource(R.drawable.blur);
                mediaViewContainer.addView(blurImg,
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                loadImage(imgUrl, new NewPictureLoader.PictureBitmapListener() {
                    @Override
                    public void onLoadFail(String path, String failDetail) {
                        LogUtil.i("NativeSplashView", "load bgimg failed: " + failDetail);
                        // With no background bitmap, the whole container falls back to the same
                        // semi-transparent black as the placeholder.
                        mediaViewContainer.setBackgroundColor(Color.parseColor("#80000000"));
                    }

                    @Override
                    public void onLoadSuccess(String path, Bitmap bitmap) {
                        if (bitmap == null) {
                            LogUtil.i("NativeSplashView", "load bgimg failed: bitmap is null");
                            mediaViewContainer.setBackgroundColor(Color.parseColor("#80000000"));
                        } else {
                            LogUtil.i("NativeSplashView", "load bgimg Success");
                            bgImage.setImageBitmap(bitmap);
                        }
                    }
                });
            } else {
                mediaViewContainer.setBackgroundColor(Color.parseColor("#80000000"));
            }
        }

        LogUtil.i("NativeSplashView", "setMediaBG end");
    }


    /**
     * 关闭广告，该广告不可再次使用
     */
    public void closeAD(){
        // Detaching and reporting happen only after showAd has supplied a param; the close
        // listener is notified in either case.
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
     * The logo is 30x15 dp at the bottom right with a 2 dp right margin, ending 32 dp from the
     * edge; the source label uses a 37 dp right margin, which leaves a 5 dp gap to the left of the
     * logo.
     */
    private void setGGLogo(FrameLayout container){

        ImageView logo = new ImageView(this.context);
        // The NativeData's own logo bitmap is used when it has one; otherwise a bundled drawable
        // is shown.
        if (this.nativeData.getAdLogo() != null) {
            logo.setImageBitmap(this.nativeData.getAdLogo());
        } else {
            logo.setImageResource(R.drawable.bg_guanggao_vigame);
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DipUtils.dip2px(this.context, 30), DipUtils.dip2px(this.context, 15));
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.bottomMargin = DipUtils.dip2px(this.context, 5);
        lp.rightMargin = DipUtils.dip2px(this.context, 2);
        logo.setId(R.id.img_logo);
        container.addView(logo, lp);


        // The source label is added only when the NativeData supplies a non-empty source text.
        if(!TextUtils.isEmpty(this.nativeData.getAdSource())){
            TextView adSource = new TextView(this.context);
            adSource.setId(R.id.tv_source);
            adSource.setBackgroundColor(Color.parseColor("#80000000"));
            adSource.setText(this.nativeData.getAdSource());
            adSource.setPadding(DipUtils.dip2px(this.context, 5), 0, DipUtils.dip2px(this.context, 5), 0);
            adSource.setGravity(Gravity.CENTER);
            adSource.setTextColor(Color.WHITE);
            adSource.setTextSize(10f);
            adSource.setText(this.nativeData.getAdSource());
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp2.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            lp2.bottomMargin = DipUtils.dip2px(this.context, 5);
            lp2.rightMargin = DipUtils.dip2px(this.context, 37);
            container.addView(adSource, lp2);
        }

    }

    /**
     * 设置模板广告类型15的顶部view内容，增大图片的高度
     *
     * @param mediaViewContainer 媒体包装容器
     */
    private void setDialog15TopLayoutParams(RatioFrameLayout mediaViewContainer) {

        // The cast requires the media container's parent in the inflated layout to be a
        // RelativeLayout; otherwise it throws ClassCastException. The top margin grows by 44 dp on
        // top of its current value.
        RelativeLayout.LayoutParams mediaViewContainerLayoutParams = (RelativeLayout.LayoutParams) mediaViewContainer.getLayoutParams();
        mediaViewContainerLayoutParams.topMargin = DipUtils.dip2px(context, 44) + mediaViewContainerLayoutParams.topMargin;
        mediaViewContainer.setLayoutParams(mediaViewContainerLayoutParams);

        RelativeLayout top_layout = contentView.findViewById(R.id.top_layout);
        // Both top_layout and bottom_layout must sit in a LinearLayout; top_layout shrinks to its
        // content with weight 0 so bottom_layout can fill the remaining height.
        LinearLayout.LayoutParams top_layout_LayoutParams = (LinearLayout.LayoutParams) top_layout.getLayoutParams();
        top_layout_LayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        top_layout_LayoutParams.weight = 0;
        top_layout.setLayoutParams(top_layout_LayoutParams);

        RelativeLayout bottom_layout = contentView.findViewById(R.id.bottom_layout);
        LinearLayout.LayoutParams bottom_layout_LayoutParams = (LinearLayout.LayoutParams) bottom_layout.getLayoutParams();
        bottom_layout_LayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        bottom_layout.setLayoutParams(bottom_layout_LayoutParams);

    }

    /**
     * 获取关闭按钮的展示延时
     */
    private int getDelay(ADParam param) {
        // A negative value becomes 1000 ms, 0 shows the close button at once, and a positive value
        // such as 3000 delays it by 3000 ms.
        int delay = param.getIntValue("xdelay");
        if (delay < 0) {
            delay = 1000;
        }
        return delay;
    }

    /**
     * Called by closeAD whenever a listener was supplied, whether or not showAd has run.
     */
    public interface OnCloseListener {

        void onClose();
    }
}
