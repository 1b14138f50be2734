package com.brilavan.core.common.ui;

import android.view.View;
import android.view.ViewGroup;

public class UIConmentUtil {

    /**
     * Takes the view out of its parent; a null or parentless view is left as it is.
     */
    public static void removeView(View view) {
        // A parent that is not a ViewGroup also leaves the view where it is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
