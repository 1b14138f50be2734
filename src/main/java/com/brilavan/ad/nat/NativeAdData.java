/*
 * Adds what an adapter needs beside the displayed NativeData fields: a Context, the network's
 * untyped ad object and a render type. The constructor sets only context and adParam, and every
 * other field stays null until its setter runs. Each setter stores its value without checks, and
 * setTittle writes the inherited title.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.brilavan.ad.common.ADParam;

/**
 * A native ad loaded by a network adapter: the NativeData the views show, with the network's own
 * ad object kept in data.
 */
public class NativeAdData extends NativeData {
    public Context context;
    public Object data;
    public String renderType;

    public NativeAdData(Context context, ADParam adParam) {
        this.context = context;
        this.adParam = adParam;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void setTittle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIconBitmapUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setAdLogo(Bitmap adLogo) {
        this.adLogo = adLogo;
    }

    public void setBigBitmap(Bitmap bigBitmap) {
        this.bigBitmap = bigBitmap;
    }

    public void setMediaView(View mediaView) {
        this.mediaView = mediaView;
    }

    public void setRenderType(String renderType) {
        this.renderType = renderType;
    }
}
