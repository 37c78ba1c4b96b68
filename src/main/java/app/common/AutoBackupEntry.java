/*
 * A plain mutable record in which path is the folder or file that the type refers to.
 */
package app.common;

/**
 * A row of AutoBackupStore. Types: 1 a picture folder, 2 a video folder, 4 a folder backed up
 * whole, 5 a file already backed up.
 */
public class AutoBackupEntry {
    public int type;
    public String path;
}
