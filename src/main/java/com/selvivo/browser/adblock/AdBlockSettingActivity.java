/*
 * Shows one switch under a title bar that reads and writes the ad-block flag through PrefsUtil and
 * reports each toggle.
 */
package com.selvivo.browser.adblock;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.selvivo.browser.app.ThemeBaseActivity;
import com.selvivo.browser.widgets.TitleBar;

import unnamed.DownloadStatReporter;
import unnamed.PrefsUtil;

/**
 * Turns ad blocking of web pages on or off (PrefsUtil "sp_key_ad_block", on by default).
 */
public class AdBlockSettingActivity extends ThemeBaseActivity {
    public static final String KEY_AD_BLOCK = "sp_key_ad_block";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Switch adBlock = new Switch(this);
        adBlock.setText("Block ads");
        adBlock.setTextSize(16);
        adBlock.setPadding(32, 32, 32, 32);
        // An unset key counts as on, and the listener is attached only after this, so opening the
        // screen writes nothing.
        adBlock.setChecked(PrefsUtil.getBoolean(this, KEY_AD_BLOCK, true));
        adBlock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefsUtil.putBoolean(mContext, KEY_AD_BLOCK, isChecked);
                // The second argument is the state before this toggle, the third the new one.
                DownloadStatReporter.reportSwitchChange("ad_block", !isChecked, isChecked);
            }
        });
        TitleBar.createScreen(this, "Ad block").addView(adBlock);
    }
}
