/*
 * Shows a small confirmation screen naming a shared file, taken from an optional "file_name"
 * extra. Confirming records the confirm with FileShareTracker, cancels the notification with id 1
 * and closes the screen. Cancelling only closes it and leaves the notification in place. Both
 * paths go through the overridden finish, so the screen closes with no window animation.
 */
package com.pelvorix.android.pop.app;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvorix.android.pop.esclasses.BaseActivity;
import com.pelvorix.android.pop.esclasses.ThemedInflater;
import com.file.es.explorer.cleaner.manager.R;

import app.common.FileShareTracker;

public class FileSharingNotificationActivity extends BaseActivity {

    private NotificationManager notificationManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.drawable.blank);

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        View view = ThemedInflater.from(this).inflate(R.layout.file_sharing_notification, null);

        TextView fileName = (TextView) view.findViewById(R.id.file_name);

        // With no extras or no "file_name" string, the layout's default text stays in place.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("file_name") != null) {
            fileName.setText(extras.getString("file_name"));
        }

        setContentView(view);

        // Looked up on the activity after setContentView, so both buttons must live in the
        // inflated file_sharing_notification layout.
        Button ok = (Button) findViewById(R.id.filename_ok);

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FileShareTracker.trackConfirm();
                // NotificationManager.cancel removes only a notification this app posted with id
                // 1.
                notificationManager.cancel(1);
                finish();
            }
        });

        Button cancel = (Button) findViewById(R.id.filename_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the closing transition is replaced with none.
        overridePendingTransition(0, 0);
    }
}
