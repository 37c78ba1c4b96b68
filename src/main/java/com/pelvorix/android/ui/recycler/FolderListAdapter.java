/*
 * The category list is built once, in the constructor, and handed to PopupCategoryAdapter. Each
 * FolderItem pairs a path key with a localized label, in the fixed order user, system, APK,
 * update.
 */
package com.pelvorix.android.ui.recycler;

import android.content.Context;

import app.common.PopupCategoryAdapter;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.view.utils.AppCategoryUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The app manager's categories for its popup: user apps, system apps, APK files, updates.
 */
public class FolderListAdapter extends PopupCategoryAdapter {

    /**
     * Adds nothing to CategoryItem; its constructor is package-private, so only this package makes
     * items.
     */
    public static class FolderItem extends CategoryItem {
        FolderItem(String path, String label) {
            super(path, label);
        }
    }

    public FolderListAdapter(Context context) {
        super(context, categories(context));
    }

    private static List<FolderItem> categories(Context context) {
        List<FolderItem> items = new ArrayList<>();
        items.add(new FolderItem(AppCategoryUtils.USER, context.getString(R.string.app_manager_category_user)));
        items.add(new FolderItem(AppCategoryUtils.SYSTEM, context.getString(R.string.app_manager_category_system)));
        items.add(new FolderItem("apk://", context.getString(R.string.app_manager_category_all_apk)));
        items.add(new FolderItem(AppCategoryUtils.UPDATE, context.getString(R.string.app_manager_category_update)));
        return items;
    }
}
