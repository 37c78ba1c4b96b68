/*
 * Finds UPnP media renderers by an SSDP search. start reports the start, then a background task
 * sends one M-SEARCH and collects answers for three seconds. It posts each newly found device, and
 * finally the finish, to the main thread. Each answer's LOCATION is described by DlnaCore on that
 * same background thread, so a slow description delays the answers queued behind it. stop sets the
 * flag and closes the shared socket, which makes a blocked receive fail and ends the search early;
 * onDiscoveryFinished is still posted.
 */
package app.common;

import android.os.Handler;
import android.os.Looper;

import com.pelvorix.android.util.TaskScheduler;
import com.pelvorix.dlna.core.DlnaCore;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * An SSDP search for media players: one M-SEARCH to the search address (DlnaUtils), then the
 * answers of the next few seconds, each player described by DlnaCore. Callbacks come on the main
 * thread.
 */
public class DeviceDiscovery {

    private static final int SEARCH_TIME = 3000;
    private static final String RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";

    public interface DiscoveryListener {
        void onDeviceFound(DlnaDevice device);

        void onDiscoveryStarted();

        void onDiscoveryFinished();
    }

    private final DiscoveryListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;
    /**
     * volatile so that stop, called on another thread, sees the socket the search opened.
     */
    private volatile DatagramSocket socket;

    public DeviceDiscovery(DiscoveryListener listener) {
        this.listener = listener;
    }

    public void start() {
        listener.onDiscoveryStarted();
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                search();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDiscoveryFinished();
                    }
                });
            }
        });
    }

    /** Ends the search at once; no device is reported after it. */
    public void stop() {
        stopped = true;
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }

    private void search() {
        Set<String> locations = new HashSet<>();
        try (DatagramSocket s = new DatagramSocket()) {
            // Published before sending so that stop can close it and unblock receive.
            socket = s;
            InetSocketAddress address = DlnaUtils.getSearchAddress();
            // MX: 2 asks devices to answer within two seconds, inside the three-second window.
            byte[] request = ("M-SEARCH * HTTP/1.1\r\nHOST: " + address.getHostString() + ":" + address.getPort()
                    + "\r\nMAN: \"ssdp:discover\"\r\nMX: 2\r\nST: " + RENDERER + "\r\n\r\n").getBytes("UTF-8");
            s.send(new DatagramPacket(request, request.length, address));
            long end = System.currentTimeMillis() + SEARCH_TIME;
            byte[] buffer = new byte[2048];
            // left is recomputed every round, so each receive waits only until the deadline: 1200
            // ms in, the next receive waits at most 1800 ms.
            for (long left = SEARCH_TIME; !stopped && left > 0; left = end - System.currentTimeMillis()) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                s.setSoTimeout((int) left);
                // A timeout throws out of the loop and ends the search; a socket closed by stop
                // throws a SocketException, which is caught as an IOException.
                s.receive(packet);
                // Only the received length is decoded, because the reused buffer still holds bytes
                // from earlier, longer answers.
                String location = header(new String(buffer, 0, packet.getLength(), "UTF-8"), "LOCATION");
                // Set.add returns false for a location already seen, so a device that answers
                // several times is described once.
                if (location != null && locations.add(location)) {
                    report(location);
                }
            }
        } catch (SocketTimeoutException e) {
            // The search time is over.
        } catch (IOException e) {
            // Stopped, or no network.
        }
    }

    private void report(String location) {
        try {
            final DlnaDevice device = DlnaCore.getInstance().describe(location);
            // stopped is checked again after the description, which may be slow, so a stop during
            // it suppresses the report.
            if (device != null && !stopped) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeviceFound(device);
                    }
                });
            }
        } catch (IOException e) {
            // Its description cannot be read: not a usable player.
        }
    }

    /** A header of an SSDP answer, by name in any case. */
    private static String header(String message, String name) {
        for (String line : message.split("\r\n")) {
            int colon = line.indexOf(':');
            // colon > 0 skips lines without a name. The name is trimmed and uppercased, so
            // "Location:" and "LOCATION :" both match, while callers pass the name already in
            // uppercase.
            if (colon > 0 && line.substring(0, colon).trim().toUpperCase(Locale.ROOT).equals(name)) {
                // Everything after the first colon is the value, so an address containing its own
                // colons stays whole.
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }
}
