/*
 * Lets the folder list reach the page's action button to label it.
 */
package com.pelvorix.android.view;

import android.widget.TextView;

/**
 * A folder page with an action button, which its folder list (FolderViewDelegate) labels.
 */
public interface FolderViewCallback {
    TextView getAddButton();
}
