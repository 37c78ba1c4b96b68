/*
 * Plain data for an archive job. Callers fill the public fields directly, and nothing here checks
 * them.
 */
package com.pelvorix.android.pop.app.compress;

import java.util.List;

/**
 * An archive job: extract (the only kind there is) the files, or all when none are named, of
 * archivePath into outputPath.
 */
public class CompressOptions {
    public String archivePath;
    public String charset;
    public List<String> files;
    public boolean extract;
    public String outputPath;
    public int pathType;
    public String password;
}
