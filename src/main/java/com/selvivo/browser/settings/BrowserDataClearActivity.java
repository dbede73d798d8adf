/*
 * Shows three checkboxes, all ticked at first, and a Clear button. One click deletes the ticked
 * kinds of data, shows a toast and finishes. History rows are removed through the bookmarks
 * provider with a filter that spares bookmarks and privacy sites. Search records go through
 * SearchRecordDao. The cache is cleared both in WebView and in the app's cache directory.
 */
package com.selvivo.browser.settings;

import android.content.ContentResolver;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selvivo.browser.app.ThemeBaseActivity;
import com.selvivo.browser.bookmark.BookMarkAndHistoryActivity;
import com.selvivo.browser.widgets.TitleBar;

import java.io.File;

import unnamed.SearchRecordDao;

/**
 * Clears what the browser keeps of the user's browsing: the ticked ones of history (visited
 * pages; bookmarks and privacy sites stay), search records and the cache.
 */
public class BrowserDataClearActivity extends ThemeBaseActivity implements View.OnClickListener {
    /**
     * Read only in onClick. Each box starts checked, so an untouched screen clears all three
     * kinds.
     */
    CheckBox historyBox;
    CheckBox searchRecordBox;
    CheckBox cacheBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = TitleBar.createScreen(this, "Clear data");
        historyBox = addBox(root, "History");
        searchRecordBox = addBox(root, "Search records");
        cacheBox = addBox(root, "Cache");
        Button clear = new Button(this);
        clear.setText("Clear");
        clear.setOnClickListener(this);
        root.addView(clear);
    }

    /**
     * Adds a pre-checked box to the screen and returns it so onClick can read its state.
     */
    private CheckBox addBox(LinearLayout root, String text) {
        CheckBox box = new CheckBox(this);
        box.setText(text);
        box.setTextSize(16);
        box.setChecked(true);
        root.addView(box);
        return box;
    }

    @Override
    public void onClick(View v) {
        ContentResolver resolver = getContentResolver();
        if (historyBox.isChecked()) {
            // Deletes only rows where both bookmark and privacy_site are 0. A visited page that is
            // also a bookmark or a privacy site stays.
            resolver.delete(BookMarkAndHistoryActivity.BOOKMARKS_URI, "bookmark = ? AND privacy_site = ?",
                    new String[]{"0", "0"});
        }
        if (searchRecordBox.isChecked()) {
            SearchRecordDao.clearRecords(resolver);
        }
        if (cacheBox.isChecked()) {
            // WebView's cache is per application, so clearing it through a throwaway view with
            // true (disk files included) is enough. The view is destroyed right after.
            WebView webView = new WebView(this);
            webView.clearCache(true);
            webView.destroy();
            // Then empties the app cache directory, keeping the directory itself.
            deleteContents(getCacheDir());
        }
        // Shown whatever the deletes returned, since their results are not checked.
        Toast.makeText(this, "Cleared", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Deletes depth-first, so a directory's children go before the directory, because File.delete
     * fails on a non-empty directory. For a plain file listFiles returns null and the loop is
     * skipped. Failed deletes are ignored.
     */
    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteContents(file);
                file.delete();
            }
        }
    }
}
