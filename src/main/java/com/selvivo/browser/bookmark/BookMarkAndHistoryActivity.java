/*
 * Lists rows of the bookmarks content provider and returns a tapped row's URL to the caller; the
 * static addHistory, called when pages finish loading, records visits into the same table. Visited
 * pages are stored with bookmark 0, so the list's ordering on bookmark puts them after rows with a
 * higher bookmark value.
 */
package com.selvivo.browser.bookmark;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.selvivo.browser.R;

/**
 * Bookmarks, then history newest first, from the bookmarks table. A tapped entry goes back to the
 * caller as the result's "url".
 */
public class BookMarkAndHistoryActivity extends Activity {
    public static final Uri BOOKMARKS_URI = Uri.parse("content://com.selvivo.abull.browser.provider.Browser/bookmarks");
    private SimpleCursorAdapter adapter;

    /** Records a visited web page: a new row, or one more visit and a new date for a known URL. */
    public static void addHistory(ContentResolver resolver, String title, String url) {
        // Only http and https URLs are recorded; file, data and asset pages are skipped.
        if (!URLUtil.isNetworkUrl(url)) {
            return;
        }
        long now = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("title", title == null ? url : title);
        values.put("date", now);
        String[] args = new String[]{url};
        // -1 marks that no row with this URL was found, which is also the result when the query
        // returns null.
        int visits = -1;
        Cursor c = resolver.query(BOOKMARKS_URI, new String[]{"visite"}, "url = ?", args, null);
        if (c != null) {
            if (c.moveToFirst()) {
                visits = c.getInt(0);
            }
            c.close();
        }
        // Example: a URL with visite 2 is updated to 3, with the new date and title; the update
        // applies to every row with that URL.
        if (visits >= 0) {
            values.put("visite", visits + 1);
            resolver.update(BOOKMARKS_URI, values, "url = ?", args);
        } else {
            values.put("url", url);
            values.put("created", now);
            // New rows are history entries: not bookmarked, visited once, created and dated now.
            values.put("bookmark", 0);
            values.put("visite", 1);
            resolver.insert(BOOKMARKS_URI, values);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.bookmarks_and_history);
        // SimpleCursorAdapter needs the _id column; folder = 0 leaves out folder rows.
        Cursor cursor = getContentResolver().query(BOOKMARKS_URI, new String[]{"_id", "title", "url"},
                "folder = 0", null, "bookmark DESC, date DESC");
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[]{"title", "url"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // getItem returns the adapter's cursor already moved to the tapped position.
            Cursor c = (Cursor) adapter.getItem(position);
            setResult(RESULT_OK, new Intent().putExtra("url", c.getString(c.getColumnIndexOrThrow("url"))));
            finish();
        });
        setContentView(list);
    }

    @Override
    protected void onDestroy() {
        // changeCursor closes the previous cursor, so the query made in onCreate is released with
        // the screen.
        adapter.changeCursor(null);
        super.onDestroy();
    }
}
