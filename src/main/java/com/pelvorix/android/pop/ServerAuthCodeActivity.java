/*
 * Shows one selectable text view filled from AppSettings2's "server_auth_code" string, or the
 * "none" message when that key was never stored.
 */
package com.pelvorix.android.pop;

import android.os.Bundle;
import android.widget.TextView;

import com.file.es.explorer.cleaner.manager.R;
import com.pelvorix.android.pop.esclasses.BaseActivity;

/**
 * Shows the auth code that an account sign-in left for the app's server; the app signs in to no
 * account, so it tells that there is none.
 */
public class ServerAuthCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView code = new TextView(this);
        // Converts 16 dp to pixels. At density 2.0 that gives 32 px on each side; the cast drops
        // any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        code.setPadding(padding, padding, padding, padding);
        code.setTextIsSelectable(true);
        // The text is selectable so the code can be copied.
        code.setText(AppSettings2.getInstance().getString("server_auth_code", getString(R.string.server_auth_code_none)));
        setContentView(code);
    }
}
