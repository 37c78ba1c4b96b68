package com.pelvorix.android.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * A page of the explorer: it shows one path and builds its view on first use.
 */
public abstract class BaseExplorerView {

    protected final Activity activity;
    protected final Context context;
    protected String currentPath;
    private View view;

    public BaseExplorerView(Activity activity, String path) {
        this.activity = activity;
        this.context = activity;
        this.currentPath = path;
    }

    protected abstract View createView();

    public View getView() {
        if (view == null) {
            view = createView();
        }
        return view;
    }

    public String getPath() {
        return currentPath;
    }

    public void onDestroy() {
    }
}
