/*
 * Offers three radio buttons for the flash display mode. A change is saved both to the AppSettings
 * singleton and to preferences. View ids are the mode plus one, so modes 0 to 2 map to ids 1 to 3,
 * and the listener subtracts one to get the mode back.
 */
package com.selvivo.browser.settings;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selvivo.browser.R;
import com.selvivo.browser.app.ThemeBaseActivity;
import com.selvivo.browser.widgets.TitleBar;

import unnamed.AppSettings;
import unnamed.PrefsUtil;

/**
 * Flash display mode: off (0), on demand (1) or always on (2).
 */
public class FlashSettingsActivity extends ThemeBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RadioGroup group = new RadioGroup(this);
        int[] labels = {R.string.common_off, R.string.on_demand, R.string.always_on};
        for (int mode = 0; mode < labels.length; mode++) {
            RadioButton button = new RadioButton(this);
            // Id is mode plus 1. For example, always on (mode 2) gets id 3, and the listener turns
            // 3 back into 2.
            button.setId(mode + 1);
            button.setText(labels[mode]);
            group.addView(button);
        }
        // Checked before the listener is set, so the initial selection is not written back.
        group.check(AppSettings.getInstance(this).flashDisplayMode + 1);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Updates the in-memory field and the stored preference together so the two stay
                // in agreement.
                AppSettings settings = AppSettings.getInstance(mContext);
                settings.flashDisplayMode = checkedId - 1;
                PrefsUtil.putInt(settings.context, "sp_key_flash_display_mode", checkedId - 1);
            }
        });
        TitleBar.createScreen(this, "Flash").addView(group);
    }
}
