package com.elbelor.sdk.system;

import android.content.Context;
import android.content.pm.PackageManager;

import com.elbelor.sdk.ElbeLor;

public final class AppInfo {

    /**
     * The app's version name, or null when the package manager doesn't know it.
     */
    public static String getApplicationVersion() {
        final Context context = ElbeLor.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
