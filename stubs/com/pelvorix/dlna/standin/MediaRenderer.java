/*
 * Stand-in for a DLNA player (a TV or speaker, a UPnP MediaRenderer) on the Wi-Fi: a host this
 * app cannot reach here. Started on 127.0.0.1, it answers SSDP M-SEARCH, serves its device
 * description and takes the AVTransport actions SetAVTransportURI (it keeps the URI) and Play (it
 * fetches that URI, as a player would). One made to refuse answers every action with a UPnP error.
 */
package com.pelvorix.dlna.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;

public class MediaRenderer {

    private static final String TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    private static final String CONTROL = "/AVTransport/control";

    private final String name;
    private final boolean refuse;
    private final String udn = "uuid:" + UUID.randomUUID();
    private DatagramSocket ssdp;
    private ServerSocket http;
    private volatile String uri;
    private volatile byte[] played;

    public MediaRenderer(String name, boolean refuse) {
        this.name = name;
        this.refuse = refuse;
    }

    /** Starts on 127.0.0.1 and returns its SSDP port (a free one when 0 is given). */
    public int start(int ssdpPort) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        ssdp = new DatagramSocket(new InetSocketAddress(loopback, ssdpPort));
        http = new ServerSocket(0, 8, loopback);
        run(new Runnable() {
            @Override
            public void run() {
                answerSearches();
            }
        });
        run(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = http.accept();
                        MediaRenderer.this.run(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                    }
                } catch (IOException e) {
                    // Stopped.
                }
            }
        });
        return ssdp.getLocalPort();
    }

    /** Leaves the network: no more answers, to searches or calls. */
    public void stop() throws IOException {
        ssdp.close();
        http.close();
    }

    public String getUdn() {
        return udn;
    }

    /** The URI last set with SetAVTransportURI. */
    public String getUri() {
        return uri;
    }

    /** What it fetched from that URI on Play, or null. */
    public byte[] getPlayed() {
        return played;
    }

    private void answerSearches() {
        byte[] buffer = new byte[2048];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(packet);
                String request = new String(buffer, 0, packet.getLength(), "UTF-8");
                if (request.startsWith("M-SEARCH") && (request.contains("ssdp:all") || request.contains(TYPE))) {
                    byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: http://127.0.0.1:"
                            + http.getLocalPort() + "/description.xml\r\nST: " + TYPE + "\r\nUSN: " + udn + "::" + TYPE
                            + "\r\n\r\n").getBytes("UTF-8");
                    ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            }
        } catch (IOException e) {
            // Stopped.
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            String[] request = readLine(in).split(" ");
            String action = "";
            int length = 0;
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("soapaction:")) {
                    action = line.substring(line.indexOf('#') + 1).replace("\"", "").trim();
                } else if (lower.startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            byte[] body = new byte[length];
            for (int read = 0, n = 0; read < length && n >= 0; read += n) {
                n = in.read(body, read, length - read);
            }
            OutputStream out = s.getOutputStream();
            if ("GET".equals(request[0]) && "/description.xml".equals(request[1])) {
                // The UPnP device description also requires specVersion, and for each service a
                // serviceId, SCPDURL and eventSubURL. This one gives only serviceType and
                // controlURL, so a control point finds no service description or event URL here.
                reply(out, 200, "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                        + "<deviceType>" + TYPE + "</deviceType><friendlyName>" + name + "</friendlyName><UDN>" + udn
                        + "</UDN><serviceList><service><serviceType>urn:schemas-upnp-org:service:AVTransport:1</serviceType>"
                        + "<controlURL>" + CONTROL + "</controlURL></service></serviceList></device></root>");
            } else if ("POST".equals(request[0]) && CONTROL.equals(request[1])) {
                boolean done = act(action, new String(body, "UTF-8"));
                reply(out, done ? 200 : 500, envelope(action, done));
            } else {
                reply(out, 404, "");
            }
        } catch (IOException | RuntimeException e) {
            // The caller went away.
        }
    }

    /** Carries out an AVTransport action; false when it is refused or fails. */
    private boolean act(String action, String body) {
        if (refuse) {
            return false;
        }
        if ("SetAVTransportURI".equals(action)) {
            int start = body.indexOf("<CurrentURI>") + 12;
            uri = body.substring(start, body.indexOf("</CurrentURI>")).replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
            return true;
        }
        // A real AVTransport Play takes InstanceID and Speed and starts playback. Here the
        // arguments are ignored, as SetAVTransportURI ignores everything but CurrentURI, and the
        // whole resource is read into memory before the answer goes back.
        if ("Play".equals(action) && uri != null) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                        data.write(buffer, 0, n);
                    }
                    played = data.toByteArray();
                    return true;
                }
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }

    private static String envelope(String action, boolean done) {
        String content = !done
                ? "<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>701</errorCode>"
                + "<errorDescription>Transition not available</errorDescription></UPnPError></detail></s:Fault>"
                : "<u:" + action + "Response xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"/>";
        return "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + content + "</s:Body></s:Envelope>";
    }

    private static void reply(OutputStream out, int code, String body) throws IOException {
        byte[] data = body.getBytes("UTF-8");
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Type: text/xml; charset=\"utf-8\""
                + "\r\nContent-Length: " + data.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.write(data);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private void run(Runnable task) {
        Thread thread = new Thread(task, "media-renderer");
        thread.setDaemon(true);
        thread.start();
    }
}
