/*
 * Serves fragments and titles supplied by the caller to a pager, pairing them by position. titles
 * needs at least as many entries as fragments.
 */
package com.pelvorix.android.pop.app.filetransfer;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.common.FileSelectFragment;

import java.util.List;

/**
 * The tabs of the file picker: fragment i under title i.
 */
public class TransferPagerAdapter extends FragmentPagerAdapter {

    private final List<FileSelectFragment> fragments;
    private final List<String> titles;

    public TransferPagerAdapter(FragmentManager manager, List<FileSelectFragment> fragments, List<String> titles) {
        super(manager);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the caller's own instance rather than creating a new one.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the fragments list alone.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
