/*
 * A WebView subclass with only the XML constructor and no behaviour of its own.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's web view.
 */
public class ESWebView extends WebView {

    public ESWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
