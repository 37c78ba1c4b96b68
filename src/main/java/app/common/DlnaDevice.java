/*
 * Holds one renderer's fixed identity and control address, plus state flags that other threads
 * update and read. The volatile fields make each flag change visible across threads without locks.
 * Identity in sets and maps rests on the UDN alone.
 */
package app.common;

/**
 * A media player (UPnP MediaRenderer) on the network: its name, its AVTransport control address
 * and what the app knows of its state. Devices are the same when their UDNs are.
 */
public class DlnaDevice {

    private final String udn;
    private final String name;
    private final String controlUrl;
    /**
     * Starts true, so a newly made device counts as reachable until it is told otherwise.
     */
    private volatile boolean active = true;
    private volatile boolean connected;
    private volatile String currentPath;

    public DlnaDevice(String udn, String name, String controlUrl) {
        this.udn = udn;
        this.name = name;
        this.controlUrl = controlUrl;
    }

    public String getUdn() {
        return udn;
    }

    public String getName() {
        return name;
    }

    public String getControlUrl() {
        return controlUrl;
    }

    /** It answered the last search or call. */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** The app has cast to it and it accepted. */
    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /** It plays a file the app sent. */
    public boolean isOn() {
        return currentPath != null;
    }

    /** The path of the file it plays, or null. */
    public String getCurrentPath() {
        return currentPath;
    }

    public void setCurrentPath(String path) {
        currentPath = path;
    }

    @Override
    public boolean equals(Object o) {
        // Compares only UDNs, so a device found again under another name or address equals the old
        // one; a null udn makes this and hashCode throw.
        return o instanceof DlnaDevice && udn.equals(((DlnaDevice) o).udn);
    }

    @Override
    public int hashCode() {
        return udn.hashCode();
    }
}
