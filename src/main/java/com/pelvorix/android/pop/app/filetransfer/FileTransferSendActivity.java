/*
 * Runs the sending side of a local file transfer. start() fills the static pendingPaths list and
 * opens the screen. When the screen opens, and on each press of the search button, a datagram goes
 * either to a configured host or to the Wi-Fi broadcast address. The answers fill two lists kept
 * in the same order: hosts, and the adapter of receiver names. Tapping a row sends a snapshot of
 * the pending files over TCP on a worker thread, with progress posted back to the UI. After a
 * confirmed send, those files leave the list and are recorded in the history.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.util.TaskScheduler;
import com.pelvorix.android.view.FileSendView;
import com.pelvorix.fs.FileEntry;

import app.common.ApkFileItem;
import app.common.BaseActivity;
import app.common.FileRecord;
import app.common.HistoryManager;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The send screen: it looks for receivers (FileTransferServer) on the local network and sends the
 * files waiting in pendingPaths to the one the user taps, with progress; what was sent goes into
 * the history. "Add files" picks more in TransferFileSelectActivity ("iscontinue").
 */
public class FileTransferSendActivity extends BaseActivity {

    /** The files to send: paths, or "path\nname" for an app's APK sent under its label. */
    public static final List<String> pendingPaths = new ArrayList<>();
    /**
     * Request code for the add-files picker. Only an OK result from it refreshes the count.
     */
    private static final int REQUEST_ADD_FILES = 1;
    /** The search waits for answers this many times, a fifth of a second each. */
    private static final int SEARCH_WAITS = 8;
    private static final String TAG = "FileTransferSend";

    /**
     * Receiver addresses, each at the same index as its name in receivers, so a tapped position
     * maps to its host.
     */
    private final List<String> hosts = new ArrayList<>();
    private ArrayAdapter<String> receivers;
    private TextView countView;
    private TextView statusView;
    private ProgressBar progressBar;
    /**
     * Set while a send runs and only touched on the UI thread, so a second tap during a send is
     * ignored.
     */
    private boolean sending;

    /** Opens the send screen with these files waiting, or none. */
    public static void start(Activity activity, List<FileEntry> files) {
        // The list is static, so clearing it first drops files left over from an earlier use of
        // the screen.
        pendingPaths.clear();
        if (files != null) {
            for (FileEntry file : files) {
                // An APK item is stored as path, newline, label plus ".apk". It is then sent under
                // that readable name instead of its file name on disk.
                pendingPaths.add(file instanceof ApkFileItem ? file.getAbsolutePath() + "\n" + file.getName() + ".apk"
                        : file.getAbsolutePath());
            }
        }
        activity.startActivity(new Intent(activity, FileTransferSendActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_transfer_send);
        setTitle(R.string.sender_send_page_title);
        AppSettings.getInstance().setTransferStarted(true);
        countView = findViewById(R.id.send_count);
        statusView = findViewById(R.id.send_status);
        progressBar = findViewById(R.id.send_progress);
        receivers = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.receiver_list);
        list.setAdapter(receivers);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                send(hosts.get(position), receivers.getItem(position));
            }
        });
        findViewById(R.id.btn_add_files).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(FileTransferSendActivity.this, TransferFileSelectActivity.class)
                        .putExtra("iscontinue", true), REQUEST_ADD_FILES);
            }
        });
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // Shows the count of what start() left waiting, then searches right away so the list fills
        // without a tap.
        updateCount();
        search();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the count as it was.
        if (requestCode == REQUEST_ADD_FILES && resultCode == RESULT_OK) {
            updateCount();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FileSendView.restoreWifiConfig();
    }

    private void updateCount() {
        countView.setText(getResources().getQuantityString(R.plurals.sender_files_waiting,
                pendingPaths.size(), pendingPaths.size()));
    }

    /** Asks the network for receivers and lists those that answer within the search time. */
    private void search() {
        statusView.setText(R.string.sender_searching);
        // Both lists are emptied together to keep their positions aligned. The worker's results
        // are also added to both together.
        hosts.clear();
        receivers.clear();
        // Host and port are read on the UI thread before the worker starts.
        final String host = getSearchHost();
        final int port = AppSettings.getInstance().getTransferPort();
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                final List<String> found = new ArrayList<>();
                final List<String> names = new ArrayList<>();
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.setBroadcast(true);
                    // Each receive waits 200 ms. With SEARCH_WAITS at 8, a quiet search lasts
                    // about 1.6 s. Each answer also uses up one wait, so at most eight receivers
                    // are listed.
                    socket.setSoTimeout(200);
                    byte[] search = FileTransferServer.SEARCH.getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(search, search.length, InetAddress.getByName(host), port));
                    // A receiver's name is limited to 256 bytes, because a longer datagram is cut
                    // to the buffer's size.
                    byte[] buffer = new byte[256];
                    for (int wait = 0; wait < SEARCH_WAITS; wait++) {
                        DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                        try {
                            socket.receive(answer);
                        } catch (SocketTimeoutException e) {
                            // A timeout only uses up one wait, and the loop goes on to the next.
                            continue;
                        }
                        String address = answer.getAddress().getHostAddress();
                        // When one address answers several times, only its first name is kept.
                        if (!found.contains(address)) {
                            found.add(address);
                            names.add(new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8));
                        }
                    }
                } catch (IOException e) {
                    // A socket error ends the search early, but whatever was found so far is still
                    // shown.
                    Log.w(TAG, "search", e);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The lists and adapter are changed on the UI thread only, which keeps the
                        // tap handler's positions consistent.
                        hosts.addAll(found);
                        receivers.addAll(names);
                        statusView.setText(found.isEmpty() ? R.string.sender_no_receiver : R.string.sender_pick_receiver);
                    }
                });
            }
        });
    }

    /** The search goes to the host of the settings, else to every device of the Wi-Fi network. */
    private String getSearchHost() {
        String host = AppSettings.getInstance().getTransferHost();
        if (!host.isEmpty()) {
            return host;
        }
        // Without a configured host, the broadcast address comes from the Wi-Fi DHCP data: the
        // address ANDed with the mask, ORed with the inverted mask. Missing DHCP data gives -1,
        // which has all bits set.
        DhcpInfo dhcp = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getDhcpInfo();
        // DhcpInfo holds the address bytes lowest first.
        int broadcast = dhcp == null ? -1 : (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        return (broadcast & 0xff) + "." + (broadcast >> 8 & 0xff) + "." + (broadcast >> 16 & 0xff) + "."
                + (broadcast >>> 24);
    }

    private void send(final String host, final String receiver) {
        // A tap during a send does nothing.
        if (sending) {
            return;
        }
        if (pendingPaths.isEmpty()) {
            statusView.setText(R.string.sender_no_files);
            return;
        }
        sending = true;
        // Takes a snapshot of the waiting paths, so files added while sending are not part of this
        // send.
        final List<String> paths = new ArrayList<>(pendingPaths);
        statusView.setText(getString(R.string.sender_sending, receiver));
        progressBar.setProgress(0);
        TaskScheduler.execute(new Runnable() {
            @Override
            public void run() {
                final boolean sent = sendFiles(host, paths, receiver);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the UI thread whatever the outcome, so the next tap can send
                        // again.
                        sending = false;
                        if (sent) {
                            // Only a confirmed send removes its paths. A failed send keeps them
                            // waiting for another try.
                            pendingPaths.removeAll(paths);
                            updateCount();
                        }
                        statusView.setText(sent ? getString(R.string.sender_sent, paths.size(), receiver)
                                : getString(R.string.sender_send_failed, receiver));
                    }
                });
            }
        });
    }

    /** Sends the items as FileTransferServer takes them; true when the receiver saved them all. */
    private boolean sendFiles(String host, List<String> paths, String receiver) {
        List<File> files = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<String> sources = new ArrayList<>();
        long total = 0;
        // Each entry splits at its first newline into the file on disk and the name to send it
        // under. A plain path uses the file's own name.
        for (String path : paths) {
            int newline = path.indexOf('\n');
            File item = new File(newline < 0 ? path : path.substring(0, newline));
            // The history records the top-level item, not each file collected under a folder.
            sources.add(item.getAbsolutePath());
            collect(item, newline < 0 ? item.getName() : path.substring(newline + 1), files, names);
        }
        // Totals the bytes for the percentage. Lengths are read again while sending, so a file
        // that shrinks in between ends in the short-read error below.
        for (File file : files) {
            total += file.length();
        }
        try (Socket socket = new Socket(host, AppSettings.getInstance().getTransferPort())) {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            // writeUTF carries a two-byte length, so a name over 65535 encoded bytes throws and
            // the send fails.
            out.writeUTF(AppSettings.getInstance().getTransferAccountName());
            out.writeInt(files.size());
            byte[] buffer = new byte[8192];
            long done = 0;
            for (int i = 0; i < files.size(); i++) {
                long length = files.get(i).length();
                out.writeUTF(names.get(i));
                out.writeLong(length);
                try (InputStream in = new FileInputStream(files.get(i))) {
                    while (length > 0) {
                        // Never reads past the announced length, so a file that grows meanwhile
                        // still sends exactly the length written above.
                        int read = in.read(buffer, 0, (int) Math.min(buffer.length, length));
                        if (read < 0) {
                            throw new IOException(files.get(i) + " got shorter");
                        }
                        out.write(buffer, 0, read);
                        length -= read;
                        done += read;
                        // The percentage is only computed after bytes were read, so total is above
                        // zero here. For example, 3 MB done of 12 MB gives 25.
                        showProgress((int) (done * 100 / total));
                    }
                }
            }
            out.flush();
            // The receiver answers with its file count only after saving everything. A different
            // number, or a stream that closes first, counts as a failure.
            if (new DataInputStream(socket.getInputStream()).readInt() != files.size()) {
                return false;
            }
        } catch (IOException e) {
            Log.w(TAG, "send to " + host, e);
            return false;
        }
        // All records of this send share one time stamp.
        long now = System.currentTimeMillis();
        for (String source : sources) {
            HistoryManager.getInstance().addRecord(new FileRecord(source, now, receiver, HistoryManager.TYPE_SENT));
        }
        return true;
    }

    /** The files of an item with their paths under the item's name; a folder's files go in too. */
    private static void collect(File file, String name, List<File> files, List<String> names) {
        // listFiles gives null for a plain file, which ends the recursion. An empty folder gives
        // an empty array and adds nothing.
        File[] children = file.listFiles();
        if (children == null) {
            files.add(file);
            names.add(name);
            return;
        }
        for (File child : children) {
            // Names nest with '/', so folder "pics" with child "a.jpg" is sent as "pics/a.jpg",
            // the form the receiver splits at its first slash.
            collect(child, name + "/" + child.getName(), files, names);
        }
    }

    private void showProgress(final int percent) {
        // Posts only when the whole percent changes, so a large file does not send one UI post per
        // buffer.
        if (percent != progressBar.getProgress()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(percent);
                }
            });
        }
    }
}
