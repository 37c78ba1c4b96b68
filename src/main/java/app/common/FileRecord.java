/*
 * Holds one transfer-history entry as public fields set by the constructor: the file's path, when
 * it was recorded, the peer device, and whether it was sent or received.
 */
package app.common;

/**
 * One entry of the transfer history.
 */
public class FileRecord {

    public String path;
    public long recordTime;
    /** The device the file went to or came from. */
    public String peerName;
    /** HistoryManager.TYPE_SENT or TYPE_RECEIVED. */
    public int transferType;

    public FileRecord(String path, long recordTime, String peerName, int transferType) {
        this.path = path;
        this.recordTime = recordTime;
        this.peerName = peerName;
        this.transferType = transferType;
    }
}
