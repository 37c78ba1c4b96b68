/*
 * Lists unlock entries in a RecyclerView through an UnlockEntryAdapter built for the page type in
 * the intent. showMenu opens a dialog of MenuItemAdapter entries, and tapping one starts this
 * activity with that entry's type. onCreate derives the title from the type, and onDestroy
 * unregisters the adapter's unlock listener so callbacks stop.
 */
package com.pelvorix.android.pop.app.unlock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.ui.navigation.UnlockEntryAdapter;
import com.pelvorix.android.ui.recycler.MenuItemAdapter;

import app.common.BaseActivity;

/**
 * The unlock page: the cards of every lockable feature (page type 0) or of the themes (1).
 */
public class UnlockActivity extends BaseActivity {

    public static final String EXTRA_PAGE_TYPE = "page_type";
    private UnlockEntryAdapter adapter;

    /** The explorer's menu of "Unlock all" and "Themes", each opening its page. */
    public static void showMenu(final Activity activity) {
        final MenuItemAdapter menu = new MenuItemAdapter(activity);
        new AlertDialog.Builder(activity).setAdapter(menu, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tapped entry's own type field, not its position in the list, becomes the
                // page type.
                int type = ((MenuItemAdapter.MenuEntry) menu.getItem(which)).type;
                activity.startActivity(new Intent(activity, UnlockActivity.class).putExtra(EXTRA_PAGE_TYPE, type));
            }
        }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock);
        int pageType = getIntent().getIntExtra(EXTRA_PAGE_TYPE, 0);
        // Any type other than 0 gets the themes title, while the adapter still receives the raw
        // value.
        setTitle(pageType == 0 ? R.string.ad_unlock_all_unlock : R.string.menu_theme);
        RecyclerView list = findViewById(R.id.unlock_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UnlockEntryAdapter(this, pageType);
        list.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops unlock callbacks from reaching the adapter of a destroyed page.
        adapter.unregisterUnlockListener();
        super.onDestroy();
    }
}
