/*
 * The screen holds one directory at a time in currentDir. show rebuilds the names list that backs
 * the adapter, and list taps move one level up or down. The button saves currentDir as the
 * download path after a writability check. Browsing starts at the current download path, or at its
 * nearest existing ancestor.
 */
package com.selvivo.browser.download_v2.location;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivo.browser.app.ThemeBaseActivity;
import com.selvivo.browser.widgets.TitleBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.FileUtils;
import unnamed.PrefsUtil;

/**
 * Chooses the download directory: browse folders from the current one ("..", then its
 * sub-folders) and keep the shown folder, which FileUtils.getDownloadPath then returns.
 */
public class FileExplorerActivity extends ThemeBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    File currentDir;
    /**
     * Backing list of the adapter: show edits it in place and then notifies the adapter.
     */
    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;
    private TextView pathView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = TitleBar.createScreen(this, "Download location");
        pathView = new TextView(this);
        pathView.setPadding(32, 16, 32, 16);
        root.addView(pathView);
        Button choose = new Button(this);
        choose.setText("Use this folder");
        choose.setOnClickListener(this);
        root.addView(choose);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        root.addView(list);
        File dir = new File(FileUtils.getDownloadPath(this));
        // Climbs to the closest existing directory; for example, a missing /sdcard/Download/x
        // yields /sdcard/Download. When no ancestor exists the root is used.
        while (dir != null && !dir.isDirectory()) {
            dir = dir.getParentFile();
        }
        show(dir == null ? new File("/") : dir);
    }

    void show(File dir) {
        currentDir = dir;
        pathView.setText(dir.getAbsolutePath());
        names.clear();
        // listFiles returns null for an unreadable directory, and then only ".." is listed.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && !file.isHidden()) {
                    names.add(file.getName());
                }
            }
        }
        // Sorted before ".." is inserted, so ".." stays on top. Example: Music, .cache and apps
        // give "..", apps, Music.
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        // The root has no parent, so it gets no ".." entry.
        if (dir.getParentFile() != null) {
            names.add(0, "..");
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String name = names.get(position);
        // ".." goes to the parent; any other name is a sub-folder of currentDir.
        show(name.equals("..") ? currentDir.getParentFile() : new File(currentDir, name));
    }

    @Override
    public void onClick(View v) {
        String path = currentDir.getAbsolutePath();
        // An unwritable folder keeps the screen open, and nothing is saved.
        if (!FileUtils.isWritableDir(path)) {
            Toast.makeText(this, "This folder cannot be written", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored under the key FileUtils reads the download path from.
        PrefsUtil.putString(this, FileUtils.KEY_DOWNLOAD_PATH, path);
        finish();
    }
}
