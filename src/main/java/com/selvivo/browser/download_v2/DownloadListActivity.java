/*
 * Shows one text line per row of DownloadManager's task table, re-querying the whole table on each
 * download event. The activity is a DownloadManager listener only between onResume and onPause. A
 * hidden screen therefore does no reloads, and reload runs once on every return to catch up on
 * changes made meanwhile.
 */
package com.selvivo.browser.download_v2;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selvivo.browser.R;

import unnamed.DownloadListener;
import unnamed.DownloadManager;
import unnamed.FileSizeFormatter;

/**
 * The downloads DownloadManager keeps, newest first, with their state; refreshed on every download
 * event while shown.
 */
public class DownloadListActivity extends Activity implements DownloadListener {
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        setContentView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DownloadManager.getInstance().listeners.add(this);
        reload();
    }

    @Override
    protected void onPause() {
        // Mirrors the add in onResume; a listener left in the list would keep this activity
        // referenced after it closes.
        DownloadManager.getInstance().listeners.remove(this);
        super.onPause();
    }

    private void reload() {
        // The state column indexes this array directly, so it needs an entry for every state value
        // the table holds; state 2, for example, reads states[2].
        String[] states = getResources().getStringArray(R.array.download_states);
        // Cleared first, so a null cursor leaves an empty list.
        adapter.clear();
        Cursor c = getContentResolver().query(DownloadManager.TASKS_URI,
                new String[]{"file_name", "state", "file_size"}, null, null, "_id DESC");
        if (c == null) {
            return;
        }
        try {
            while (c.moveToNext()) {
                // A size of 0 or less adds no size text, leaving just the name and the state.
                long size = c.getLong(2);
                adapter.add(c.getString(0) + "\n" + states[c.getInt(1)] + (size > 0 ? " · " + FileSizeFormatter.format(size) : ""));
            }
        } finally {
            c.close();
        }
    }

    @Override
    public void onCreated(DownloadTask task) {
        // Every event, progress changes included, rebuilds the full list rather than one row.
        reload();
    }

    @Override
    public void onStarted(DownloadTask task) {
        reload();
    }

    @Override
    public void onWaiting(DownloadTask task) {
        reload();
    }

    @Override
    public void onProgressChanged(DownloadTask task) {
        reload();
    }

    @Override
    public void onPaused(DownloadTask task) {
        reload();
    }

    @Override
    public void onCompleted(DownloadTask task) {
        reload();
    }

    @Override
    public void onFailed(DownloadTask task) {
        reload();
    }
}
