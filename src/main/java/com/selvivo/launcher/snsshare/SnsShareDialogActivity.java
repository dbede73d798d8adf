package com.selvivo.launcher.snsshare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The share screen that the news reader opens: hands the subject and message on to the system's
 * share chooser, then closes.
 */
public class SnsShareDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String subject = intent.getStringExtra("extra_sns_subject");
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        send.putExtra(Intent.EXTRA_TEXT, intent.getStringExtra("extra_sns_message"));
        startActivity(Intent.createChooser(send, subject));
        finish();
    }
}
