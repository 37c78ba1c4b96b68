/*
 * Wraps any context in a ContextThemeWrapper with R.style.AppTheme before taking its
 * LayoutInflater, so views inflated through it resolve that theme's attributes.
 */
package com.pelvorix.android.pop.esclasses;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.file.es.explorer.cleaner.manager.R;

/**
 * An inflater that always has the app's theme, also from the application context.
 */
public class ThemedInflater {

    public static LayoutInflater from(Context context) {
        return LayoutInflater.from(new ContextThemeWrapper(context, R.style.AppTheme));
    }
}
