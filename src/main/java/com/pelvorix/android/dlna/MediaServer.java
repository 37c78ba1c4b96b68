/*
 * Minimal HTTP server for casting. publish binds a server socket on the address the player reaches
 * and starts an accept loop that hands each connection to serve on a worker. It then registers the
 * file under a new path and returns its URL. serve answers one request per connection, sending the
 * whole file or a single byte range, and answers unknown paths with 404.
 */
package com.pelvorix.android.dlna;

import android.net.Uri;

import com.pelvorix.android.util.TaskScheduler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.common.DlnaUtils;

/**
 * The app's small HTTP server: it serves each file sent to a player under its own path, whole or
 * by byte range, so that the player can fetch it.
 */
class MediaServer {

    /**
     * Shared by publish and every serving thread; entries are never removed here, so a URL stays
     * valid after the server moves to another address.
     */
    private final Map<String, File> files = new ConcurrentHashMap<>();
    private ServerSocket server;

    /** Serves a file on the address that the player reaches this phone by; returns its URL. */
    synchronized String publish(File file, InetAddress local) throws IOException {
        // The socket is rebound only when the address changes; closing the old one makes its
        // accept throw and ends that loop.
        if (server == null || !local.equals(server.getInetAddress())) {
            if (server != null) {
                server.close();
            }
            // Port 0 lets the system pick a free port; the port actually bound is read back for
            // the URL.
            server = new ServerSocket(0, 8, local);
            // The loop keeps its own socket, so a later rebind that replaces server does not
            // change which socket it accepts on.
            final ServerSocket listening = server;
            TaskScheduler.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            final Socket socket = listening.accept();
                            TaskScheduler.execute(new Runnable() {
                                @Override
                                public void run() {
                                    serve(socket);
                                }
                            });
                        }
                    } catch (IOException e) {
                        // Closed for another address.
                    }
                }
            });
        }
        // The number is the count of files before this one, and publish is synchronized, so each
        // path is new. The first file "a b.mp4", for example, gets /media/0/a%20b.mp4.
        String path = "/media/" + files.size() + "/" + Uri.encode(file.getName());
        files.put(path, file);
        String host = local.getHostAddress();
        // An IPv6 address is put in brackets so its colons are not read as the port separator.
        return "http://" + (local instanceof Inet6Address ? "[" + host + "]" : host) + ":" + server.getLocalPort() + path;
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            // The request line is split into method, path and version, for example GET,
            // /media/0/a%20b.mp4, HTTP/1.1.
            String[] request = in.readLine().split(" ");
            String range = null;
            // Headers are read up to the blank line; of them, only Range is kept, as the text
            // after '=', for example "100-199".
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase(Locale.ROOT).startsWith("range:")) {
                    range = line.substring(line.indexOf('=') + 1).trim();
                }
            }
            OutputStream out = s.getOutputStream();
            // The path is looked up exactly as sent; since publish stored it encoded, the encoded
            // form from the URL matches.
            File file = files.get(request[1]);
            if (file == null || !file.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
                return;
            }
            long length = file.length();
            long start = 0;
            long end = length - 1;
            if (range != null) {
                // The -1 limit keeps an empty last part, so "100-" gives "100" and "".
                String[] bounds = range.split("-", -1);
                if (bounds[0].isEmpty()) {
                    // A suffix range counts from the end: for a 1000-byte file, "-300" gives start
                    // 700 and end 999.
                    start = Math.max(0, length - Long.parseLong(bounds[1]));
                } else {
                    start = Long.parseLong(bounds[0]);
                    // An open end runs to the last byte, and a given end is capped at it: "100-"
                    // gives 100 to 999, and "900-2000" gives 900 to 999.
                    end = bounds[1].isEmpty() ? end : Math.min(end, Long.parseLong(bounds[1]));
                }
            }
            String head = (range == null ? "HTTP/1.1 200 OK"
                    : "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + start + "-" + end + "/" + length)
                    + "\r\nContent-Type: " + DlnaUtils.getMimeType(file.getName())
                    + "\r\nContent-Length: " + Math.max(0, end - start + 1)
                    + "\r\nAccept-Ranges: bytes\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes("UTF-8"));
            // A HEAD request gets the same headers and no body.
            if ("GET".equals(request[0])) {
                try (RandomAccessFile data = new RandomAccessFile(file, "r")) {
                    data.seek(start);
                    byte[] buffer = new byte[64 * 1024];
                    for (long left = end - start + 1; left > 0; ) {
                        // Reads at most 64 KB per pass, and never past the range's end.
                        int n = data.read(buffer, 0, (int) Math.min(buffer.length, left));
                        // Stops early if the file ends before the range does.
                        if (n < 0) {
                            break;
                        }
                        out.write(buffer, 0, n);
                        left -= n;
                    }
                }
            }
            // Headers and body are flushed before the socket closes, and Connection: close tells
            // the player that every request needs a new connection.
            out.flush();
        } catch (IOException | RuntimeException e) {
            // The player went away or sent a request this server does not read.
        }
    }
}
