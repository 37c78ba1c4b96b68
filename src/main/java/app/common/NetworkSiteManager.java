package app.common;

import android.content.Context;

import com.pelvorix.fs.FileEntry;
import com.pelvorix.fs.FileType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The network sites the user keeps (name to address); net:// lists them all.
 */
public class NetworkSiteManager {

    public static List<FileEntry> listEntries(Context context, String uri) {
        List<FileEntry> sites = new ArrayList<>();
        // Any other URI, null included, gets an empty list.
        if ("net://".equals(uri)) {
            Map<String, ?> saved = context.getSharedPreferences("network_sites", Context.MODE_PRIVATE).getAll();
            for (Map.Entry<String, ?> site : saved.entrySet()) {
                // The stored value's string form comes first and the key second; the entries
                // follow the map's order, which the Map interface does not fix.
                sites.add(new FileEntry(String.valueOf(site.getValue()), site.getKey(), FileType.DIRECTORY));
            }
        }
        return sites;
    }
}
