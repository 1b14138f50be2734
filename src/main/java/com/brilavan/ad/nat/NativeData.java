/*
 * Holds one native ad's display fields for the native-ad views, which read them through getters
 * while subclasses such as NativeAdData fill them. Its one behaviour is registerView, which turns
 * taps on given views into click reports on the held ADParam.
 */
package com.brilavan.ad.nat;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.brilavan.ad.common.ADParam;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of one native ad, as the native-ad views read it.
 */
public class NativeData {
    public ADParam adParam;
    public String title;
    public String desc;
    public String iconUrl;
    /**
     * imageList starts as an empty list rather than null, so readers can iterate it at once.
     */
    public List<String> imageList = new ArrayList<>();
    public Bitmap bigBitmap;
    public View mediaView;
    public Bitmap adLogo;
    public String buttonText;
    public String adSource;
    public DownloadListener downloadListener;//kept for the network's download events

    public ADParam getADParam() {
        return adParam;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public Bitmap getBigBitmap() {
        return bigBitmap;
    }

    public View getMediaView() {
        return mediaView;
    }

    public Bitmap getAdLogo() {
        return adLogo;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * A tap on any of clickViews is reported as a click on the ad's ADParam.
     */
    public void registerView(ViewGroup root, List<View> clickViews, ViewGroup.LayoutParams layoutParams) {
        // Each view gets a fresh listener that replaces any it had, and an empty list registers
        // nothing. adParam is read when the tap happens, so it must be set by then.
        for (View view : clickViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adParam.onClicked();
                }
            });
        }
    }

    public interface DownloadListener {
        /**
         * These are callbacks for the ad's download events; here setDownloadListener only stores
         * the listener.
         */
        void downloadFailed(int resultCode, String message);

        void downloadActive(int progress);

        void downloadFinished();

        void appInstalled();
    }
}
