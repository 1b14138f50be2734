package com.brilavan.core.kinetic.config;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The game's configuration; here, the app's own splash shown while a splash ad loads.
 */
public class ConfigVigame {

    public static ConfigVigame instance;

    public static ConfigVigame getInstance() {
        if (null == instance) {
            instance = new ConfigVigame();
        }
        return instance;
    }

    /**
     * A plain screen-filling view with the app's icon and label on it. The flag is taken from the
     * callers as given; this placeholder looks the same either way.
     */
    public View createSplashView(Activity activity, boolean flag) {
        // The icon and label come from the ApplicationInfo, so the placeholder needs no resources
        // of its own.
        PackageManager packageManager = activity.getPackageManager();
        ApplicationInfo applicationInfo = activity.getApplicationInfo();
        LinearLayout splashView = new LinearLayout(activity);
        splashView.setOrientation(LinearLayout.VERTICAL);
        splashView.setGravity(Gravity.CENTER);
        // The opaque white background hides the game underneath while the ad loads.
        splashView.setBackgroundColor(Color.WHITE);
        ImageView icon = new ImageView(activity);
        // loadIcon falls back to the system default icon when the app has none.
        icon.setImageDrawable(applicationInfo.loadIcon(packageManager));
        splashView.addView(icon);
        TextView label = new TextView(activity);
        // loadLabel uses nonLocalizedLabel when it is set. The tests change the label through that
        // field.
        label.setText(applicationInfo.loadLabel(packageManager));
        label.setTextColor(Color.DKGRAY);
        // setTextSize(float) takes sp, so the label follows the user's font scale.
        label.setTextSize(20);
        splashView.addView(label);
        return splashView;
    }
}
