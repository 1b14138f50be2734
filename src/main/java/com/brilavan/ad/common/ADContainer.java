package com.brilavan.ad.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Where the caller wants an ad shown: its Activity, and the SDK layer named by the ad type.
 */
public class ADContainer {

    public Activity activity;

    public ADContainer(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The layer comes from SDKManager's Activity, not from this container's. Views added to the
     * same type stack, and the last one added draws on top.
     */
    public void addADView(View view, String type) {
        SDKManager.getInstance().getLayout(type).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
