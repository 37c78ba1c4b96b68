/*
 * Adds a dismissible auto-backup banner on top of an explorer view's own view, once per enabled
 * settings flag. showBanner inflates the banner into the container and wires a close button and an
 * action button that each remove it again. It then turns the flag off and logs a show event. Every
 * event goes through logEvent under one event name, with the action value telling them apart.
 */
package app.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelvorix.android.pop.AppSettings;
import com.pelvorix.android.statistics.StatisticsManager;
import com.pelvorix.android.ui.autobackup.activity.AutoBackupActivity;
import com.pelvorix.android.view.BaseExplorerView;
import com.file.es.explorer.cleaner.manager.R;

import org.json.JSONObject;

public class AutoBackupBanner {

    public static void showBanner(final BaseExplorerView view) {
        if (!AppSettings.getInstance().isAutoBackupBannerEnabled()) {
            return;
        }

        // The view's root must be a ViewGroup; inflate with a non-null root attaches the banner
        // and returns the container, hence the lookup of fl_root below.
        final ViewGroup container = (ViewGroup) view.getView();
        LayoutInflater inflater = LayoutInflater.from(view.getActivity());
        View parent = inflater.inflate(R.layout.auto_backup_banner, container);

        final View banner = parent.findViewById(R.id.fl_root);
        // Consumes clicks so they do not reach the views below the banner
        banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        banner.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(banner);
                logEvent("clobclk");
            }
        });

        banner.findViewById(R.id.tv_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the auto-backup screen with the source tag localBanner before removing the
                // banner.
                AutoBackupActivity.start(view.getActivity(), 0, "localBanner");
                container.removeView(banner);
                logEvent("usbclk");
            }
        });

        // Cleared as soon as the banner is added, not on interaction, so an ignored banner still
        // does not come back.
        AppSettings.getInstance().setAutoBackupBannerEnabled(false);
        logEvent("show");
    }

    /**
     * Builds a JSON object with one action key; any exception while building or sending it is
     * swallowed, so logging never breaks the click handlers.
     */
    private static void logEvent(String action) {
        JSONObject object = new JSONObject();
        try {
            object.put("action", action);
            StatisticsManager.getInstance().logEvent("abakLB", object);
        } catch (Exception e) {

        }
    }
}
