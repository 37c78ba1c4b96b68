/*
 * UPnP control point for media renderers. describe downloads and parses a device description off
 * the main thread, picks out the AVTransport control URL, and keeps one DlnaDevice per UDN in a
 * map guarded by this object's lock. invoke posts SOAP actions to that control URL. describe and
 * notifyChanged both update the current device and post listener callbacks to the main thread,
 * where first sightings go to onDeviceAdded and everything else goes to onDeviceChanged.
 */
package com.pelvorix.dlna.core;

import android.util.Xml;

import com.pelvorix.android.util.DeviceChecks;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.common.DlnaDevice;
import app.common.DlnaListener;

/**
 * The UPnP control point: reads the description of a player found by SSDP, keeps the players
 * by UDN, calls their AVTransport service and tells listeners what changed.
 */
public class DlnaCore {

    public static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final int TIMEOUT = 5000;
    /**
     * One shared instance, so every caller sees the same device map and listeners.
     */
    private static final DlnaCore instance = new DlnaCore();

    /**
     * Copy-on-write, so listeners can be added or removed from any thread while the main thread
     * iterates over them in notify.
     */
    private final List<DlnaListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Keyed by UDN and read or written only under synchronized(this), as in getDevice and
     * describe.
     */
    private final Map<String, DlnaDevice> devices = new HashMap<>();
    /**
     * Volatile so the main thread sees a device set by a background describe without taking the
     * lock.
     */
    private volatile DlnaDevice current;

    public static DlnaCore getInstance() {
        return instance;
    }

    public void addListener(DlnaListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DlnaListener listener) {
        listeners.remove(listener);
    }

    public synchronized DlnaDevice getDevice(String udn) {
        return devices.get(udn);
    }

    /** The player last found or cast to, or null. */
    public DlnaDevice getCurrentDevice() {
        return current;
    }

    /**
     * Fetches a device description and returns its player, the known one when its UDN is known;
     * null when it has no AVTransport service. Runs off the main thread.
     */
    public DlnaDevice describe(String location) throws IOException {
        // base starts as the description's own URL, so relative control URLs resolve against it
        // unless the document gives a URLBase.
        String name = null, udn = null, control = null, type = "", base = location, text = "";
        HttpURLConnection connection = open(location);
        try (InputStream in = connection.getInputStream()) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    // Text is cleared at each start tag so that an element's end tag sees only its
                    // own text.
                    text = "";
                } else if (event == XmlPullParser.TEXT) {
                    text = parser.getText().trim();
                } else if (event == XmlPullParser.END_TAG) {
                    String tag = parser.getName();
                    // Only the first friendlyName and UDN are kept, which are those of the root
                    // device before any embedded devices.
                    if (name == null && "friendlyName".equals(tag)) {
                        name = text;
                    } else if (udn == null && "UDN".equals(tag)) {
                        udn = text;
                    } else if ("URLBase".equals(tag)) {
                        base = text;
                    } else if ("serviceType".equals(tag)) {
                        type = text;
                    } else if ("controlURL".equals(tag) && type.contains(":service:AVTransport:")) {
                        control = text;
                    }
                }
            }
        } catch (XmlPullParserException e) {
            // Parse errors are wrapped so callers handle one exception type for both network and
            // format failures.
            throw new IOException(e);
        }
        // A device with no UDN or no AVTransport control URL cannot be tracked or controlled, so
        // the method returns null and keeps nothing.
        if (udn == null || control == null) {
            return null;
        }
        DlnaDevice device;
        boolean added;
        // Lookup and insert happen under one lock, so two concurrent descriptions of the same UDN
        // create one device. A known device keeps its first name and control URL.
        synchronized (this) {
            device = devices.get(udn);
            added = device == null;
            if (added) {
                // A relative controlURL such as /av/control keeps the scheme, host and port of
                // base and replaces the path. The name falls back to the UDN.
                device = new DlnaDevice(udn, name == null ? udn : name, new URL(new URL(base), control).toString());
                devices.put(udn, device);
            }
        }
        // Marked active and made current even when already known, and listeners hear added only
        // the first time.
        device.setActive(true);
        current = device;
        notify(device, added);
        return device;
    }

    /**
     * Calls an AVTransport action of instance 0; args are its other arguments as XML. Returns
     * whether the player accepted it; an IOException means it could not be reached.
     */
    public boolean invoke(DlnaDevice device, String action, String args) throws IOException {
        // args go in verbatim after InstanceID, so they must already be well-formed, escaped XML.
        // For example, action Play with args <Speed>1</Speed> builds a Play element with both
        // arguments.
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                + "<u:" + action + " xmlns:u=\"" + AV_TRANSPORT + "\"><InstanceID>0</InstanceID>" + args
                + "</u:" + action + "></s:Body></s:Envelope>";
        HttpURLConnection connection = open(device.getControlUrl());
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
        // The SOAPACTION header is the quoted service type, a hash and the action name, for
        // example "...AVTransport:1#Play".
        connection.setRequestProperty("SOAPACTION", "\"" + AV_TRANSPORT + "#" + action + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // getResponseCode throws an IOException when the player cannot be reached. Any status
        // other than 200, such as the 500 a SOAP fault comes with, returns false.
        int code = connection.getResponseCode();
        connection.disconnect();
        return code == HttpURLConnection.HTTP_OK;
    }

    /** Tells the listeners, on the main thread, that a player changed. */
    public void notifyChanged(DlnaDevice device) {
        current = device;
        notify(device, false);
    }

    /**
     * Posted to the main thread, so callers on any thread can notify, and listeners may touch
     * views.
     */
    private void notify(final DlnaDevice device, final boolean added) {
        DeviceChecks.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (DlnaListener listener : listeners) {
                    if (added) {
                        listener.onDeviceAdded(device);
                    } else {
                        listener.onDeviceChanged(device);
                    }
                }
            }
        });
    }

    /**
     * Connect and read each time out after 5 seconds, so a silent player turns into an IOException
     * instead of a hang.
     */
    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }
}
