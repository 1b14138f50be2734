package com.brilavan.ad.common;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * Holds the game's Activity and the named full-screen layers that ads are shown in over its
 * content.
 */
public class SDKManager {

    /**
     * Made on the first getInstance(), without any locking.
     */
    public static SDKManager instance;
    public Activity activity;
    public HashMap<String, FrameLayout> layouts = new HashMap<>();

    public static SDKManager getInstance() {
        if (null == instance) {
            instance = new SDKManager();
        }
        return instance;
    }

    /**
     * The game hands over its Activity; the layers of an earlier one are dropped.
     */
    public void init(Activity activity) {
        this.activity = activity;
        // The old layers stay attached to the old Activity's views. Clearing the map makes
        // getLayout build fresh layers over the new content.
        layouts.clear();
    }

    public Application getApplication() {
        // Returns null before init.
        return activity == null ? null : activity.getApplication();
    }

    public Activity getCurrentActivity() {
        return activity;
    }

    /**
     * The layer of that name over the current activity's content, made on first use.
     */
    public FrameLayout getLayout(String name) {
        // A layer is made lazily, and init has to come first, because the layer is built from
        // activity. Each new layer is added last to the content, so it draws over the game and
        // over any layers made earlier.
        FrameLayout layout = layouts.get(name);
        if (layout == null) {
            layout = new FrameLayout(activity);
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            layouts.put(name, layout);
        }
        return layout;
    }
}
