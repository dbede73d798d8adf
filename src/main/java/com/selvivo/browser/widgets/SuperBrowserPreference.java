/*
 * Builds a settings row in code from three XML attributes. Title and summary fill a vertical text
 * column that takes all spare width, followed by a hidden tip label and, only when checkable is
 * set, a switch. The switch is made unclickable and unfocusable so taps land on the row itself;
 * its state is driven through setChecked and read through isChecked. On a row built without
 * checkable, every switch method does nothing, and isChecked returns false.
 */
package com.selvivo.browser.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.selvivo.browser.R;

/**
 * One settings row: title (android:title), summary (android:summary, hidden while empty), a "NEW"
 * tip and, with android:checkable="true", a switch. The row takes the taps; the switch only shows
 * the state and reports changes to its listener.
 */
public class SuperBrowserPreference extends LinearLayout {
    private TextView summaryView;
    private TextView newTipView;
    private Switch switchView;

    public SuperBrowserPreference(Context context) {
        this(context, null);
    }

    public SuperBrowserPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.selector_bg_white);
        setClickable(true);
        // Padding and minimum height are given in dp and turned into pixels by dp(); at density 2,
        // 16 dp of side padding becomes 32 pixels.
        int pad = dp(16);
        setPadding(pad, dp(12), pad, dp(12));
        setMinimumHeight(dp(56));
        // obtainStyledAttributes wants the ids in ascending order: title < checkable < summary
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[]{android.R.attr.title, android.R.attr.checkable, android.R.attr.summary});

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setTextSize(16);
        titleView.setTextColor(getResources().getColor(R.color.black_text));
        // Index 0 of the array is title, 1 is checkable and 2 is summary, following the order of
        // the requested ids.
        titleView.setText(a.getText(0));
        texts.addView(titleView);
        summaryView = new TextView(context);
        summaryView.setTextSize(13);
        summaryView.setTextColor(0xFF777777);
        texts.addView(summaryView);
        // Called only after summaryView exists, since setSummary writes to it; a missing summary
        // hides the line.
        setSummary(a.getText(2));
        // Zero width with weight 1 lets the text column take whatever the tip and switch leave.
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        newTipView = new TextView(context);
        newTipView.setText("NEW");
        newTipView.setTextSize(11);
        newTipView.setTextColor(0xFFFFFFFF);
        newTipView.setBackgroundColor(0xFFE53935);
        newTipView.setPadding(dp(4), 0, dp(4), 0);
        newTipView.setVisibility(GONE);
        addView(newTipView);

        if (a.getBoolean(1, false)) {
            switchView = new Switch(context);
            switchView.setClickable(false);
            switchView.setFocusable(false);
            addView(switchView);
        }
        // The typed array is recycled only after every index has been read.
        a.recycle();
    }

    /**
     * The cast truncates rather than rounds, so at density 1.5, 16 dp gives 24 pixels but 15 dp
     * gives 22.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setSummary(CharSequence summary) {
        summaryView.setText(summary);
        summaryView.setVisibility(summary == null || summary.length() == 0 ? GONE : VISIBLE);
    }

    public void setNewTipVisible(boolean visible) {
        newTipView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setChecked(boolean checked) {
        if (switchView != null) {
            switchView.setChecked(checked);
        }
    }

    public boolean isChecked() {
        return switchView != null && switchView.isChecked();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (switchView != null) {
            switchView.setOnCheckedChangeListener(listener);
        }
    }
}
