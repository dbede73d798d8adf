/*
 * Shows a one-line field, prefilled with the first stored city, and an OK button. On OK, a
 * non-blank name replaces the whole stored list with that one city and the activity reports
 * RESULT_OK; otherwise it closes without saving.
 */
package com.selvivo.browser.weather;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selvivo.browser.R;

import java.util.Collections;
import java.util.List;

import unnamed.CityInfo;
import unnamed.CityRepository;
import unnamed.DensityUtil;

/**
 * Chooses the weather city: the name typed here becomes the only stored city.
 */
public class WeatherSettingActivity extends Activity implements View.OnClickListener {
    private EditText cityEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.choose_city);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Sixteen dp converted to pixels for the screen density, used on all four sides.
        int pad = DensityUtil.dp2px(this, 16f);
        root.setPadding(pad, pad, pad, pad);
        cityEdit = new EditText(this);
        cityEdit.setSingleLine();
        cityEdit.setHint(R.string.choose_city);
        List<CityInfo> cities = CityRepository.getCities(this);
        // Only the first stored city is shown; with none stored the field stays empty and shows
        // the hint.
        if (!cities.isEmpty()) {
            cityEdit.setText(cities.get(0).name);
        }
        Button ok = new Button(this);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(this);
        root.addView(cityEdit);
        root.addView(ok);
        setContentView(root);
    }

    /** An empty name keeps the stored city. The weather card refreshes when the main screen resumes. */
    @Override
    public void onClick(View view) {
        // Trimming makes a name of only spaces count as empty, so "  Oslo " is saved as "Oslo"
        // while "   " saves nothing.
        String name = cityEdit.getText().toString().trim();
        if (!name.isEmpty()) {
            CityRepository.saveCities(this, Collections.<CityInfo>singletonList(new CityInfo(name)));
            setResult(RESULT_OK);
        }
        // Without a setResult call the caller gets the activity's default canceled result.
        finish();
    }
}
