/*
 * Shows a finished download's name, summary and icon, and reacts when the user taps the message
 * area or the open button. If customAction is set, a tap goes to the ClickListener; otherwise it
 * opens the file at fileDir plus fileName. In both cases the DownloadNotifyCallback is told
 * afterwards. Callers fill the public fields and register listeners; until they do, taps have
 * nothing to open or notify.
 */
package com.selvivo.browser.download;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivo.browser.R;

import java.io.File;

import unnamed.DownloadNotifyCallback;
import unnamed.FileUtils;

public class DownloadCompletedNotifyView extends LinearLayout implements View.OnClickListener {
    public TextView openButton;
    public Context context;
    /**
     * When true, taps go to the ClickListener instead of opening the file.
     */
    public boolean customAction = false;
    public int fileType;
    public ImageView fileTypeImage;
    public TextView fileNameView;
    public TextView summaryView;
    public String fileName;
    public String fileDir;
    LinearLayout messageLayout;
    private DownloadNotifyCallback callback;
    private ClickListener listener;

    public DownloadCompletedNotifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.download_completed_notify_view, this);
        fileNameView = (TextView) findViewById(R.id.download_file_name);
        openButton = (TextView) findViewById(R.id.open_file_btn);
        openButton.setOnClickListener(this);
        fileTypeImage = (ImageView) findViewById(R.id.file_type_img);
        messageLayout = (LinearLayout) findViewById(R.id.file_message);
        messageLayout.setOnClickListener(this);
        summaryView = (TextView) findViewById(R.id.download_summary);
    }

    @Override
    public void onClick(View v) {
        // Both clickable ids share one path, so the message area and the open button behave the
        // same way.
        switch (v.getId()) {
            case R.id.file_message:
            case R.id.open_file_btn:
                if (customAction) {
                    if (listener != null) {
                        listener.onOpenClick();
                    }
                } else {
                    // Nothing is opened unless both parts of the path are set. The context must be
                    // an Activity here, or the cast fails.
                    if (fileDir != null && fileName != null) {
                        FileUtils.openFile((Activity) context, new File(fileDir + File.separator + fileName));
                    }
                }
                // Runs after either branch, even when no file was opened or no listener was set.
                if (callback != null) {
                    callback.onNotifyClick();
                }
                break;
        }
    }

    public void setClickListener(ClickListener clickListener) {
        listener = clickListener;
    }

    public final void setDownloadNotifyClickCallback(DownloadNotifyCallback downloadNotifyClickCallback) {
        callback = downloadNotifyClickCallback;
    }

    public interface ClickListener {
        public void onOpenClick();
    }
}
