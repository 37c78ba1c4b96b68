/*
 * Keeps one shared map of notifications by task id; it is a concurrent map, so any thread may read
 * or change it.
 */
package com.pelvorix.android.ui.dialog;

import com.pelvorix.android.ui.notification.TaskNotification;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The tasks whose progress dialog was hidden, by task id, each with its notification.
 */
public class BackgroundTaskDialog {

    public static final Map<Long, TaskNotification> notifications = new ConcurrentHashMap<>();
}
