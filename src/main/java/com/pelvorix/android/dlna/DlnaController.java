/*
 * Casts a local file to a DLNA player on a worker thread. The file is first published on
 * MediaServer at the address this phone uses toward the player. The player is then sent the file's
 * URL with its DIDL-Lite metadata, followed by Play. The device's active, connected and
 * current-path state is updated, listeners are notified, and the callback runs on the main thread.
 */
package com.pelvorix.android.dlna;

import android.text.TextUtils;

import com.pelvorix.android.util.DeviceChecks;
import com.pelvorix.android.util.TaskScheduler;
import com.pelvorix.dlna.core.DlnaCore;
import com.pelvorix.fs.FileEntry;

import java.io.File;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;

import app.common.DlnaDevice;
import app.common.DlnaUtils;
import app.common.PlayCallback;
import app.common.PlayTarget;

/**
 * Casts a local file: serves it on the app's media server and has the player load and play its
 * URL (AVTransport SetAVTransportURI, then Play).
 */
public class DlnaController {

    private static final DlnaController instance = new DlnaController();
    /**
     * One server shared by every cast from this controller.
     */
    private final MediaServer server = new MediaServer();

    public static DlnaController getInstance() {
        return instance;
    }

    public void playTo(DlnaDevice device, FileEntry entry, PlayCallback callback) {
        // The play target is derived from the file name.
        playTo(device, entry, PlayTarget.of(entry.getName()), callback);
    }

    public void playTo(final DlnaDevice device, final FileEntry entry, final PlayTarget target, final PlayCallback callback) {
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                boolean played = false;
                try {
                    String url = server.publish(new File(entry.getAbsolutePath()),
                            localAddress(new URL(device.getControlUrl()).getHost()));
                    DlnaCore core = DlnaCore.getInstance();
                    // Both the URL and the metadata are XML-escaped because they are placed inside
                    // the SOAP arguments. The metadata is escaped as a whole after its own title
                    // and URL were escaped inside it.
                    played = core.invoke(device, "SetAVTransportURI", "<CurrentURI>" + TextUtils.htmlEncode(url)
                            + "</CurrentURI><CurrentURIMetaData>" + TextUtils.htmlEncode(metadata(entry, target, url))
                            + "</CurrentURIMetaData>")
                            && core.invoke(device, "Play", "<Speed>1</Speed>");
                    // Any answer at all, even a failed action, means the player is still
                    // reachable.
                    device.setActive(true);
                } catch (IOException e) {
                    // The player has left the network.
                    device.setActive(false);
                    device.setConnected(false);
                    device.setCurrentPath(null);
                }
                if (played) {
                    device.setConnected(true);
                    device.setCurrentPath(entry.getPath());
                }
                // Listeners are notified whatever happened, after the device state is settled.
                DlnaCore.getInstance().notifyChanged(device);
                // A final copy of the result, so the main-thread callback can read it.
                final boolean success = played;
                DeviceChecks.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        });
    }

    /** The DIDL-Lite item that tells the player the title and kind of the file. */
    private static String metadata(FileEntry entry, PlayTarget target, String url) {
        return "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"0\" parentID=\"-1\" restricted=\"1\"><dc:title>" + TextUtils.htmlEncode(entry.getName())
                + "</dc:title><upnp:class>" + (target == null ? "object.item" : target.upnpClass) + "</upnp:class>"
                + "<res protocolInfo=\"http-get:*:" + DlnaUtils.getMimeType(entry.getName()) + ":*\">"
                + TextUtils.htmlEncode(url) + "</res></item></DIDL-Lite>";
    }

    /** This phone's address on the way to a host (a UDP connect sends nothing). */
    private static InetAddress localAddress(String host) throws IOException {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.connect(InetAddress.getByName(host), 9);
            return socket.getLocalAddress();
        }
    }
}
