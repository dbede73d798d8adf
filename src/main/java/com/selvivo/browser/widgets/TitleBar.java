package com.selvivo.browser.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivo.browser.R;

/**
 * Title bar of the settings screens: a back icon (id back_icon, the screen sets its click
 * listener) and the title taken from android:text.
 */
public class TitleBar extends LinearLayout {
    private TextView titleView;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.blue));
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
        TextView back = new TextView(context);
        back.setId(R.id.back_icon);
        back.setText("\u2190");
        back.setTextSize(24);
        back.setTextColor(0xFFFFFFFF);
        back.setGravity(Gravity.CENTER);
        addView(back, new LayoutParams(height, height));
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(0xFFFFFFFF);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleView.setText(a.getText(0));
        a.recycle();
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Sets the activity's content to a vertical screen headed by a title bar whose back icon
     * finishes the activity, and returns it for the screen's rows.
     */
    public static LinearLayout createScreen(final Activity activity, CharSequence title) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);
        TitleBar bar = new TitleBar(activity);
        bar.setTitle(title);
        bar.findViewById(R.id.back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        root.addView(bar);
        activity.setContentView(root);
        return root;
    }
}
