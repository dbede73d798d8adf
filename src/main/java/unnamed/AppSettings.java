/*
 * Holds the browser's settings as public fields of one shared object per application context. The
 * constructor reads every field from PrefsUtil with its default. Each setter writes both the field
 * and its preference, so the object and storage stay equal for those keys. Fields without a setter
 * here are never written back by this class. isDefaultBrowser is not stored; it is asked of the
 * package manager when the object is made and on each checkDefaultBrowser call.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

/**
 * One shared settings object. Fields are loaded from PrefsUtil once; writers update the field and
 * the preference together.
 */
public final class AppSettings {
    /**
     * instance is replaced when getInstance is handed a different application context.
     */
    private static AppSettings instance;

    /**
     * This is always the application context, because getInstance is the only caller of the
     * constructor, so the static instance does not hold an Activity.
     */
    public final Context context;
    public boolean supportInputSuggestion;
    public boolean confirmOnExit;
    public boolean clearCacheOnExit;
    public boolean restoreLastWebpage;
    public boolean forceZoom;
    public boolean desktopMode;
    /**
     * isDefaultBrowser is not a preference; checkDefaultBrowser computes it in the constructor.
     */
    public boolean isDefaultBrowser;
    public int flashDisplayMode;
    /** 1 Celsius, any other value Fahrenheit; stored by TemperatureUtils.saveTemperatureUnit under "sp_key_temperature_unit". */
    public int temperatureUnit;
    public String rateConfig;
    public boolean homePromotionEnabled;
    public boolean nightMode;
    public boolean downloadActive;
    public boolean fullscreenMode;
    public boolean quickMode;
    public boolean noImageMode;
    public boolean showDownloadHotPoint;
    public long menuAdLastRequestTime;
    public boolean primaryTwitterEnabled;
    public boolean secondaryTwitterEnabled;
    public int preferredTwitterType;
    public long primaryTwitterRequestTime;
    public boolean primaryTwitterHasData;
    public long secondaryTwitterRequestTime;
    public boolean secondaryTwitterHasData;
    public long headlinesRequestTime;
    public boolean newsLangRequested;
    public long newsLangRequestTime;
    public boolean headlinesUpdateEnabled;
    public int feedSource;

    private AppSettings(Context context) {
        this.context = context;
        // Defaults apply only to keys never written: input suggestion, restoring the last page,
        // home promotion and headline updates start on, and the other booleans start off.
        supportInputSuggestion = PrefsUtil.getBoolean(context, "sp_key_support_input_suggestion", true);
        confirmOnExit = PrefsUtil.getBoolean(context, "sp_key_confirm_on_exit", false);
        clearCacheOnExit = PrefsUtil.getBoolean(context, "sp_key_clear_cache_on_exit", false);
        restoreLastWebpage = PrefsUtil.getBoolean(context, "sp_key_restore_last_webpage_on_startup", true);
        forceZoom = PrefsUtil.getBoolean(context, "sp_key_force_zoom", false);
        desktopMode = PrefsUtil.getBoolean(context, "sp_key_current_tab_is_desktop_mode", false);
        flashDisplayMode = PrefsUtil.getInt(context, "sp_key_flash_display_mode", 0);
        temperatureUnit = PrefsUtil.getInt(context, "sp_key_temperature_unit", 1);
        rateConfig = PrefsUtil.getString(context, "sp_key_rate_config", "");
        homePromotionEnabled = PrefsUtil.getBoolean(context, "sp_key_home_promotion_enabled", true);
        nightMode = PrefsUtil.getBoolean(context, "sp_key_night_mode", false);
        downloadActive = PrefsUtil.getBoolean(context, "sp_key_download_active", false);
        fullscreenMode = PrefsUtil.getBoolean(context, "sp_key_fullscreen_mode", false);
        quickMode = PrefsUtil.getBoolean(context, "sp_key_quick_mode", false);
        noImageMode = PrefsUtil.getBoolean(context, "sp_key_no_image_mode", false);
        showDownloadHotPoint = PrefsUtil.getBoolean(context, "sp_key_show_download_hot_point", false);
        // These getLong calls pass no default, so PrefsUtil decides what a missing key returns.
        menuAdLastRequestTime = PrefsUtil.getLong(context, "menu_bar_ad_last_request_time");
        primaryTwitterEnabled = PrefsUtil.getBoolean(context, "sp_key_primary_twitter_enabled", false);
        secondaryTwitterEnabled = PrefsUtil.getBoolean(context, "sp_key_secondary_twitter_enabled", false);
        preferredTwitterType = PrefsUtil.getInt(context, "sp_key_preferred_twitter_type", 0);
        primaryTwitterRequestTime = PrefsUtil.getLong(context, "sp_key_primary_twitter_request_time");
        primaryTwitterHasData = PrefsUtil.getBoolean(context, "sp_key_primary_twitter_has_data", false);
        secondaryTwitterRequestTime = PrefsUtil.getLong(context, "sp_key_secondary_twitter_request_time");
        secondaryTwitterHasData = PrefsUtil.getBoolean(context, "sp_key_secondary_twitter_has_data", false);
        headlinesRequestTime = PrefsUtil.getLong(context, "sp_key_headlines_request_time");
        newsLangRequested = PrefsUtil.getBoolean(context, "sp_key_news_lang_requested", false);
        newsLangRequestTime = PrefsUtil.getLong(context, "sp_key_news_lang_request_time");
        headlinesUpdateEnabled = PrefsUtil.getBoolean(context, "sp_key_headlines_update_enabled", true);
        feedSource = PrefsUtil.getInt(context, "sp_key_feed_source", 0);
        // This call runs last and only needs context, which is set first.
        isDefaultBrowser = checkDefaultBrowser();
    }

    /** One per application context (a new one only where the host makes a new application). */
    public static synchronized AppSettings getInstance(Context context) {
        // Contexts are compared by identity, so repeated calls reuse the loaded fields. Preference
        // changes made outside these setters are not picked up until a new instance is built.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppSettings(context.getApplicationContext());
        }
        return instance;
    }

    /** Rechecks isDefaultBrowser: true when this app handles plain http links by default. */
    public boolean checkDefaultBrowser() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        return info != null && info.activityInfo != null
                && context.getPackageName().equals(info.activityInfo.packageName);
    }

    public void setConfirmOnExit(boolean value) {
        confirmOnExit = value;
        PrefsUtil.putBoolean(context, "sp_key_confirm_on_exit", value);
    }

    public void setClearCacheOnExit(boolean value) {
        clearCacheOnExit = value;
        PrefsUtil.putBoolean(context, "sp_key_clear_cache_on_exit", value);
    }

    public void setDownloadActive(boolean value) {
        downloadActive = value;
        PrefsUtil.putBoolean(context, "sp_key_download_active", value);
    }

    public void setShowDownloadHotPoint(boolean value) {
        showDownloadHotPoint = value;
        PrefsUtil.putBoolean(context, "sp_key_show_download_hot_point", value);
    }

    public void setFeedSource(int value) {
        feedSource = value;
        PrefsUtil.putInt(context, "sp_key_feed_source", value);
    }

    /** Records a tweets answer of type 0 (primary) or 1 (secondary). */
    public void setTwitterData(int type, long time, boolean hasData) {
        // Any type other than 0 counts as secondary, so 1 and 2 both update the secondary fields.
        if (type == 0) {
            primaryTwitterRequestTime = time;
            primaryTwitterHasData = hasData;
        } else {
            secondaryTwitterRequestTime = time;
            secondaryTwitterHasData = hasData;
        }
        // The same type test picks the preference keys, so memory and storage always change the
        // same pair.
        PrefsUtil.putLong(context, type == 0 ? "sp_key_primary_twitter_request_time" : "sp_key_secondary_twitter_request_time", time);
        PrefsUtil.putBoolean(context, type == 0 ? "sp_key_primary_twitter_has_data" : "sp_key_secondary_twitter_has_data", hasData);
    }

    public void setHeadlinesRequestTime(long value) {
        headlinesRequestTime = value;
        PrefsUtil.putLong(context, "sp_key_headlines_request_time", value);
    }

    /** Records that the news language was asked for at the given time. */
    public void setNewsLangRequestTime(long value) {
        // The requested flag is set as well, so after one call newsLangRequested stays true in
        // memory and storage.
        newsLangRequested = true;
        newsLangRequestTime = value;
        PrefsUtil.putBoolean(context, "sp_key_news_lang_requested", true);
        PrefsUtil.putLong(context, "sp_key_news_lang_request_time", value);
    }
}
