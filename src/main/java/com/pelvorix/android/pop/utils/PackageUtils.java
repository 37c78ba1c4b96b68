package com.pelvorix.android.pop.utils;

import android.content.pm.PackageManager;

import com.pelvorix.android.pop.FexApplication;

public class PackageUtils {

    public static boolean isAppInstalled(String packageName) {
        try {
            FexApplication.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
