/*
 * Stores the application context in a static field when the process starts; null before onCreate.
 */
package com.selvivo.browser.app;

import android.app.Application;
import android.content.Context;

public class SuperBrowserApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }
}
