package com.selvivo.nativenews.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the news screens, which draw their own bars and so have no title bar.
 */
public class NewsBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
