/*
 * Opens a list screen of the bookmark rows flagged privacy_site = 1, newest created first, showing
 * each title above its URL. Tapping a row reopens SuperBrowserActivity with that URL as a VIEW
 * intent and closes the list. The query's cursor belongs to the adapter and is closed in
 * onDestroy.
 */
package unnamed;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.selvivo.browser.R;
import com.selvivo.browser.bookmark.BookMarkAndHistoryActivity;
import com.selvivo.browser.main.SuperBrowserActivity;

/**
 * The privacy sites: the bookmarks rows marked privacy_site, listed on their own screen; a tapped
 * site opens in the main screen.
 */
public final class PrivacySiteHelper {

    public static void open(Context context) {
        context.startActivity(new Intent(context, PrivacySitesActivity.class));
    }

    public static class PrivacySitesActivity extends ListActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setTitle(R.string.menu_privacy_sites);
            // "_id" is in the projection because SimpleCursorAdapter requires that column; the
            // selection argument "1" matches rows whose flag is stored as 1.
            Cursor cursor = getContentResolver().query(BookMarkAndHistoryActivity.BOOKMARKS_URI, new String[]{"_id", "title", "url"},
                    "privacy_site = ?", new String[]{"1"}, "created DESC");
            setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                    new String[]{"title", "url"}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
        }

        @Override
        protected void onListItemClick(ListView list, View view, int position, long id) {
            // The adapter's item is the cursor itself, moved to the tapped row, so the url column
            // is read at that position.
            Cursor cursor = (Cursor) list.getItemAtPosition(position);
            String url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(this, SuperBrowserActivity.class));
            finish();
        }

        @Override
        protected void onDestroy() {
            SimpleCursorAdapter adapter = (SimpleCursorAdapter) getListAdapter();
            // The query can return null, so the cursor is checked before it is closed.
            if (adapter != null && adapter.getCursor() != null) {
                adapter.getCursor().close();
            }
            super.onDestroy();
        }
    }
}
