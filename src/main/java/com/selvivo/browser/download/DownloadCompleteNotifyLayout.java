/*
 * Hosts a completed-download notice made of a divider and a DownloadCompletedNotifyView, and
 * restyles both for day or night. Both children are looked up by id once inflation finishes.
 * setNightMode and the two setters, which pass straight through to the inner view, therefore need
 * the layout to be inflated first.
 */
package com.selvivo.browser.download;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.selvivo.browser.R;

import unnamed.DownloadNotifyCallback;

public class DownloadCompleteNotifyLayout extends LinearLayout {

    /**
     * Assigned only in onFinishInflate, so it stays null if the layout was never inflated from
     * XML.
     */
    private View divider;
    public DownloadCompletedNotifyView notifyView;

    public DownloadCompleteNotifyLayout(Context context) {
        super(context);
    }

    public DownloadCompleteNotifyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadCompleteNotifyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        divider = findViewById(R.id.notify_divider);
        notifyView = (DownloadCompletedNotifyView) findViewById(R.id.download_completed_notify);
    }

    /**
     * First sets this layout's background, a divider tint in the contrasting color at alpha 0x1A
     * out of 0xFF (about 10% opacity), and the notify view's selector. A second pass then sets the
     * inner view's text colors and its message area background.
     */
    public final void setNightMode(boolean nightMode) {
        if (nightMode) {
            setBackgroundColor(Color.BLACK);
            divider.setBackgroundColor(Color.argb(0x1A, 0xff, 0xff, 0xff));
            notifyView.setBackgroundResource(R.drawable.selector_bg_white);
        } else {
            setBackgroundColor(Color.WHITE);
            divider.setBackgroundColor(Color.argb(0x1A, 0, 0, 0));
            notifyView.setBackgroundResource(R.drawable.selector_bg);
        }
        DownloadCompletedNotifyView view = notifyView;
        if (nightMode) {
            view.fileNameView.setTextColor(0xff919ea9);
            view.summaryView.setTextColor(0x80919ea9);
            view.messageLayout.setBackgroundResource(R.drawable.selector_bg_white);
        } else {
            view.fileNameView.setTextColor(Color.DKGRAY);
            view.summaryView.setTextColor(0x80444444);
            view.messageLayout.setBackgroundResource(R.drawable.selector_bg);
        }
    }

    public void setDownloadNotifyClickCallback(DownloadNotifyCallback downloadNotifyClickCallback) {
        notifyView.setDownloadNotifyClickCallback(downloadNotifyClickCallback);
    }

    public void setClickListener(DownloadCompletedNotifyView.ClickListener clickListener) {
        notifyView.setClickListener(clickListener);
    }
}
