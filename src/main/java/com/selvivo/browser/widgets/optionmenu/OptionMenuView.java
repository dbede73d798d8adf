/*
 * Builds the browser's option menu panel: entries that open screens, toggle quick, no-image and
 * fullscreen modes, or share the app, plus an account header and an ad slot. init wires every
 * entry to onClick and makes this view the host of a MenuAdLoader, whose MenuAdHost methods here
 * supply the request interval and store the last request time. adListener binds an ad only while
 * adRequested and adShowing are both true. Toggles update the AppSettings instance, persist the
 * change and notify the OptionMenuPanel callback, and each click then dismisses the panel fragment
 * when one is set. closeMenu routes closing through the ui controller.
 */
package com.selvivo.browser.widgets.optionmenu;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selvivo.browser.R;
import com.selvivo.browser.account.AccountOptionMenuView;
import com.selvivo.browser.ad.BrowserAdView;
import com.selvivo.browser.app.SuperBrowserApplication;
import com.selvivo.browser.bookmark.BookMarkAndHistoryActivity;
import com.selvivo.browser.download_v2.DownloadListActivity;
import com.selvivo.browser.offlinereader.OfflineReaderListActivity;
import com.selvivo.browser.settings.BrowserDataClearActivity;

import unnamed.MenuAdLoader;
import unnamed.MenuAdHost;
import unnamed.RemoteAdConfig;
import unnamed.DownloadStatReporter;
import unnamed.WeatherController;
import unnamed.PrivacySiteHelper;
import unnamed.PrefsUtil;
import unnamed.AppSettings;
import unnamed.ShareHelper;
import unnamed.DensityUtil;
import unnamed.OptionMenuPanel;
import unnamed.NewsData;

public class OptionMenuView extends LinearLayout implements MenuAdHost, View.OnClickListener {
    public MenuAdLoader.AdListener adListener;
    public MenuAdLoader adController;
    public BrowserAdView adView;
    private Activity activity;
    public AccountOptionMenuView accountView;
    public Context context;

    public OptionMenuView(Context context) {
        this(context, null);
    }

    public OptionMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OptionMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Defaults are assigned before init; adShowing starts true and adRequested false, so no
        // loaded ad is bound until a request has been flagged.
        this.width = 350;
        this.duration = 350;
        this.hidden = false;
        this.adRequested = false;
        this.adShowing = true;
        this.touching = false;
        this.showIcons = true;
        this.showDividers = true;
        // Besides the load handling described inside, a click on the ad closes the menu, and
        // opened and closed toggle the touching flag that onAdFinished checks.
        this.adListener = new MenuAdLoader.AdListener() {
            @Override
            public final void onAdLoaded(NewsData data) {
                // Ads arriving after the menu stopped wanting them are dropped. The UI controller
                // is told before binding.
                if (OptionMenuView.this.adRequested && OptionMenuView.this.adShowing) {
                    if (OptionMenuView.this.uiController != null) {
                        OptionMenuView.this.uiController.onMenuAdShown();
                    }
                    OptionMenuView.this.adView.bindAd(data, 5);
                    // An ad view left GONE by onAdClosed is made visible again once a new ad has
                    // been bound.
                    if (OptionMenuView.this.adView != null && OptionMenuView.this.adView.getVisibility() == View.GONE) {
                        OptionMenuView.this.adView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public final void onAdClicked() {
                OptionMenuView.this.closeMenu();
            }

            @Override
            public final void onAdOpened() {
                OptionMenuView.this.touching = true;
            }

            @Override
            public final void onAdClosed() {
                // Clearing touching lets the next onAdFinished close the menu, and the ad view
                // stays hidden until another ad loads.
                OptionMenuView.this.touching = false;
                if (OptionMenuView.this.adView != null && OptionMenuView.this.adView.getVisibility() == View.VISIBLE) {
                    OptionMenuView.this.adView.setVisibility(View.GONE);
                }
            }
        };
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OptionMenuView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.width = 350;
        this.duration = 350;
        this.hidden = false;
        this.adRequested = false;
        this.adShowing = true;
        this.touching = false;
        this.showIcons = true;
        this.showDividers = true;
        // This constructor installs AdStateListener, a named class with the same behaviour as the
        // anonymous listener in the three-argument constructor.
        this.adListener = new AdStateListener();

        init(context);
    }

    /**
     * Mirrors the anonymous listener: binds a loaded ad only when adRequested and adShowing are
     * both true, closes the menu on click and tracks the opened state in touching.
     */
    class AdStateListener implements MenuAdLoader.AdListener {
        AdStateListener() {
        }

        @Override
        public final void onAdLoaded(NewsData ad) {
            if (OptionMenuView.this.adRequested && OptionMenuView.this.adShowing) {
                if (OptionMenuView.this.uiController != null) {
                    OptionMenuView.this.uiController.onMenuAdShown();
                }
                OptionMenuView.this.adView.bindAd(ad, 5);
                if (OptionMenuView.this.adView != null && OptionMenuView.this.adView.getVisibility() == View.GONE) {
                    OptionMenuView.this.adView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public final void onAdClicked() {
            OptionMenuView.this.closeMenu();
        }

        @Override
        public final void onAdOpened() {
            OptionMenuView.this.touching = true;
        }

        @Override
        public final void onAdClosed() {
            OptionMenuView.this.touching = false;
            if (OptionMenuView.this.adView != null && OptionMenuView.this.adView.getVisibility() == View.VISIBLE) {
                OptionMenuView.this.adView.setVisibility(View.GONE);
            }
        }
    }

    private OptionMenuTextView bookmarkView;
    private OptionMenuTextView downloadView;
    private TwoStateTextView fullscreenView;
    private TwoStateTextView quickModeView;
    private TwoStateTextView noImageView;
    private OptionMenuTextView privacySitesView;
    private OptionMenuTextView clearDataView;
    private OptionMenuTextView tellFriendsView;
    private OptionMenuTextView offlineReaderView;
    private View downloadHotPoint;
    private boolean shareEnabled;
    private OptionMenuPanel.Callback callback;
    private WeatherController uiController;
    private OptionMenuPanel fragment;
    private final int width;
    public boolean showIcons;
    public boolean showDividers;
    /**
     * adRequested and adShowing must both be true for a loaded ad to be bound and shown.
     */
    public boolean adRequested;
    public boolean adShowing;
    private int duration;
    private boolean hidden;
    /**
     * True between onAdOpened and onAdClosed; while set, onAdFinished leaves the menu open.
     */
    private boolean touching;

    /**
     * The ui controller is told when an ad is shown and is asked by closeMenu to hide the menu.
     */
    public void setUiController(WeatherController uiController) {
        this.uiController = uiController;
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);

        // The layout is inflated with this as root, so every findViewById lookup below depends on
        // it having run first.
        LayoutInflater.from(this.context).inflate(R.layout.option_menu_view1, this);

        bookmarkView = (OptionMenuTextView) findViewById(R.id.menu_bookmark);
        bookmarkView.setOnClickListener(this);

        downloadView = (OptionMenuTextView) findViewById(R.id.menu_download);
        downloadView.setOnClickListener(this);

        quickModeView = (TwoStateTextView) findViewById(R.id.menu_quick_mode);
        quickModeView.setOnClickListener(this);

        // The account view gets no click listener here; applySettings and setBackground check it
        // for null before using it.
        accountView = (AccountOptionMenuView) findViewById(R.id.account_view);

        this.noImageView = (TwoStateTextView) findViewById(R.id.menu_no_img_mode);
        this.noImageView.setOnClickListener(this);

        tellFriendsView = (OptionMenuTextView) findViewById(R.id.menu_tell_friends);
        tellFriendsView.setOnClickListener(this);

        fullscreenView = (TwoStateTextView) findViewById(R.id.menu_fullscreen);
        fullscreenView.setOnClickListener(this);

        downloadHotPoint = findViewById(R.id.download_hot_point);

        // setIcon and setIcons must run before applySettings, because setChecked builds each
        // toggle's drawable from the ids stored by setIcons.
        bookmarkView.setIcon(R.drawable.menu_icon_history);
        downloadView.setIcon(R.drawable.menu_icon_download);
        fullscreenView.setIcons(R.drawable.menu_icon_fullscreen_selected, R.drawable.menu_icon_fullscreen);
        noImageView.setIcons(R.drawable.menu_icon_no_image_selected, R.drawable.menu_icon_no_image);
        quickModeView.setIcons(R.drawable.menu_icon_speed_selected, R.drawable.menu_icon_speed);
        tellFriendsView.setIcon(R.drawable.menu_icon_friend);

        privacySitesView = (OptionMenuTextView) findViewById(R.id.menu_privacy_sites);
        privacySitesView.setOnClickListener(this);
        privacySitesView.setIcon(R.drawable.menu_icon_privacy);

        clearDataView = (OptionMenuTextView) findViewById(R.id.menu_clear_data);
        clearDataView.setOnClickListener(this);
        clearDataView.setIcon(R.drawable.menu_icon_clear);

        offlineReaderView = (OptionMenuTextView) findViewById(R.id.menu_offline_reader);
        offlineReaderView.setOnClickListener(this);
        offlineReaderView.setIcon(R.drawable.menu_icon_offine);

        this.adView = (BrowserAdView) findViewById(R.id.menu_ad_view);
        this.adController = new MenuAdLoader(this.context);
        // Makes this view the loader's MenuAdHost, the side that answers for the request interval
        // and the last request time.
        this.adController.host = this;

        // The first sync passes true, so tell friends shares directly until applySettings is
        // called again with false.
        applySettings(true);
    }

    public void setCallback(OptionMenuPanel.Callback callback) {
        this.callback = callback;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Reads each setting once per call, so the toggles, the download hot point and the night mode
     * styling show the values as of the last call; shareEnabled decides how tell friends behaves.
     */
    public final void applySettings(boolean shareEnabled) {
        boolean nightMode = AppSettings.getInstance(context).nightMode;
        this.shareEnabled = shareEnabled;
        fullscreenView.setChecked(AppSettings.getInstance(context).fullscreenMode);
        quickModeView.setChecked(AppSettings.getInstance(context).quickMode);
        if (AppSettings.getInstance(context).showDownloadHotPoint) {
            downloadHotPoint.setVisibility(VISIBLE);
        } else {
            downloadHotPoint.setVisibility(View.GONE);
        }
        noImageView.setChecked(AppSettings.getInstance(context).noImageMode);
        // Ad dividers show only in night mode.
        if (nightMode) {
            this.adView.setTopDividerVisiable(true);
            this.adView.setBottomDividerVisiable(true);
        } else {
            this.adView.setTopDividerVisiable(false);
            this.adView.setBottomDividerVisiable(false);
        }
        if (this.adView != null) {
            this.adView.setNightMode(nightMode);
        }
        if (this.accountView != null) {
            if (nightMode) {
                accountView.titleView.setTextColor(ContextCompat.getColor(accountView.context, R.color.account_login_text_colot_night));
                accountView.summaryView.setTextColor(ContextCompat.getColor(accountView.context, R.color.account_login_text_colot_night));
            } else {
                accountView.titleView.setTextColor(ContextCompat.getColor(accountView.context, R.color.white));
                accountView.summaryView.setTextColor(ContextCompat.getColor(accountView.context, R.color.white));
            }
            // After recolouring, the account header refreshes its info and its icon.
            accountView.updateAccountInfo();
            accountView.updateIcon();
        }
    }

    @Override
    public void onClick(View v) {
        boolean on;
        // This local shadows the context field with the application context; only the quick mode
        // toast uses it, while the other branches use this.context or the activity.
        Context context = SuperBrowserApplication.appContext;
        switch (v.getId()) {
            case R.id.menu_quick_mode:
                // Each toggle reads the current value, logs old and new values, writes the
                // settings field and its preference key, notifies the callback and updates the
                // checked state; for example, quick mode false becomes true, the preference stores
                // true and the on toast shows.
                on = !AppSettings.getInstance(this.context).quickMode;
                AppSettings quickModeSettings = AppSettings.getInstance(this.context);
                DownloadStatReporter.logSettingChange("speed_mode", quickModeSettings.quickMode, on);
                quickModeSettings.quickMode = on;
                PrefsUtil.putBoolean(quickModeSettings.context, "sp_key_quick_mode", on);
                if (on) {
                    DensityUtil.showToast(context, context.getString(R.string.quick_mode_on_toast), Toast.LENGTH_SHORT);
                } else {
                    DensityUtil.showToast(context, context.getString(R.string.quick_mode_off_toast), Toast.LENGTH_SHORT);
                }
                if (this.callback != null) {
                    this.callback.onQuickModeChanged(on);
                }
                this.quickModeView.setChecked(on);
                break;
            case R.id.menu_no_img_mode:
                // Here on holds the value from before the toggle, so the off toast shows when
                // no-image mode was on, and the view is set to the inverse.
                on = AppSettings.getInstance(this.context).noImageMode;
                AppSettings noImageSettings = AppSettings.getInstance(this.context);
                boolean enabled = !on;
                DownloadStatReporter.logSettingChange("no_image", noImageSettings.noImageMode, enabled);
                noImageSettings.noImageMode = enabled;
                PrefsUtil.putBoolean(noImageSettings.context, "sp_key_no_image_mode", enabled);
                if (on) {
                    DensityUtil.showToast(this.context, this.context.getString(R.string.no_img_mode_off_toast), Toast.LENGTH_SHORT);
                } else {
                    DensityUtil.showToast(this.context, this.context.getString(R.string.no_img_mode_on_toast), Toast.LENGTH_SHORT);
                }
                if (this.callback != null) {
                    this.callback.onNoImageModeChanged(on);
                }
                this.noImageView.setChecked(!on);
                break;
            case R.id.menu_fullscreen:
                on = !AppSettings.getInstance(this.context).fullscreenMode;
                AppSettings fullscreenSettings = AppSettings.getInstance(this.context);
                DownloadStatReporter.logSettingChange("full_screen", fullscreenSettings.fullscreenMode, on);
                fullscreenSettings.fullscreenMode = on;
                PrefsUtil.putBoolean(fullscreenSettings.context, "sp_key_fullscreen_mode", on);
                if (this.callback != null) {
                    this.callback.onFullscreenModeChanged(on);
                }
                this.fullscreenView.setChecked(on);
                break;
            case R.id.menu_privacy_sites:
                // Navigation entries tell the callback first, launch a screen only when an
                // activity has been set, and log the click even when nothing was launched.
                if (this.callback != null) {
                    this.callback.onMenuItemClicked();
                }
                if (this.activity != null) {
                    PrivacySiteHelper.open(this.activity);
                }
                DownloadStatReporter.logMenuClick("privacy_sites");
                break;
            case R.id.menu_offline_reader:
                if (this.callback != null) {
                    this.callback.onMenuItemClicked();
                }
                if (this.activity != null) {
                    this.activity.startActivity(new Intent(this.activity, OfflineReaderListActivity.class));
                }
                DownloadStatReporter.logMenuClick("offline_page");
                break;
            case R.id.menu_bookmark:
                if (this.callback != null) {
                    this.callback.onMenuItemClicked();
                }
                Intent intent = new Intent(this.context, BookMarkAndHistoryActivity.class);
                if (this.activity != null) {
                    // Started for a result with request code 4097, so the result comes back to the
                    // host activity's onActivityResult.
                    this.activity.startActivityForResult(intent, 4097);
                }
                DownloadStatReporter.logMenuClick("bookmark/history");
                break;
            case R.id.menu_clear_data:
                if (this.callback != null) {
                    this.callback.onMenuItemClicked();
                }
                if (this.activity != null) {
                    this.activity.startActivity(new Intent(this.activity, BrowserDataClearActivity.class));
                }
                DownloadStatReporter.logMenuClick("clear_data");
                break;
            case R.id.menu_download:
                if (this.callback != null) {
                    this.callback.onMenuItemClicked();
                }
                if (this.activity != null) {
                    this.activity.startActivity(new Intent(this.activity, DownloadListActivity.class));
                }
                // Opening downloads clears the hot point flag; in this class the dot's visibility
                // is set only in applySettings.
                AppSettings.getInstance(this.context).setShowDownloadHotPoint(false);
                DownloadStatReporter.logMenuClick("download");
                break;
            case R.id.menu_tell_friends:
                if (this.callback != null) {
                    this.callback.onMenuItemClicked();
                }
                // With sharing enabled, the app is shared from the activity; otherwise the
                // callback handles the request, and nothing happens when the callback is also
                // unset.
                if (this.shareEnabled) {
                    ShareHelper.shareApp(this.activity);
                } else if (this.callback != null) {
                    this.callback.onShareRequested();
                }
                Bundle bundle = new Bundle();
                bundle.putString("name_s", "tell_friends");
                bundle.putString("from_source_s", "menu");
                DownloadStatReporter.logEvent(67262581, bundle);
                break;
            default:
                break;
        }
        // Reached after every branch, including toggles and unknown ids, so any click dismisses
        // the panel when a fragment has been set.
        if (this.fragment != null) {
            this.fragment.dismiss();
        }
    }

    public void setFragment(OptionMenuPanel fragment) {
        this.fragment = fragment;
    }

    @Override
    public long getAdRequestInterval() {
        RemoteAdConfig adConfig = RemoteAdConfig.getInstance(context);
        int intervalSeconds = adConfig.getInt(adConfig.config, "menu.bar.request.ad.interval.second", "jGYyjrs", 60);
        // The remote config interval is in seconds with 60 as the default, and a negative value
        // also falls back to 60: 30 gives 30000 ms, -5 gives 60000 ms and 0 gives 0.
        return (intervalSeconds >= 0 ? intervalSeconds : 60) * 1000L;
    }

    @Override
    public long getLastRequestAdTime() {
        return AppSettings.getInstance(context).menuAdLastRequestTime;
    }

    @Override
    public void setCurrentRequestAdTime(long time) {
        AppSettings settings = AppSettings.getInstance(context);
        // Writes the in-memory field that getLastRequestAdTime reads and persists the same value
        // under its preference key.
        settings.menuAdLastRequestTime = time;
        PrefsUtil.putLong(settings.context, "menu_bar_ad_last_request_time", time);
    }

    // Closes the menu unless the ad is currently opened.
    @Override
    public final void onAdFinished() {
        if (!touching) {
            closeMenu();
        }
    }

    /**
     * Slides the menu up into place while the guide is not shown.
     */
    public static final class SlideUpListener implements ValueAnimator.AnimatorUpdateListener {
        final OptionMenuView menuView;

        public SlideUpListener(OptionMenuView optionMenuView) {
            this.menuView = optionMenuView;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            // Maps the animated value v to an offset of 120 - 120v dp: 0 starts the menu 120dp
            // down, 0.5 gives 60dp and 1 leaves it in place; the cast needs a float animator.
            float alpha = ((Float) animation.getAnimatedValue()).floatValue();
            this.menuView.setTranslationY(DensityUtil.dp2px(this.menuView.context, 120.0f - (120.0f * alpha)));
        }
    }

    /**
     * Slides the menu up into place from further below while the guide is shown.
     */
    public static final class GuideSlideUpListener implements ValueAnimator.AnimatorUpdateListener {
        final OptionMenuView menuView;

        public GuideSlideUpListener(OptionMenuView optionMenuView) {
            this.menuView = optionMenuView;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            float alpha = ((Float) animation.getAnimatedValue()).floatValue();
            // The offset is 950(1 - v)/3 dp, so 0 starts about 316.7dp down and 1 ends at 0, a
            // longer travel than SlideUpListener's 120dp.
            this.menuView.setTranslationY(DensityUtil.dp2px(this.menuView.context, (950.0f * (1.0f - alpha)) / 3.0f));
        }
    }

    /**
     * Overloads View.setBackground with a colour int; it colours the three group containers and
     * the account header, skipping any of them not found in the layout.
     */
    public void setBackground(int color) {
        applyBackgroundColor(findViewById(R.id.first_group), color);
        applyBackgroundColor(findViewById(R.id.second_group), color);
        applyBackgroundColor(findViewById(R.id.third_group), color);
        if (accountView != null) {
            accountView.setBackground(color);
        }
    }

    private static void applyBackgroundColor(View view, int color) {
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    /**
     * Does nothing until setUiController has been called.
     */
    public final void closeMenu() {
        if (this.uiController != null) {
            this.uiController.hideOptionMenu();
        }
    }

}
