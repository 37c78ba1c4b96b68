/*
 * Decides per item whether a list keeps it; true keeps it.
 */
package com.pelvorix.android.util;

/**
 * Says which items a list takes.
 */
public interface ItemFilter {
    boolean accept(Object item);
}
