package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.WindowManager;

import com.selvivo.browser.app.SuperBrowserApplication;
import com.selvivo.nativenews.activity.NewsDetailsActivity;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * News helpers: the reader's intent, favorites and read marks (kept by the app in its news
 * preferences as sets of news ids), the share URL, the network type and the news font size.
 */
public final class NewsUtils {
    private static final String PREFS = "news_prefs";
    static final String KEY_FAVORITES = "news_favorites";
    static final String KEY_READ = "news_read";
    /** small, normal or large; set in NewsSettingsView. */
    public static final String KEY_FONT_SIZE = "sp_key_news_font_size";

    /**
     * Opens the reader for the item with the extras NewsDetailsActivity.loadIntent reads.
     *
     * @param from 0 the news home, 3 a recommended item; 1 (no favorite, no recommendations, back to
     *             the news home on finish) is for openers outside the news screens
     */
    public static void openNewsDetails(Context context, NewsItem item, int from) {
        NewsData data = item.newsData;
        Intent intent = new Intent(context, NewsDetailsActivity.class);
        intent.putExtra("apus_news_details_url", data.url);
        intent.putExtra("apus_news_orig_url", data.url);
        intent.putExtra("apus_news_c_t", item.id);
        intent.putExtra("apus_news_title", data.title);
        intent.putExtra("apus_news_img_url", data.imageUrl);
        intent.putExtra("apus_news_from", from);
        intent.putExtra("apus_news_category", data.category);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static boolean isFavorite(Context context, long newsId) {
        return getIds(context, KEY_FAVORITES).contains(String.valueOf(newsId));
    }

    public static void addFavorite(Context context, long newsId) {
        updateIds(context, KEY_FAVORITES, newsId, true);
    }

    public static void removeFavorite(Context context, long newsId) {
        updateIds(context, KEY_FAVORITES, newsId, false);
    }

    static Set<String> getIds(Context context, String key) {
        return prefs(context).getStringSet(key, Collections.<String>emptySet());
    }

    static synchronized void updateIds(Context context, String key, long newsId, boolean add) {
        Set<String> ids = new HashSet<>(getIds(context, key));
        if (add) {
            ids.add(String.valueOf(newsId));
        } else {
            ids.remove(String.valueOf(newsId));
        }
        prefs(context).edit().putStringSet(key, ids).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The news server's share page for the article (news_share_url of news_config.prop), or null
     * when there is no URL or no share page.
     */
    public static String getShareUrl(String url) {
        String page = SuperBrowserApplication.appContext == null ? null
                : NewsDataManager.getInstance(SuperBrowserApplication.appContext).config.getString("news_share_url");
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(page)) {
            return null;
        }
        return page + "?url=" + Uri.encode(url);
    }

    /**
     * 0 no connection, 1 Wi-Fi or another unmetered kind, 2 mobile.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 1;
    }

    /**
     * A fullscreen window has no status bar to tint.
     */
    public static boolean shouldSkipTint(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    /** Text zoom in percent for the news font size setting. */
    public static int getTextZoom(Context context) {
        String size = PrefsUtil.getString(context, KEY_FONT_SIZE, "normal");
        return "small".equals(size) ? 85 : "large".equals(size) ? 125 : 100;
    }
}
