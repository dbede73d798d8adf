/*
 * Shows the engine names from SearchEngineManager as a single-choice list under a title bar, with
 * the current engine marked. A tap makes the tapped name current and closes the screen.
 */
package com.selvivo.launcher.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.selvivo.browser.app.ThemeBaseActivity;
import com.selvivo.browser.widgets.TitleBar;

import java.util.List;

import unnamed.SearchEngineManager;

/**
 * Lists the engines of s_e_k.dat with the current one checked; a tap stores the choice and closes.
 */
public class SearchEngineActivity extends ThemeBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SearchEngineManager manager = SearchEngineManager.getInstance(this);
        final List<String> names = manager.getEngineNames();
        // createScreen already sets the content view, so the list is added to the returned root
        // afterwards.
        LinearLayout root = TitleBar.createScreen(this, "Search engine");
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
        // The checked row is found by name; indexOf gives -1 when the current engine name is not
        // in the list.
        list.setItemChecked(names.indexOf(manager.getCurrentEngineName(this)), true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter shows names in list order, so the tapped position maps straight to
                // the same name.
                manager.setCurrentEngine(names.get(position));
                finish();
            }
        });
        root.addView(list);
    }
}
