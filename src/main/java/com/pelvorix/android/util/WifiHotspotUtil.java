/*
 * Reaches WifiManager's hotspot methods by reflection through one helper, which looks a method up
 * by name and argument count and invokes it on the system Wi-Fi service. The boolean queries treat
 * anything but Boolean.TRUE as false, including a null from a failed or missing call.
 */
package com.pelvorix.android.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.pelvorix.android.pop.FexApplication;

import java.lang.reflect.Method;

/**
 * The Wi-Fi hotspot of this device, through WifiManager's hotspot calls. The platform keeps them
 * from ordinary apps on newer versions; a call it does not offer does nothing and answers
 * false or null.
 */
public class WifiHotspotUtil {

    private static final String TAG = "WifiHotspotUtil";

    public static boolean isHotspotEnabled() {
        return Boolean.TRUE.equals(call("isWifiApEnabled"));
    }

    public static WifiConfiguration getHotspotConfiguration() {
        return (WifiConfiguration) call("getWifiApConfiguration");
    }

    public static void setHotspotConfiguration(WifiConfiguration config) {
        call("setWifiApConfiguration", config);
    }

    public static void disableHotspot() {
        setWifiApEnabled(null, false);
    }

    /** Turns the hotspot on with the configuration, or off. */
    public static boolean setWifiApEnabled(WifiConfiguration config, boolean enabled) {
        return Boolean.TRUE.equals(call("setWifiApEnabled", config, enabled));
    }

    private static Object call(String name, Object... args) {
        WifiManager manager = (WifiManager) FexApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // getMethods lists only public methods, and the first whose name and parameter count match
        // is invoked. Argument types are not compared, so arguments that do not fit make invoke
        // throw, and the exception is caught below.
        for (Method method : WifiManager.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                try {
                    return method.invoke(manager, args);
                } catch (Exception e) {
                    Log.w(TAG, name + " failed", e);
                    return null;
                }
            }
        }
        return null;
    }
}
