package com.brilavan.core.common.ui;

import android.content.Context;

public class DipUtils {

    /**
     * dp to px by the display density, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values: 15 dp at density 1.5 is 22.5, which
        // becomes 23 px.
        return (int) (dpValue * scale + 0.5f);
    }
}
