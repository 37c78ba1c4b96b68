/*
 * show returns early unless at least one file came, file notices are on and the app may draw over
 * others. One bubble lives in a static field and is reused, with a fixed icon unless the first
 * record FileSearcher returns across all categories is an image. The count becomes its text, and
 * the bubble shows only if its own permission check passes. hide and isShowing act on that bubble.
 */
package com.pelvorix.android.ui.floatingwindows;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;

import app.common.FileQuery;
import app.common.FileRecord2;
import app.common.FileSearcher;
import app.common.GuideSettings;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.FexApplication;
import com.pelvorix.android.pop.view.FileExplorerActivity;
import com.permission.runtime.PermissionChecker;

import java.util.List;

/**
 * Shows the new-file bubble over other apps when files arrive, with the newest one's picture or
 * icon and how many came; a tap opens the log page.
 */
public class FloatViewManager {

    private static FloatViewLayout floatView;

    public static void show(int count) {
        final Context app = FexApplication.getInstance();
        if (count <= 0 || !GuideSettings.getInstance().isFileNotifyEnabled()
                || !PermissionChecker.hasOverlayPermission(app)) {
            return;
        }
        // Rebuilt only when missing or made from another context.
        if (floatView == null || floatView.getContext() != app) {
            floatView = (FloatViewLayout) LayoutInflater.from(app).inflate(R.layout.float_view_layout, null);
            floatView.setFloatViewBackgroundStyle(1);
            floatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hidden first, then the log page opens tagged as reached from the bubble.
                    hide();
                    app.startActivity(FileExplorerActivity.logIntent(app, FloatingWindowConstants.INPUT_FLOAT));
                }
            });
        }
        FileQuery query = new FileQuery();
        // Adds every category from IMAGE through OTHER, relying on their numbers being
        // consecutive.
        for (int category = FileQuery.IMAGE; category <= FileQuery.OTHER; category++) {
            query.addCategory(category);
        }
        List<FileRecord2> records = FileSearcher.getInstance().query(query);
        if (!records.isEmpty() && records.get(0).getCategory() == FileQuery.IMAGE) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at one eighth of width and height: a 4000x3000 photo comes out 500x375.
            options.inSampleSize = 8;
            floatView.setCenterImage(BitmapFactory.decodeFile(records.get(0).getPath(), options));
        } else {
            floatView.setCenterImage(R.drawable.icon_new_file_word);
        }
        floatView.setCenterText(String.valueOf(count));
        if (floatView.checkPermission()) {
            floatView.show();
        }
    }

    public static void hide() {
        if (floatView != null) {
            floatView.hide();
        }
    }

    public static boolean isShowing() {
        return floatView != null && floatView.isFloatShown();
    }
}
