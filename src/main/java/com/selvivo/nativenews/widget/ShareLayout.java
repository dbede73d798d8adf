/*
 * Builds a centred share row holding one text button, and the whole row takes the taps. Callers
 * set shareMessage and shareTitle once the article is ready, and until shareMessage is set, taps
 * do nothing. A tap sends the message as plain text through the system chooser.
 */
package com.selvivo.nativenews.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivo.browser.R;

/**
 * The share row below an article; the reader fills in what to share once the page has loaded.
 * A tap offers the message to the apps that send text.
 */
public class ShareLayout extends LinearLayout {
    public final Context context;
    public String shareMessage;
    public String shareUrl;
    public String shareTitle;
    public Uri shareUri;

    public ShareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setGravity(Gravity.CENTER);
        TextView button = new TextView(context);
        button.setText(R.string.news_share_article);
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.news_share, 0, 0, 0);
        button.setGravity(Gravity.CENTER_VERTICAL);
        addView(button);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come before the page has supplied a message are ignored.
                if (shareMessage == null) {
                    return;
                }
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                // shareTitle may still be null here; it serves as both the subject and the
                // chooser's title.
                send.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
                send.putExtra(Intent.EXTRA_TEXT, shareMessage);
                Intent chooser = Intent.createChooser(send, shareTitle);
                // NEW_TASK lets startActivity work even when the stored context is not an
                // Activity.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ShareLayout.this.context.startActivity(chooser);
            }
        });
    }
}
