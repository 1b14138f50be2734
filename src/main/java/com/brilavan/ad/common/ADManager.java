package com.brilavan.ad.common;

import android.widget.FrameLayout;

public class ADManager {

    public static ADManager instance;

    /**
     * Made on the first call, without any locking.
     */
    public static ADManager getInstance() {
        if (null == instance) {
            instance = new ADManager();
        }
        return instance;
    }

    /**
     * Takes down what is shown at that position: its layer is emptied.
     */
    public void closeAD(String positionName) {
        // The map is read directly instead of through getLayout, so closing a position that never
        // showed anything does not create a layer for it.
        FrameLayout layout = SDKManager.getInstance().layouts.get(positionName);
        if (layout != null) {
            layout.removeAllViews();
        }
    }
}
