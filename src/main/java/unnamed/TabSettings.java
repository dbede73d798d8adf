package unnamed;

import android.webkit.WebSettings;

/**
 * Applies the app's settings to a tab's web view.
 */
public final class TabSettings {
    private static final String DESKTOP_UA = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";
    public final AppSettings settings;

    public TabSettings(WebSettings webSettings, AppSettings settings) {
        this.settings = settings;
        apply(webSettings);
    }

    /** Does nothing for a tab without a web view yet. */
    public void apply(WebSettings ws) {
        if (ws == null || settings == null) {
            return;
        }
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setDisplayZoomControls(false);
        ws.setUseWideViewPort(true);
        // Force zoom lets a page be zoomed out to fit even when its viewport forbids it.
        ws.setLoadWithOverviewMode(settings.forceZoom);
        ws.setLoadsImagesAutomatically(!settings.noImageMode);
        // Quick mode takes cached pages before the network.
        ws.setCacheMode(settings.quickMode ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);
        ws.setUserAgentString(settings.desktopMode ? DESKTOP_UA : null);
        ws.setTextZoom(PrefsUtil.getInt(settings.context, "sp_key_new_font_size_setting", 100));
    }
}
