/*
 * Sets the night-mode brightness with a seek bar and applies each value to this window at once as
 * a preview. The bar runs 0 to 95 with an offset of 5, so stored values stay within 5 to 100
 * percent. Every move is written under KEY_BRIGHTNESS and shown through showBrightness.
 */
package com.selvivo.browser.settings;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvivo.browser.app.ThemeBaseActivity;
import com.selvivo.browser.widgets.TitleBar;

import unnamed.PrefsUtil;

/**
 * Screen brightness in night mode, 5 to 100 percent; this screen shows it while it is adjusted.
 */
public class AdjustNightModeBrightnessActivity extends ThemeBaseActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * Holds the percentage itself (5 to 100), not the bar position.
     */
    public static final String KEY_BRIGHTNESS = "sp_key_night_mode_brightness";
    private TextView label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = TitleBar.createScreen(this, "Night mode brightness");
        label = new TextView(this);
        label.setTextSize(16);
        label.setPadding(32, 32, 32, 32);
        root.addView(label);
        SeekBar bar = new SeekBar(this);
        // A max of 95 plus the offset of 5 gives the 5 to 100 range, so brightness never reaches
        // 0.
        bar.setMax(95);
        // With nothing stored the default is 30 percent, which puts the bar at 25.
        int brightness = PrefsUtil.getInt(this, KEY_BRIGHTNESS, 30);
        bar.setProgress(brightness - 5);
        // setProgress runs before the listener is attached, so the first value is shown by hand
        // here and nothing is written back.
        showBrightness(brightness);
        bar.setOnSeekBarChangeListener(this);
        root.addView(bar);
    }

    private void showBrightness(int brightness) {
        label.setText("Brightness " + brightness + "%");
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Window brightness is a fraction from 0 to 1, so 30 becomes 0.3. It applies only to this
        // window while it is in front.
        lp.screenBrightness = brightness / 100f;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Saves on every move, not only on release, so the last position is kept even if the
        // screen is left mid-drag.
        PrefsUtil.putInt(this, KEY_BRIGHTNESS, progress + 5);
        showBrightness(progress + 5);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
