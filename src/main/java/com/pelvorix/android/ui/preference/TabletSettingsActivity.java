package com.pelvorix.android.ui.preference;

import com.pelvorix.android.pop.app.PopPreferenceActivity;

/**
 * The settings on a tablet: the same settings, chosen by the same "category" extra.
 */
public class TabletSettingsActivity extends PopPreferenceActivity {
}
