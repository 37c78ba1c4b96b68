/*
 * One checkable row of the log filter: a category number, an APK source key, a display name and
 * its checked state.
 */
package com.pelvorix.android.pop.app.log;

/**
 * One choice of the log's filters: a file category (type) or the source of APKs (key).
 */
public class LogChooseFileTypeItem {
    public final int type;
    public final String key;
    public final String name;
    public boolean checked;

    public LogChooseFileTypeItem(int type, String key, String name) {
        this.type = type;
        this.key = key;
        this.name = name;
    }
}
