/*
 * Shows one switch under a title bar, started from SmartLockerManager's current state; each toggle
 * writes the new state back and reports the change.
 */
package com.selvivo.browser.ad.locker;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.selvivo.browser.app.ThemeBaseActivity;
import com.selvivo.browser.widgets.TitleBar;

import unnamed.DownloadStatReporter;
import unnamed.SmartLockerManager;

/**
 * The "More" settings: the smart locker on or off.
 */
public class LockerSettingActivity extends ThemeBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Switch locker = new Switch(this);
        locker.setText("Smart locker");
        locker.setTextSize(16);
        locker.setPadding(32, 32, 32, 32);
        // The switch is set before its listener is attached, so this initial state is neither
        // written back nor reported.
        locker.setChecked(SmartLockerManager.isEnabled(this));
        locker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SmartLockerManager.setEnabled(mContext, isChecked);
                // !isChecked is the value the switch had just before this change, since the
                // callback only fires on a change.
                DownloadStatReporter.reportSwitchChange("smart_locker", !isChecked, isChecked);
            }
        });
        TitleBar.createScreen(this, "More").addView(locker);
    }
}
