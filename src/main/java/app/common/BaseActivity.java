package app.common;

import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;

import com.file.es.explorer.cleaner.manager.R;

/**
 * An activity whose layout holds a toolbar (R.id.toolbar), used as its action bar.
 */
public class BaseActivity extends com.pelvorix.android.pop.esclasses.BaseActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setupActionBar();
    }

    protected ActionBar setupActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        return getSupportActionBar();
    }
}
