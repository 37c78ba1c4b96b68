/*
 * Reuses FullModeDelegate's browsing and only changes what back does.
 */
package app.common;

import com.pelvorix.android.view.AutoBackupPathView;

/**
 * Mode 2 of AutoBackupPathView: the folder browser opened by Add from the folder list. It browses
 * and adds as FullModeDelegate does; back at the top of the storage returns to the list.
 */
public class SecondaryModeDelegate extends FullModeDelegate {

    public SecondaryModeDelegate(AutoBackupPathView host) {
        super(host);
    }

    @Override
    public boolean onBackPressed() {
        // The parent returns false when it has nothing left to go back through; only then does
        // this switch to mode 1. The press is always reported as handled, so the screen itself
        // never closes from here.
        if (!super.onBackPressed()) {
            host.changeMode(1);
        }
        return true;
    }
}
