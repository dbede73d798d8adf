/*
 * Builds the browser settings screen. onCreate binds each preference row from the layout, seeds
 * switch states from AppSettings, shared preferences or multi-process preferences, and attaches
 * listeners. onResume refreshes the summaries that other screens can change. A single onClick
 * dispatches by view id: it opens another activity, flips a switch, or runs inline logic such as
 * the temperature unit swap and the about-tap counter. For most switch rows, a row click only
 * inverts the checked state, and the checked-change listener set in onCreate stores the new value
 * and reports it. The rate dialog is created on first use and dismissed in onStop and onDestroy.
 */
package com.selvivo.browser.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivo.browser.R;
import com.selvivo.browser.ad.locker.LockerSettingActivity;
import com.selvivo.browser.adblock.AdBlockSettingActivity;
import com.selvivo.browser.app.ThemeBaseActivity;
import com.selvivo.browser.download_v2.location.FileExplorerActivity;
import com.selvivo.browser.main.SuperBrowserActivity;
import com.selvivo.browser.widgets.SuperBrowserPreference;
import com.selvivo.browser.widgets.TitleBar;
import com.selvivo.launcher.search.SearchEngineActivity;

import unnamed.AppSettings;
import unnamed.CustomDialog;
import unnamed.DebugHelper;
import unnamed.DensityUtil;
import unnamed.DownloadStatReporter;
import unnamed.FeedbackHelper;
import unnamed.FileUtils;
import unnamed.MultiProcessPrefs;
import unnamed.PackageUtils;
import unnamed.PrefsUtil;
import unnamed.PrivacyPolicyConfig;
import unnamed.RateUsDialog;
import unnamed.SearchEngineManager;
import unnamed.SettingsHelper;
import unnamed.ShareHelper;
import unnamed.StorageUtils;
import unnamed.TemperatureUtils;
import unnamed.UrlUtils;
import unnamed.VoiceSearchHelper;
import unnamed.WeatherPrefs;

/**
 * The activity is its own View.OnClickListener, so every clickable row and the title bar back icon
 * go through the one onClick switch. mContext is not declared here and is inherited from the
 * superclass chain.
 */
public class SettingsActivity extends ThemeBaseActivity implements View.OnClickListener {
    /**
     * Row widgets are kept as fields so that onResume and onClick can change their summaries,
     * visibility and checked state after onCreate has bound them.
     */
    private SuperBrowserPreference searchEnginePref;
    private SuperBrowserPreference voiceSearchPref;
    private SuperBrowserPreference clearDataPref;
    private SuperBrowserPreference setDefaultPref;
    private SuperBrowserPreference feedbackPref;
    private SuperBrowserPreference checkUpdatePref;
    private SuperBrowserPreference privacyPolicyPref;
    private SuperBrowserPreference easySearchPref;
    private SuperBrowserPreference sharePref;
    private SuperBrowserPreference fontSizePref;
    private SuperBrowserPreference confirmExitPref;
    private SuperBrowserPreference clearCacheExitPref;
    private SuperBrowserPreference notificationSearchBarPref;
    private SuperBrowserPreference nightModeBrightnessPref;
    private SuperBrowserPreference downloadPathPref;
    private SuperBrowserPreference flashPref;
    private SuperBrowserPreference restoreLastPagesPref;
    private SuperBrowserPreference downloadNotifyPref;
    private SuperBrowserPreference forceZoomPref;
    private SuperBrowserPreference deskModePref;
    private SuperBrowserPreference inputSuggestionPref;

    /**
     * These two fields hold the number of about-row taps in the current run and the time of its
     * first tap. onClick uses them to decide when the hidden debug actions fire.
     */
    private int mAboutClickCount = 0;
    private long mAboutClickStartTime = 0;
    private SuperBrowserPreference morePref;
    /**
     * Created on the first tap of the rate row and reused on later taps. It stays null if that row
     * is never tapped.
     */
    private RateUsDialog rateUsHelper;

    // widgets for temperature unit settings
    private LinearLayout temperatureUnitLayout;
    /**
     * Unit symbols for the temperature toggle. updateTemperatureUnitAlpha dims whichever unit is
     * not selected.
     */
    private TextView celsiusUnitText;
    private TextView fahrenheitUnitText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        TitleBar titleBar = (TitleBar) findViewById(R.id.titelbar);
        // The back icon lives inside the title bar and is looked up there. Its click reaches the
        // back_icon branch of onClick, which calls finish.
        View backIcon = titleBar.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(this);

        searchEnginePref = (SuperBrowserPreference) findViewById(R.id.settings_search_engine);
        searchEnginePref.setOnClickListener(this);

        voiceSearchPref = (SuperBrowserPreference) findViewById(R.id.settings_search_voice);
        if (VoiceSearchHelper.isAvailable(this)) {
            // only offer the entry when the voice search settings screen can be opened
            Intent voiceIntent = new Intent();
            voiceIntent.setComponent(new ComponentName("com.google.android.googlequicksearchbox",
                    "com.google.android.voicesearch.VoiceSearchPreferences"));
            // A null result means nothing installed matches the explicit component. The row then
            // keeps its layout visibility and gets no click listener, so settings_search_voice
            // never reaches onClick.
            if (mContext.getPackageManager().resolveActivity(voiceIntent, 0) != null) {
                voiceSearchPref.setVisibility(View.VISIBLE);
                voiceSearchPref.setOnClickListener(this);
            }
        }

        inputSuggestionPref = (SuperBrowserPreference) findViewById(R.id.settings_input_suggestion);
        inputSuggestionPref.setOnClickListener(this);
        // The initial state is set before the listener is attached. Seeding the switch therefore
        // writes no preference and sends no report.
        inputSuggestionPref.setChecked(isInputSuggestionEnabled());
        inputSuggestionPref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings appSettings = AppSettings.getInstance(mContext);
                appSettings.supportInputSuggestion = isChecked;
                // Both the singleton field and the stored preference are written, so readers of
                // either see the same value.
                PrefsUtil.putBoolean(appSettings.context, "sp_key_support_input_suggestion", isChecked);
                // The previous value is passed as !isChecked, since a change event always carries
                // the opposite of the old state.
                DownloadStatReporter.reportSwitchChange("search_suggestion",!isChecked,isChecked);
            }
        });

        clearDataPref = (SuperBrowserPreference) findViewById(R.id.settings_clear_data);
        clearDataPref.setOnClickListener(this);

        setDefaultPref = (SuperBrowserPreference) findViewById(R.id.settings_set_default);
        setDefaultPref.setOnClickListener(this);

        feedbackPref = (SuperBrowserPreference) findViewById(R.id.settings_feedback);
        feedbackPref.setOnClickListener(this);

        checkUpdatePref = (SuperBrowserPreference) findViewById(R.id.settings_check_update);
        checkUpdatePref.setOnClickListener(this);

        privacyPolicyPref = (SuperBrowserPreference) findViewById(R.id.settings_privacy_policy);
        privacyPolicyPref.setOnClickListener(this);

        // The summary is the check_update_summary string resource with the version text filled
        // into its placeholder.
        checkUpdatePref.setSummary(mContext.getString(R.string.check_update_summary, "1.4.0.1012"));

        // The rate row is made visible and clickable only when this package is installed.
        // Otherwise it keeps its layout state without a listener.
        if (PackageUtils.isPackageInstalled(this, "com.android.vending")) {
            SuperBrowserPreference rateUsPref = (SuperBrowserPreference) findViewById(R.id.settings_rate);
            rateUsPref.setVisibility(View.VISIBLE);
            rateUsPref.setOnClickListener(this);
        }

        easySearchPref = (SuperBrowserPreference) findViewById(R.id.settings_easy_search_settings);
        easySearchPref.setOnClickListener(this);
        // The state is read through SettingsHelper, and the listener writes through it as well, so
        // the stored value and the switch are kept in step.
        easySearchPref.setChecked(SettingsHelper.isQuickSearchEnabled(mContext));
        easySearchPref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsHelper.setQuickSearchEnabled(mContext, isChecked);
                DownloadStatReporter.reportSwitchChange("quick_search",!isChecked,isChecked);
            }
        });

        sharePref = (SuperBrowserPreference) findViewById(R.id.settings_share);
        sharePref.setOnClickListener(this);

        fontSizePref = (SuperBrowserPreference) findViewById(R.id.settings_font_size);
        fontSizePref.setOnClickListener(this);

        confirmExitPref = (SuperBrowserPreference) findViewById(R.id.settings_confirm_when_exit);
        confirmExitPref.setOnClickListener(this);
        confirmExitPref.setChecked(isConfirmOnExitEnabled());
        confirmExitPref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This listener only saves the value. The stats report for this switch is sent
                // from the settings_confirm_when_exit branch of onClick, so toggling the switch
                // control directly saves without reporting.
                AppSettings.getInstance(mContext).setConfirmOnExit(isChecked);
            }
        });

        clearCacheExitPref = (SuperBrowserPreference) findViewById(R.id.settings_clear_cache_when_exit);
        clearCacheExitPref.setOnClickListener(this);
        clearCacheExitPref.setChecked(isClearCacheOnExitEnabled());
        clearCacheExitPref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The same split as confirm-on-exit: this listener saves, and the clear_history
                // report is sent only from the row-click branch in onClick.
                AppSettings.getInstance(mContext).setClearCacheOnExit(isChecked);
            }
        });

        notificationSearchBarPref = (SuperBrowserPreference) findViewById(R.id.settings_notification_search_bar);
        notificationSearchBarPref.setOnClickListener(this);
        notificationSearchBarPref.setChecked(isNotificationSearchBarEnabled());
        notificationSearchBarPref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              // The value goes to the multi-process preference file service_process_sp rather than
              // AppSettings. The service started below reads the same store.
              MultiProcessPrefs.putBoolean(mContext, "service_process_sp", "sp_key_settings_notification_search_bar", isChecked);
                Intent intent = new Intent("com.selvivo.browser.show.searchbox.notification");
                intent.setPackage("com.selvivo.abull.browser");
                // The extra is read back from the preference written two lines up, so it carries
                // the new state. For example, turning the switch on sends true.
                intent.putExtra("extra_show_searchbox_notification", isNotificationSearchBarEnabled());
                // The intent is limited to the package named above, so only a service in that
                // package receives it.
                startService(intent);
                DownloadStatReporter.reportSwitchChange("notification_bar",!isChecked,isChecked);
            }
        });

        nightModeBrightnessPref = (SuperBrowserPreference) findViewById(R.id.setting_night_mode_brightness);
        nightModeBrightnessPref.setOnClickListener(this);
        temperatureUnitLayout = (LinearLayout) findViewById(R.id.set_temperature_unit_layout);
        celsiusUnitText = (TextView) findViewById(R.id.temp_c_unit);
        fahrenheitUnitText = (TextView) findViewById(R.id.temp_f_unit);
        // The unit symbols are built from character codes at runtime rather than taken from a
        // string resource.
        celsiusUnitText.setText(((char) 0x2103) + "");
        fahrenheitUnitText.setText(((char) 0x2109) + "");
        // The highlight is applied once from the stored unit before the layout becomes clickable,
        // so the first display matches the saved setting.
        updateTemperatureUnitAlpha();
        temperatureUnitLayout.setOnClickListener(this);

        downloadPathPref = (SuperBrowserPreference) findViewById(R.id.setting_download_path);
        downloadPathPref.setOnClickListener(this);

        flashPref = (SuperBrowserPreference) findViewById(R.id.settings_flash);
        flashPref.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// the Flash setting is hidden from Android 4.4 on
            flashPref.setVisibility(View.GONE);
        }

        restoreLastPagesPref = (SuperBrowserPreference) findViewById(R.id.settings_restore_last_webpages);
        restoreLastPagesPref.setOnClickListener(this);
        // Both this initial state and later row clicks read AppSettings.restoreLastWebpage. The
        // listener below updates that field together with its stored preference.
        restoreLastPagesPref.setChecked(isRestoreLastPagesEnabled());
        restoreLastPagesPref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings appSettings = AppSettings.getInstance(mContext);
                appSettings.restoreLastWebpage = isChecked;
                PrefsUtil.putBoolean(appSettings.context, "sp_key_restore_last_webpage_on_startup", isChecked);
                DownloadStatReporter.reportSwitchChange("restore_page", !isChecked, isChecked);
            }
        });

        // about view, just add a click listener.
        findViewById(R.id.settings_about).setOnClickListener(this);

        // setting down notify.
        downloadNotifyPref = (SuperBrowserPreference) findViewById(R.id.settings_download_notify);
        downloadNotifyPref.setOnClickListener(this);
        // The state is read from the multi-process store with a default of true. The switch
        // therefore starts on when nothing has been saved yet.
        downloadNotifyPref.setChecked(isDownloadNotifyEnabled());
        downloadNotifyPref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MultiProcessPrefs.putBoolean(mContext, "service_process_sp", "sp_key_is_show_download_notification", isChecked);
                DownloadStatReporter.reportSwitchChange("download_notification", !isChecked, isChecked);
            }
        });

        forceZoomPref = (SuperBrowserPreference) findViewById(R.id.setting_force_zoom);
        forceZoomPref.setOnClickListener(this);
        // These two switches read the AppSettings fields directly instead of going through a
        // helper method. The onClick branches for them invert the same fields.
        forceZoomPref.setChecked(AppSettings.getInstance(mContext).forceZoom);
        forceZoomPref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings appSettings = AppSettings.getInstance(mContext);
                appSettings.forceZoom = isChecked;
                PrefsUtil.putBoolean(appSettings.context, "sp_key_force_zoom", isChecked);
                DownloadStatReporter.reportSwitchChange("force_zoom", !isChecked, isChecked);
            }
        });

        deskModePref = (SuperBrowserPreference) findViewById(R.id.setting_desk_mode);
        deskModePref.setOnClickListener(this);
        deskModePref.setChecked(AppSettings.getInstance(mContext).desktopMode);
        deskModePref.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings appSettings = AppSettings.getInstance(mContext);
                // The report reads appSettings.desktopMode before it is overwritten, so the old
                // value is the previously stored state. Moving this line below the assignment
                // would report the new value twice.
                DownloadStatReporter.reportSwitchChange("desktop_mode",appSettings.desktopMode,isChecked);
                appSettings.desktopMode = isChecked;
                PrefsUtil.putBoolean(mContext, "sp_key_current_tab_is_desktop_mode", isChecked);
            }
        });

        morePref = (SuperBrowserPreference) findViewById(R.id.settings_more);
        morePref.setOnClickListener(this);
        // The ad-block row is not kept in a field because it only needs a click listener.
        findViewById(R.id.settings_adblock_settings).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs again on return from sub-screens such as search engine, font size or
        // download path. Each summary is recomputed here so changes made there show at once.
        String name = SearchEngineManager.getInstance(mContext).getCurrentEngineName(mContext);
        searchEnginePref.setSummary(name);

        // check update
        if (MultiProcessPrefs.getBoolean(mContext, "service_process_sp", "sp_key_has_new_version", false)) {
            checkUpdatePref.setNewTipVisible(true);
        } else {
            checkUpdatePref.setNewTipVisible(false);
        }

        // When no value is stored, the default of 100 shows "100%". A stored 120 would show
        // "120%".
        int fontSize = PrefsUtil.getInt(mContext, "sp_key_new_font_size_setting", 100);
        String fontSizeString = String.valueOf(fontSize) + "%";
        fontSizePref.setSummary(fontSizeString);

        // The set-default row is hidden while the app is the default browser and shown otherwise.
        // This is re-evaluated on every resume, so a change made while away is picked up.
        if (AppSettings.getInstance(mContext).isDefaultBrowser) {
            setDefaultPref.setVisibility(View.GONE);
        } else {
            setDefaultPref.setVisibility(View.VISIBLE);
        }

        // If the current download path equals the default path, a localized label is shown. Any
        // other path is shown in the form StorageUtils.getDisplayDownloadPath returns.
        String path = FileUtils.getDownloadPath(mContext).equals(FileUtils.getDefaultDownloadPath())
          ? mContext.getResources().getString(R.string.apus_browser_default_downloads) : StorageUtils.getDisplayDownloadPath(mContext);
        downloadPathPref.setSummary(path);

        // On KitKat and later the row was set to GONE in onCreate, so this whole block is skipped
        // there.
        if (flashPref != null && flashPref.getVisibility() == View.VISIBLE) {
            String flashText = "";
            int flashDisplay = AppSettings.getInstance(mContext).flashDisplayMode;
            // Mode 1 shows on_demand and mode 2 shows always_on. Any other value, including 0 or a
            // negative number, shows common_off.
            if (flashDisplay == 1) {
                flashText = mContext.getString(R.string.on_demand);
            } else if (flashDisplay == 2) {
                flashText = mContext.getString(R.string.always_on);
            } else {
                flashText = mContext.getString(R.string.common_off);
            }
            flashPref.setSummary(flashText);
        }
    }

    /**
     * A unit of 1 is shown as Celsius: Celsius text at full opacity and Fahrenheit at 0.2. Any
     * other value is displayed as Fahrenheit. This is called once in onCreate and again after each
     * toggle.
     */
    private void updateTemperatureUnitAlpha() {
        if (AppSettings.getInstance(mContext).temperatureUnit == 1) {
            celsiusUnitText.setAlpha(1.0f);
            fahrenheitUnitText.setAlpha(0.2f);
        } else {
            celsiusUnitText.setAlpha(0.2f);
            fahrenheitUnitText.setAlpha(1.0f);
        }
    }

    @Override
    public void onClick(View v) {
        // A null view is ignored, and ids without a case fall to the default branch and do
        // nothing.
        if (v != null) {
            switch (v.getId()) {
                case R.id.back_icon:
                    finish();
                    break;
                case R.id.settings_share:
                    ShareHelper.shareApp(this);
                    // Entry events share this shape: name_s names the entry and from_source_s is
                    // always "settings". The same event id is used for share, set default, update,
                    // feedback, rate and ad block.
                    Bundle shareBundle = new Bundle();
                    shareBundle.putString("name_s", "tell_friends");
                    shareBundle.putString("from_source_s", "settings");
                    DownloadStatReporter.reportEvent(67262581, shareBundle);
                    break;
                case R.id.settings_clear_cache_when_exit:
                    // The stored value is read before the flip so the report gets the old and new
                    // pair. For example, stored true reports true to false. Saving happens in the
                    // listener set in onCreate.
                    boolean clearCache = isClearCacheOnExitEnabled();
                    clearCacheExitPref.setChecked(!clearCache);
                    DownloadStatReporter.reportSwitchChange("clear_history", clearCache, !clearCache);
                    break;
                case R.id.settings_clear_data:
                    startActivity(new Intent(this, BrowserDataClearActivity.class));
                    break;
                case R.id.settings_set_default:
                    startActivity(new Intent(this, SetDefaultBrowserActivity.class));
                    Bundle defaultBundle = new Bundle();
                    defaultBundle.putString("name_s", "set_as_default_browser");
                    defaultBundle.putString("from_source_s", "settings");
                    DownloadStatReporter.reportEvent(67262581, defaultBundle);
                    break;
                case R.id.settings_check_update:
                    UrlUtils.checkUpdate(mContext);
                    Bundle updateBundle = new Bundle();
                    updateBundle.putString("name_s", "update");
                    updateBundle.putString("from_source_s", "settings");
                    DownloadStatReporter.reportEvent(67262581, updateBundle);
                    break;
                case R.id.settings_feedback:
                    FeedbackHelper.startFeedback(mContext);
                    Bundle feedbackBundle = new Bundle();
                    feedbackBundle.putString("name_s", "feedback");
                    feedbackBundle.putString("from_source_s", "settings");
                    DownloadStatReporter.reportEvent(67262581, feedbackBundle);
                    break;
                case R.id.settings_confirm_when_exit:
                    boolean confirmOnExit = isConfirmOnExitEnabled();
                    confirmExitPref.setChecked(!confirmOnExit);
                    DownloadStatReporter.reportSwitchChange("confirm_on_exit", confirmOnExit,!confirmOnExit);
                    break;
                case R.id.settings_font_size:
                    Intent intent = new Intent(this, FontSizeSettingActivity.class);
                    startActivity(intent);
                    break;
                case R.id.setting_night_mode_brightness:
                    Intent brightnessIntent = new Intent(this, AdjustNightModeBrightnessActivity.class);
                    startActivity(brightnessIntent);
                    break;
                case R.id.setting_download_path:
                    Intent fileSelectIntent = new Intent(this, FileExplorerActivity.class);
                    startActivity(fileSelectIntent);
                    break;
                case R.id.setting_force_zoom:
                    // This branch and the ones below for desk mode, quick search, input
                    // suggestion, notification bar, restore pages and download notify write
                    // nothing themselves. They invert the stored value on the switch and leave
                    // saving and reporting to the checked-change listener from onCreate.
                    forceZoomPref.setChecked(!AppSettings.getInstance(mContext).forceZoom);
                    break;
                case R.id.setting_desk_mode:
                    deskModePref.setChecked(!AppSettings.getInstance(mContext).desktopMode);
                    break;
                case R.id.settings_more:
                    Intent intentL = new Intent(this, LockerSettingActivity.class);
                    startActivity(intentL);
                    break;
                case R.id.set_temperature_unit_layout:
                    int prevUnit = AppSettings.getInstance(mContext).temperatureUnit;
                    // The unit toggles between 1 and 0. Any stored value other than 1 becomes 1.
                    int newUnit = prevUnit == 1 ? 0 : 1;

                    AppSettings appSettings = AppSettings.getInstance(mContext);
                    appSettings.temperatureUnit = newUnit;
                    // The unit is saved to both the singleton and storage before the temperature
                    // conversion, so it changes even if the conversion below fails.
                    TemperatureUtils.saveTemperatureUnit(appSettings.context, newUnit);
                    // convert the stored weather temperature to the new unit
                    try {
                        // Integer.parseInt throws NumberFormatException on null or non-integer
                        // text. The catch below then leaves the stored temperature untouched in
                        // the old unit while the new unit stays saved.
                        int weatherTemp = Integer.parseInt(WeatherPrefs.getInstance(mContext).temperature);
                        if (newUnit == 1) {
                            // Fahrenheit to Celsius, rounded to the nearest degree. For
                            // example, 50°F gives 18 / 1.8 = 10, and 27°F gives -2.78, which
                            // becomes -3.
                            WeatherPrefs.getInstance(mContext).setTemperature("" + Math.round((weatherTemp - 32) / 1.8f));
                        } else {
                            // The other direction is delegated to
                            // TemperatureUtils.celsiusToFahrenheit, and its result is stored as
                            // text.
                            WeatherPrefs.getInstance(mContext).setTemperature(TemperatureUtils.celsiusToFahrenheit(mContext, weatherTemp)+"");
                        }
                    } catch (NumberFormatException e) {
                    }
                    // The highlight is refreshed from the unit just saved, not from newUnit, so
                    // display and storage cannot disagree.
                    updateTemperatureUnitAlpha();

                    // The report passes the old label then the new one. A prevUnit of 1 means the
                    // switch went from Celsius to Fahrenheit.
                    if(prevUnit == 1){
                        DownloadStatReporter.reportValueChange("temperature_unit", "\u00b0C_s", "\u00b0F_s");
                    }else{
                        DownloadStatReporter.reportValueChange("temperature_unit", "\u00b0F_s", "\u00b0C_s");
                    }
                    break;
                case R.id.settings_rate:
                    if (rateUsHelper == null) {
                        // The dialog is built once with these arguments and the rate config. Later
                        // taps reuse the same instance.
                        rateUsHelper = RateUsDialog.create(this, 4098,AppSettings.getInstance(mContext).rateConfig);
                    }
                    DensityUtil.showDialog(rateUsHelper);
                    Bundle rateBundle = new Bundle();
                    rateBundle.putString("name_s", "rate_us");
                    rateBundle.putString("from_source_s", "settings");
                    DownloadStatReporter.reportEvent(67262581, rateBundle);
                    break;
                case R.id.settings_easy_search_settings:
                    easySearchPref.setChecked(!SettingsHelper.isQuickSearchEnabled(mContext));
                    break;
                case R.id.settings_input_suggestion:
                    inputSuggestionPref.setChecked(!isInputSuggestionEnabled());
                    break;
                case R.id.settings_search_engine:
                    Intent intentS = new Intent(this, SearchEngineActivity.class);
                    startActivity(intentS);
                    break;
                case R.id.settings_adblock_settings:
                    Intent intentA = new Intent(this, AdBlockSettingActivity.class);
                    startActivity(intentA);
                    Bundle adBlockBundle = new Bundle();
                    adBlockBundle.putString("name_s", "ad_block");
                    adBlockBundle.putString("from_source_s", "settings");
                    DownloadStatReporter.reportEvent(67262581, adBlockBundle);
                    break;
                case R.id.settings_search_voice:
                    // Any exception from starting the component is swallowed, so a tap that cannot
                    // be served leaves the screen as it is.
                    try {
                        Intent i = new Intent();
                        i.setComponent(new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.voicesearch.VoiceSearchPreferences"));
                        startActivity(i);
                    } catch (Exception e) {

                    }
                    break;
                case R.id.settings_notification_search_bar:
                    notificationSearchBarPref.setChecked(!isNotificationSearchBarEnabled());
                    break;
                case R.id.settings_restore_last_webpages:
                    restoreLastPagesPref.setChecked(!isRestoreLastPagesEnabled());
                    break;
                case R.id.settings_about:
                    // seven taps within 30 seconds trigger the hidden debug actions
                    if(mAboutClickCount == 0) {
                        mAboutClickStartTime = System.currentTimeMillis();
                    }
                    mAboutClickCount++;
                    if(mAboutClickCount == 7) {
                        long totalTime = System.currentTimeMillis() - mAboutClickStartTime;
                        if(totalTime <= 30000L) {
                            DebugHelper.enableDebugMode();
                            DebugHelper.showDebugInfo();
                        } else {
                            mAboutClickStartTime = 0;
                            mAboutClickCount = 0;
                        }
                    }
                    break;
                case R.id.settings_download_notify:
                    downloadNotifyPref.setChecked(!isDownloadNotifyEnabled());
                    break;
                case R.id.settings_flash:
                    // When the named package is missing, an install dialog is shown instead of
                    // opening FlashSettingsActivity.
                    boolean flashInstalled = PackageUtils.isPackageInstalled(mContext, "com.adobe.flashplayer");
                    if (!flashInstalled) {
                        CustomDialog.showInstallFlashDialog(this);
                    } else {
                        startActivity(new Intent(this, FlashSettingsActivity.class));
                    }
                    break;
                case R.id.settings_privacy_policy:
                    // The URL comes from PrivacyPolicyConfig and is opened in the app's own
                    // browser activity as an ACTION_VIEW intent, not through a chooser.
                    String url = PrivacyPolicyConfig.getInstance(mContext).getPrivacyPolicyUrl();

                    try {
                        Intent i = new Intent(this, SuperBrowserActivity.class);
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        // FLAG_ACTIVITY_NEW_TASK starts the browser activity as a new task rather
                        // than stacking it on top of this screen.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } catch (Exception e) {

                    }
                    // The click report is sent even when starting the browser activity threw and
                    // was swallowed above.
                    DownloadStatReporter.reportClick("terms&privacy");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The rate dialog is dismissed as soon as the screen is no longer visible, and the call is
        // repeated in onDestroy.
        DensityUtil.dismissDialog(rateUsHelper);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DensityUtil.dismissDialog(rateUsHelper);
    }

    private boolean isDownloadNotifyEnabled() {
        // Download notifications count as on when the multi-process store holds no value.
        return MultiProcessPrefs.getBoolean(mContext, "service_process_sp", "sp_key_is_show_download_notification", true);
    }

    private boolean isInputSuggestionEnabled() {
        return AppSettings.getInstance(mContext).supportInputSuggestion;
    }

    private boolean isConfirmOnExitEnabled() {
        return AppSettings.getInstance(mContext).confirmOnExit;
    }

    private boolean isClearCacheOnExitEnabled() {
        return AppSettings.getInstance(mContext).clearCacheOnExit;
    }

    /**
     * This method is package-private rather than private, and it defaults to false, so the
     * notification search bar starts off when nothing has been stored.
     */
    final boolean isNotificationSearchBarEnabled() {
        return MultiProcessPrefs.getBoolean(mContext, "service_process_sp", "sp_key_settings_notification_search_bar", false);
    }

    private boolean isRestoreLastPagesEnabled() {
        return AppSettings.getInstance(mContext).restoreLastWebpage;
    }
}
