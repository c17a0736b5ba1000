package com.jaltemex.easyvpntwo.installedApp;

import android.graphics.drawable.Drawable;

/**
 * One launchable app in the apps protection list; checked apps go through the VPN.
 */
public class AppInfo {
    final String packageName;
    final CharSequence label;
    final Drawable icon;
    boolean checked;

    AppInfo(String packageName, CharSequence label, Drawable icon, boolean checked) {
        this.packageName = packageName;
        this.label = label;
        this.icon = icon;
        this.checked = checked;
    }
}
