/*
 * Lists saved pages from the SavedPageContract provider, newest saved_time first. A tap sends the
 * chosen file path to SuperBrowserActivity, and then the list closes. Labels go into the adapter
 * and paths into the list in the same loop, so row position i matches paths.get(i).
 */
package com.selvivo.browser.offlinereader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selvivo.browser.main.SuperBrowserActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.SavedPageContract;

/**
 * The saved pages, newest first. A tap opens the page in a new tab of the main screen.
 */
public class OfflineReaderListActivity extends Activity {
    /**
     * File paths in adapter row order. Add to it only together with the adapter, or taps would
     * open the wrong page.
     */
    private final List<String> paths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        // The projection order fixes the indexes read below: 0 is title, 1 is url and 2 is path.
        Cursor c = getContentResolver().query(SavedPageContract.CONTENT_URI,
                new String[]{"title", "url", "path"}, null, null, "saved_time DESC");
        // A null cursor leaves the list empty.
        if (c != null) {
            while (c.moveToNext()) {
                // Falls back to the url when the title is null or empty, so an untitled page shows
                // its address.
                adapter.add(TextUtils.isEmpty(c.getString(0)) ? c.getString(1) : c.getString(0));
                paths.add(c.getString(2));
            }
            // Closed right away, since every value has been copied into the adapter or paths.
            c.close();
        }
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Prefixes the stored path with "saved_page_" to form the view URI. CLEAR_TOP with
            // SINGLE_TOP reuses a SuperBrowserActivity already in the task and delivers the intent
            // to its onNewIntent, instead of stacking a new one.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // TabController strips the prefix and loads the file.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("saved_page_" + paths.get(position)),
                        OfflineReaderListActivity.this, SuperBrowserActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                // Finishes the list itself so Back from the opened page does not come back here.
                finish();
            }
        });
        setContentView(listView);
    }
}
