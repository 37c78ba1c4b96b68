/*
 * Thin wrappers that name the page and storage events passed to StatisticsManager. currentPage is
 * static and shared by all callers. It tags the page-show and analysis events with whichever page
 * was set last, or null before any page is set.
 */
package com.pelvorix.android.statistics;

import android.content.Context;

/**
 * Page and storage events, recorded through StatisticsManager.
 */
public class Statistics {

    private static String currentPage;

    public static void setCurrentPage(String page) {
        currentPage = page;
    }

    public static void recordPageShow(Context context) {
        StatisticsManager.getInstance().onEvent("page_show", currentPage);
    }

    public static void reportScroll(String page) {
        StatisticsManager.getInstance().onEvent("page_scroll", page);
    }

    public static void reportStayTime(String page, long seconds) {
        // The value joins page and time; "home" and 12 give "home:12".
        StatisticsManager.getInstance().onEvent("page_stay", page + ":" + seconds);
    }

    public static void reportAnalysisClick(Context context) {
        StatisticsManager.getInstance().onEvent("analysis_click", currentPage);
    }

    public static void reportStorageOpened(Context context, String path) {
        StatisticsManager.getInstance().onEvent("storage_open", path);
    }
}
