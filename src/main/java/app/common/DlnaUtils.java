/*
 * Static helpers for the casting code: they read the phone's Wi-Fi name, read the SSDP search
 * target from stored settings, and find a file's MIME type from its extension.
 */
package app.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.webkit.MimeTypeMap;

import com.pelvorix.android.pop.FexApplication;

import java.net.InetSocketAddress;
import java.util.Locale;

public class DlnaUtils {

    /** Where SSDP searches go unless the "search_address" setting names another host:port. */
    public static final String DEFAULT_SEARCH_ADDRESS = "239.255.255.250:1900";

    /** The name of the Wi-Fi the phone is on, without its quotes; "" when it is not known. */
    public static String getWifiName() {
        WifiManager wifi = (WifiManager) FexApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // The system reports the SSID in double quotes, so "Home" with quotes becomes Home; the
        // unknown-SSID marker, a missing manager and a missing connection all give "".
        return ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid) ? "" : ssid.replace("\"", "");
    }

    /** The address of the SSDP search, from the "search_address" setting of the "dlna" settings. */
    public static InetSocketAddress getSearchAddress() {
        String address = FexApplication.getInstance().getSharedPreferences("dlna", Context.MODE_PRIVATE)
                .getString("search_address", DEFAULT_SEARCH_ADDRESS);
        // Splits at the last colon, so host:8080 gives host and port 8080; a stored value with no
        // colon, or with a non-numeric port, throws.
        int colon = address.lastIndexOf(':');
        return new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
    }

    /** The MIME type of a file name, or "" when unknown. */
    public static String getMimeType(String name) {
        // With no dot, lastIndexOf gives -1, so the whole name is taken as the extension;
        // "Clip.MP4" looks up mp4.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime == null ? "" : mime;
    }
}
