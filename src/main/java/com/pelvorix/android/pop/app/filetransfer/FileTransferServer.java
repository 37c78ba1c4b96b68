/*
 * Runs the receiving side. start opens a TCP server socket and a UDP socket on the same port and
 * hands each to its own worker loop; stop closes both, which ends the loops. One loop answers
 * search datagrams with the device name. The other serves one sender at a time: it writes the
 * files into the receive folder, records them in the history, confirms the count and posts a
 * notification. The sender gets no confirmation unless every file was written.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.text.TextUtils;
import android.util.Log;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.utils.FileOperationUtils;
import com.pelvorix.android.util.TaskScheduler;

import app.common.FileRecord;
import app.common.HistoryManager;
import app.common.NotificationHelper;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Takes files from senders on the local network, on the transfer port of the settings. A sender
 * looks for receivers with a SEARCH datagram to that UDP port, which is answered with this
 * device's name; then it sends its files over TCP to the same port:
 * <pre>
 * sender:   UTF sender name, int file count, per file: UTF path, long length, the bytes
 * receiver: int file count, once all are saved
 * </pre>
 * A path is "item" for a file sent alone, or "item/..." for a file in a folder sent. Each item is
 * saved in the receive folder under its name, made unique there, and goes into the history.
 */
public class FileTransferServer {

    /**
     * The exact text a search datagram must carry. The sender builds its datagram from this same
     * constant.
     */
    static final String SEARCH = "pelvorix-file-transfer-search";
    private static final String TAG = "FileTransferServer";

    private String deviceName;
    private DatagramSocket searchSocket;
    private ServerSocket fileSocket;

    public void start(String deviceName) {
        this.deviceName = deviceName;
        int port = AppSettings.getInstance().getTransferPort();
        try {
            // Both sockets use one port number, TCP for files and UDP for searches. If either
            // cannot bind, stop closes the one that did.
            fileSocket = new ServerSocket(port);
            searchSocket = new DatagramSocket(port);
        } catch (IOException e) {
            Log.w(TAG, "cannot listen on " + port, e);
            stop();
            return;
        }
        // The loops get these local sockets rather than the fields, so each loop keeps running on
        // the sockets it started with.
        final DatagramSocket search = searchSocket;
        final ServerSocket files = fileSocket;
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                answerSearches(search);
            }
        });
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                acceptFiles(files);
            }
        });
    }

    public void stop() {
        try {
            if (fileSocket != null) {
                fileSocket.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "close", e);
        }
        if (searchSocket != null) {
            searchSocket.close();
        }
    }

    private void answerSearches(DatagramSocket socket) {
        byte[] buffer = new byte[256];
        byte[] name = deviceName.getBytes(StandardCharsets.UTF_8);
        // When stop closes the socket, receive throws and this check then ends the loop.
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                // Any other datagram is ignored. A packet over 256 bytes is cut to the buffer, so
                // it never matches.
                if (SEARCH.equals(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8))) {
                    socket.send(new DatagramPacket(name, name.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                // Closed by stop(), or a datagram that could not be answered.
            }
        }
    }

    private void acceptFiles(ServerSocket server) {
        while (!server.isClosed()) {
            // Senders are served one after another, and a second sender waits until the first
            // connection closes.
            try (Socket socket = server.accept()) {
                receive(socket);
            } catch (IOException e) {
                Log.w(TAG, "receive", e);
            }
        }
    }

    private void receive(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        String peer = in.readUTF();
        int count = in.readInt();
        File dir = new File(AppSettings.getInstance().getTransferStoragePath());
        // The trailing separator makes the prefix test reject a sibling folder whose name merely
        // starts with the receive folder's name.
        String root = dir.getCanonicalPath() + File.separator;
        // Where each item sent is saved.
        Map<String, File> items = new LinkedHashMap<>();
        byte[] buffer = new byte[8192];
        for (int i = 0; i < count; i++) {
            String path = in.readUTF();
            long length = in.readLong();
            int slash = path.indexOf('/');
            // The item is the text before the first slash. For example, "pics/a/b.jpg" gives item
            // "pics" and the rest "a/b.jpg".
            String item = slash < 0 ? path : path.substring(0, slash);
            // The first file of an item picks its unique place in the folder. Later files of that
            // item reuse it, so a folder sent as one item stays together.
            if (!items.containsKey(item)) {
                items.put(item, FileOperationUtils.uniqueFile(dir, item));
            }
            File file = slash < 0 ? items.get(item) : new File(items.get(item), path.substring(slash + 1));
            // Canonical paths resolve ".." and links, so a path that leads outside the receive
            // folder aborts the whole transfer before anything is written to it.
            if (!file.getCanonicalPath().startsWith(root)) {
                throw new IOException("Path outside the receive folder: " + path);
            }
            // Creates the item's folder and any subfolders a nested path needs.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                while (length > 0) {
                    // Reads exactly the announced length, which leaves the stream at the next
                    // file's header.
                    int read = in.read(buffer, 0, (int) Math.min(buffer.length, length));
                    if (read < 0) {
                        throw new IOException("Sender stopped in " + path);
                    }
                    out.write(buffer, 0, read);
                    length -= read;
                }
            }
        }
        long now = System.currentTimeMillis();
        // Adds one history record per item, in the order the items arrived, all with the same
        // time.
        for (File item : items.values()) {
            HistoryManager.getInstance().addRecord(new FileRecord(item.getAbsolutePath(), now, peer,
                    HistoryManager.TYPE_RECEIVED));
        }
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        // Sent only after every file was written. The sender treats this count as its proof of
        // success.
        out.writeInt(count);
        out.flush();
        // The notification gives the number of items, not files, and lists the item names joined
        // by commas.
        NotificationHelper.showReceived(FexApplication.getInstance(), peer, items.size(),
                TextUtils.join(", ", items.keySet()));
    }
}
