/*
 * Before FrameLayout measures, both measure specs are rewritten to EXACTLY sizes tied by ratio, so
 * the frame and its children get the adjusted size.
 */
package com.brilavan.ad.nat;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Keeps width/height at its ratio when the ratio is above 0: in portrait the height follows the
 * width, in landscape the width follows the height.
 */
public class RatioFrameLayout extends FrameLayout {
    public float ratio;
    public int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public float getRatio() {
        return ratio;
    }

    public void setScreenOrientation(int screenOrientation) {
        // This setter does not call requestLayout, so a new orientation takes effect only at the
        // next measure pass.
        this.screenOrientation = screenOrientation;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // ratio defaults to 0, so until setRatio gives a positive value this measures as a plain
        // FrameLayout.
        if (ratio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Only SCREEN_ORIENTATION_LANDSCAPE takes this branch. With ratio 2, a portrait width
            // of 1080 gives height 540, and a landscape height of 720 gives width 1440.
            if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                width = (int) (height * ratio);
            } else {
                height = (int) (width / ratio);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
