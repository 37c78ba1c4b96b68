/*
 * Sorts media for casting by MIME type and carries the UPnP class string that goes into the item's
 * metadata.
 */
package app.common;

/**
 * The kind of media sent to a player, with its UPnP class for the DIDL-Lite metadata.
 */
public enum PlayTarget {
    VIDEO("object.item.videoItem"),
    AUDIO("object.item.audioItem.musicTrack"),
    IMAGE("object.item.imageItem.photo");

    public final String upnpClass;

    PlayTarget(String upnpClass) {
        this.upnpClass = upnpClass;
    }

    /** The kind of a file by its name, or null when a player cannot show it. */
    public static PlayTarget of(String name) {
        // Only the top-level type counts, so "video/mp4" gives VIDEO, while a type such as
        // "text/plain" gives null.
        String mime = DlnaUtils.getMimeType(name);
        if (mime.startsWith("video/")) {
            return VIDEO;
        } else if (mime.startsWith("audio/")) {
            return AUDIO;
        } else if (mime.startsWith("image/")) {
            return IMAGE;
        }
        return null;
    }
}
