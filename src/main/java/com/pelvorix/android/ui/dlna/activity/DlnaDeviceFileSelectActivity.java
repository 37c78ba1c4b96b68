/*
 * Opens for one player named by its UDN in the intent, looks it up in DlnaCore and shows a video
 * tab and a music tab, each fragment handed that player before paging starts.
 */
package com.pelvorix.android.ui.dlna.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.dlna.core.DlnaCore;

import app.common.BaseActivity;
import app.common.BaseMediaFragment;
import app.common.DlnaDevice;
import app.common.MusicFragment;
import app.common.VideoFragment;

/**
 * Pick a video or a song to play on one player: a tab for each, a tap casts the row.
 */
public class DlnaDeviceFileSelectActivity extends BaseActivity {

    private static final String EXTRA_UDN = "udn";

    public static void start(Context context, DlnaDevice device) {
        // Only the UDN travels in the intent; the player object is looked up again in onCreate.
        context.startActivity(new Intent(context, DlnaDeviceFileSelectActivity.class).putExtra(EXTRA_UDN, device.getUdn()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages get their player from here, so they are made anew rather than restored.
        super.onCreate(null);
        DlnaDevice device = DlnaCore.getInstance().getDevice(getIntent().getStringExtra(EXTRA_UDN));
        // A UDN that DlnaCore no longer knows closes the activity before any layout is set.
        if (device == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_dlna_device_file_select);
        setTitle(device.getName());
        // pages and titles run in parallel: index 0 is video, 1 is music.
        final BaseMediaFragment[] pages = {new VideoFragment(), new MusicFragment()};
        final int[] titles = {R.string.category_video, R.string.category_music};
        for (BaseMediaFragment page : pages) {
            // setDevice runs before the adapter is set, so each page has its player before the
            // pager creates it.
            page.setDevice(device);
        }
        ViewPager pager = findViewById(R.id.dlna_file_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the instances made above, so each already has its player; new instances
                // would not.
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
        ((TabLayout) findViewById(R.id.dlna_file_tabs)).setupWithViewPager(pager);
    }
}
