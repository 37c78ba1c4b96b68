package app.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pelvorix.fs.FileEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps tab: the apps the user installed, each sent as its APK.
 */
public class ApkFileFragment extends FileSelectFragment {

    @Override
    protected FileListBaseAdapter createAdapter(UiHandler handler) {
        return new MusicAdapter(getActivity(), handler, "apps://") {
            @Override
            protected List<FileEntry> loadFiles(String path, boolean refresh) {
                // The path and refresh flag are ignored, so every load lists the apps again.
                return listApps(context);
            }
        };
    }

    private static List<FileEntry> listApps(Context context) {
        PackageManager manager = context.getPackageManager();
        List<FileEntry> apps = new ArrayList<>();
        for (ApplicationInfo info : manager.getInstalledApplications(0)) {
            // Skips system apps and apps with no APK path. Each entry points at the APK and takes
            // the app's label as its name.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && info.sourceDir != null) {
                apps.add(new ApkFileItem(info.sourceDir, info.loadLabel(manager).toString()));
            }
        }
        return apps;
    }
}
