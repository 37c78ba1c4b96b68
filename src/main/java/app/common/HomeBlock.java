/*
 * Base class for home-screen cards: attach stores the inflated view and then calls bindView, so
 * subclasses only see their views after attach.
 */
package app.common;

import android.view.View;

import com.pelvorix.android.pop.view.FileExplorerActivity;

public abstract class HomeBlock {
    protected View view;
    protected FileExplorerActivity activity;

    public HomeBlock(FileExplorerActivity activity) {
        this.activity = activity;
    }

    public void attach(View v) {
        view = v;
        bindView(view);
    }


    protected abstract void bindView(View v);


}
