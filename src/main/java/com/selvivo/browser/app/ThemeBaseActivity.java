/*
 * Base activity that exposes itself to subclasses as mContext, set at the start of onCreate for
 * their listeners to use.
 */
package com.selvivo.browser.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the app's themed screens.
 */
public class ThemeBaseActivity extends Activity {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
    }
}
