/*
 * Sends the user to the system's default-browser prompt. When that screen returns, stores in
 * AppSettings whether this app now holds the role, then closes.
 */
package com.selvivo.browser.settings;

import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import unnamed.AppSettings;

/**
 * Asks the system to make this app the default browser (the browser role from Android 10, the
 * default-apps settings before), then records the outcome in AppSettings and closes.
 */
public class SetDefaultBrowserActivity extends Activity {
    private static final int REQUEST_DEFAULT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default-apps settings screen is the fallback. It is kept when the API level is below
        // 29 or when the browser role can't be requested.
        Intent intent = new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS);
        if (Build.VERSION.SDK_INT >= 29) {
            RoleManager roles = getSystemService(RoleManager.class);
            if (roles != null && roles.isRoleAvailable(RoleManager.ROLE_BROWSER)) {
                intent = roles.createRequestRoleIntent(RoleManager.ROLE_BROWSER);
            }
        }
        // If starting the intent throws, the screen closes at once and AppSettings is left
        // unchanged.
        try {
            startActivityForResult(intent, REQUEST_DEFAULT);
        } catch (RuntimeException e) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppSettings settings = AppSettings.getInstance(this);
        // The result code is ignored and the state is checked again, so backing out of the prompt
        // still stores the real answer.
        settings.isDefaultBrowser = settings.checkDefaultBrowser();
        finish();
    }
}
