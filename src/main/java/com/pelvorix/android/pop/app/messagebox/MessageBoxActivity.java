/*
 * Shows the messages MessageBoxManager holds in a two-line list, title above content, with an
 * empty view when there are none. The list is read once in onCreate, so messages that arrive later
 * appear only when the screen is opened again. A tap opens the entry's url with ACTION_VIEW; rows
 * without a url do nothing.
 */
package com.pelvorix.android.pop.app.messagebox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.common.BaseActivity;

import com.file.es.explorer.cleaner.manager.R;

import java.util.List;

/**
 * Lists the messages of the main config; tapping one with a link opens it.
 */
public class MessageBoxActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, MessageBoxActivity.class);
        // Starting an activity from a context that isn't an activity, such as the application,
        // needs a new task, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_box);
        setTitle(R.string.message_box_title);
        final List<MessageBox.Entry> messages = MessageBoxManager.getInstance().getMessages();
        ListView list = findViewById(R.id.list);
        list.setEmptyView(findViewById(R.id.empty));
        list.setAdapter(new ArrayAdapter<MessageBox.Entry>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base view fills text1 with the entry's toString, which is the title; the
                // content is set into text2 here.
                View view = super.getView(position, convertView, parent);
                ((TextView) view.findViewById(android.R.id.text2)).setText(getItem(position).content);
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter shows, so it picks the tapped entry.
                String url = messages.get(position).url;
                if (!TextUtils.isEmpty(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });
    }
}
