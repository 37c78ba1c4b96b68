/*
 * Wraps WifiHotspotUtil for switching the hotspot and reading its configuration. It also turns the
 * platform's hotspot-state broadcast into calls on one listener while registered.
 */
package app.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;

import com.pelvorix.android.util.WifiHotspotUtil;

/**
 * Turns this device's Wi-Fi hotspot on and off and tells its listener each state the hotspot goes
 * through (the platform's WIFI_AP_STATE values: 12 enabling, 13 enabled).
 */
public class HotspotManager {

    public interface HotspotListener {
        void onStateChanged(int state);
    }

    private static final String ACTION_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    private final Context context;
    private final BroadcastReceiver receiver;

    public HotspotManager(Context context, final HotspotListener listener) {
        this.context = context;
        // Made once so that register and unregister act on the same receiver; unregistering a
        // receiver that is not registered makes the platform throw.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra reports 0.
                listener.onStateChanged(intent.getIntExtra("wifi_state", 0));
            }
        };
    }

    /**
     * Listener calls arrive only between register and unregister.
     */
    public void register() {
        context.registerReceiver(receiver, new IntentFilter(ACTION_STATE_CHANGED));
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }

    public void stopHotspot() {
        WifiHotspotUtil.disableHotspot();
    }

    /**
     * true asks WifiHotspotUtil to switch the hotspot on with the given configuration.
     */
    public void enableHotspot(WifiConfiguration config) {
        WifiHotspotUtil.setWifiApEnabled(config, true);
    }

    public WifiConfiguration getApConfiguration() {
        return WifiHotspotUtil.getHotspotConfiguration();
    }
}
