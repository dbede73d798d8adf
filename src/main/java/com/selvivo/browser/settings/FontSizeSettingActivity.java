/*
 * Maps a seek bar of 0 to 15 onto text sizes of 50 to 200 percent in steps of 10. Each move is
 * saved under KEY_FONT_SIZE and the sample line is resized to match.
 */
package com.selvivo.browser.settings;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvivo.browser.app.ThemeBaseActivity;
import com.selvivo.browser.widgets.TitleBar;

import unnamed.PrefsUtil;

/**
 * Text size of web pages in percent, 50 to 200 in steps of 10, with a sample line in that size.
 */
public class FontSizeSettingActivity extends ThemeBaseActivity implements SeekBar.OnSeekBarChangeListener {
    static final String KEY_FONT_SIZE = "sp_key_new_font_size_setting";
    private TextView sample;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sample = new TextView(this);
        sample.setPadding(32, 32, 32, 32);
        SeekBar bar = new SeekBar(this);
        // Fifteen steps of 10 above 50 reach 200.
        bar.setMax(15);
        int size = PrefsUtil.getInt(this, KEY_FONT_SIZE, 100);
        // The default 100 puts the bar at 5. A stored value off the 10-step grid rounds down: 105
        // gives (105 - 50) / 10 = 5.
        bar.setProgress((size - 50) / 10);
        // Shown by hand, since setProgress ran before the listener was attached.
        showSize(size);
        bar.setOnSeekBarChangeListener(this);
        LinearLayout root = TitleBar.createScreen(this, "Font size");
        root.addView(sample);
        root.addView(bar);
    }

    private void showSize(int size) {
        sample.setText(size + "%  Sample text");
        // Scales a 16sp base size. For example, 150 percent gives 24sp.
        sample.setTextSize(16 * size / 100f);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The inverse of the mapping in onCreate: progress 7 gives 50 + 70 = 120.
        int size = 50 + progress * 10;
        PrefsUtil.putInt(this, KEY_FONT_SIZE, size);
        showSize(size);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
