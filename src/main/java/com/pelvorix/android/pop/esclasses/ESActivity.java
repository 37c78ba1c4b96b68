package com.pelvorix.android.pop.esclasses;

/**
 * The base of the app's plain screens, with the activity's own title bar.
 */
public class ESActivity extends BaseActivity {
}
