/*
 * Builds in code a white, centred error panel with a message and a retry text button below it. The
 * retry button runs whatever Runnable was last set with setRefreshBtnClickListener, and does
 * nothing while none is set.
 */
package com.selvivo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivo.browser.R;

/**
 * Shown when a page could not be loaded: a message and a retry button.
 */
public class NetworkLinkErrorView extends LinearLayout {
    public final TextView retryButton;
    private Runnable refreshListener;

    public NetworkLinkErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xffffffff);
        // The panel absorbs taps so views underneath cannot be touched while the error is shown.
        setClickable(true);
        TextView message = new TextView(context);
        message.setText(R.string.news_link_error);
        addView(message);
        retryButton = new TextView(context);
        retryButton.setText(R.string.news_retry);
        // This padding and the top margin below are raw pixels, not dp.
        retryButton.setPadding(48, 16, 48, 16);
        retryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshListener != null) {
                    refreshListener.run();
                }
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = 24;
        addView(retryButton, params);
    }

    public void setRefreshBtnClickListener(Runnable listener) {
        this.refreshListener = listener;
    }
}
