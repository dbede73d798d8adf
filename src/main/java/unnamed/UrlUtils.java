package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

public final class UrlUtils {
    /**
     * The text as a URL: kept when it has a scheme, "http://" added when it is a host (with an
     * optional port and path); null for anything else, such as words to search for.
     */
    public static String toValidUrl(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        if (t.length() == 0 || t.contains(" ")) {
            return null;
        }
        if (URLUtil.isValidUrl(t)) {
            return t;
        }
        if (Patterns.WEB_URL.matcher(t).matches() || t.startsWith("localhost")) {
            return "http://" + t;
        }
        return null;
    }

    /** The host of a URL, with or without its scheme; the text itself when it has none. */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String host = Uri.parse(url.contains("://") ? url : "http://" + url).getHost();
        return host == null ? url : host;
    }

    /** The name under the top-level domain: "vimeo" for https://player.vimeo.com/x. */
    public static String getDomainName(String url) {
        String host = getHost(url);
        if (host == null) {
            return null;
        }
        String[] parts = host.split("\\.");
        return parts.length >= 2 ? parts[parts.length - 2] : host;
    }

    /** Opens the app's store page, in the store app or else on the web. */
    public static void checkUpdate(Context context) {
        String id = context.getPackageName();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + id));
            context.startActivity(intent);
        }
    }
}
