/*
 * Fetches the home feed's tweets and headlines over HTTP, parses the JSON answers into FeedItem
 * lists and keeps good answers in files under the app's files directory. Public methods only post
 * work to workHandler, so every network and file step runs on that looper's thread, and results
 * reach dataCallback or the given FetchCallback there. Tweets go through fetchTweets, which
 * reports loading state, delivers the list and, outside append mode, tells the callback whether
 * anything arrived. Headlines use the news language stored by requestLanguage (message 7), which
 * then asks requestListener to start a headlines fetch; message 5 replays the cached headlines.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fetches tweets and headlines for the home news feed from the URLs of newsfeed_config.prop. All work
 * runs on the looper given to the constructor. The last answers are kept in files, so a fetch inside
 * the request interval is served from disk.
 */
public final class NewsFetcher {
    /**
     * Hears the news list a fetch delivered.
     */
    public interface Listener {
        void onNewsLoaded(List<NewsItem> newsList);
    }

    /**
     * Hears the outcome of a news request (NewsDataManager answers recommendation requests here).
     */
    public interface Callback {
        void onSuccess(List<NewsItem> newsList);

        void onFailure(int code);
    }

    /** Headlines cache, the file NewsFeedManager checks before asking again. */
    static final String HEADLINES_CACHE = "b_n_n_c_f.db";

    /**
     * May be null: each delivery checks it first, and a fetch without it still writes the cache.
     */
    public NewsDataCallback dataCallback;
    /**
     * Told to fetch headlines when the language lookup ends, whether or not the lookup succeeded.
     */
    public FetchRequestListener requestListener;
    /**
     * Message 5 loads the cached headlines; message 7 asks for the news language of the country and
     * then tells requestListener to fetch headlines.
     */
    public Handler workHandler;
    /** 1 while the language request of message 7 runs, 0 otherwise. */
    public int state;
    /** Country the tweets were last asked for. */
    public String requestKey;
    /** Multi-language flag (0 or 1) the tweets were last asked with. */
    public int requestExtra;
    private final Context context;
    private final String headlinesUrl;
    private final String tweetsUrl;
    private final String langUrl;
    private final String defaultLang;
    private final String fakeCountry;
    private final String defaultCountry;
    private final int multiLang;
    private final int recentCount;
    private final int previousCount;

    public NewsFetcher(final Context context, final String headlinesUrl, final String tweetsUrl, final String langUrl, final String defaultLang, final String fakeCountry, final String defaultCountry, final int multiLang, final int recentCount, final int previousCount, final Looper looper) {
        this.context = context.getApplicationContext();
        this.headlinesUrl = headlinesUrl;
        this.tweetsUrl = tweetsUrl;
        this.langUrl = langUrl;
        // A null or empty default becomes "en", so fetchHeadlines has a language to send when none
        // has been stored.
        this.defaultLang = TextUtils.isEmpty(defaultLang) ? "en" : defaultLang;
        this.fakeCountry = fakeCountry;
        this.defaultCountry = defaultCountry;
        this.multiLang = multiLang;
        this.recentCount = recentCount;
        this.previousCount = previousCount;
        // Only messages 5 and 7 are handled, and any other what is ignored. The runnables posted
        // by the public methods share this looper, so messages and fetches run one at a time in
        // posting order.
        this.workHandler = new Handler(looper) {
            @Override
            public final void handleMessage(final Message msg) {
                if (msg.what == 5) {
                    loadCachedHeadlines();
                } else if (msg.what == 7) {
                    requestLanguage();
                }
            }
        };
    }

    /**
     * Delivers the cached tweets of the type, or asks for them when there is no cache.
     */
    public final void loadCachedTweets(final int type) {
        // A non-empty fakeCountry overrides the resolved country. Both fields are set before the
        // post, so they already hold this request's values when the method returns.
        this.requestKey = TextUtils.isEmpty(this.fakeCountry) ? country() : this.fakeCountry;
        this.requestExtra = this.multiLang;
        this.workHandler.post(new Runnable() {
            @Override
            public void run() {
                final String body = readFile(tweetsCache(type));
                final ArrayList<FeedItem> tweets = body == null ? null : parseTweets(body);
                // An absent, unreadable, malformed or empty cache all count as no cache. Each
                // leads to a non-silent network request for recentCount tweets, so the loading
                // indicator shows.
                if (tweets == null || tweets.isEmpty()) {
                    requestTweets(NewsFetcher.this.recentCount, type, false);
                } else if (NewsFetcher.this.dataCallback != null) {
                    // The argument 1 marks the list as coming from the cache, and mode 0 makes it
                    // a plain load rather than an append.
                    NewsFetcher.this.dataCallback.onTweetsReceived(tweets, 1, 0, type);
                }
            }
        });
    }

    /**
     * Asks for the newest tweets of the type.
     */
    public final void requestTweets(final int count, final int type, final boolean silent) {
        this.requestKey = TextUtils.isEmpty(this.fakeCountry) ? country() : this.fakeCountry;
        this.requestExtra = this.multiLang;
        // maxId 0 leaves out max_id, so the server is asked for the newest tweets.
        this.fetchTweets(this.requestKey, 0L, this.requestExtra, type, silent, 0, count);
    }

    /**
     * Mode 3 asks for the tweets older than maxId (the smallest resource id shown) and delivers
     * them with arg2 3, to be appended; any other mode asks for the newest ones.
     */
    public final void requestTweetUpdate(final String key, final long maxId, final int extra, final int type, final boolean silent, final int mode) {
        // For example, mode 3 with maxId 120 asks for previousCount tweets with max_id=120 and
        // skips the cache write. Mode 0 with maxId 0 asks for recentCount of the newest tweets.
        this.fetchTweets(key, maxId, extra, type, silent, mode, mode == 3 ? this.previousCount : this.recentCount);
    }

    private void fetchTweets(final String key, final long maxId, final int extra, final int type, final boolean silent, final int mode, final int count) {
        this.workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Read once, so the loading-on and loading-off events of one fetch reach the same
                // listener even if dataCallback changes meanwhile.
                final NewsDataCallback callback = NewsFetcher.this.dataCallback;
                if (!silent && callback != null) {
                    callback.onLoadingChanged(true);
                }
                Uri.Builder uri = Uri.parse(NewsFetcher.this.tweetsUrl).buildUpon().appendQueryParameter("type", String.valueOf(type))
                        .appendQueryParameter("country", key == null ? "" : key).appendQueryParameter("multi_lang", String.valueOf(extra))
                        .appendQueryParameter("count", String.valueOf(count));
                // A zero or negative maxId adds no max_id parameter.
                if (maxId > 0L) {
                    uri.appendQueryParameter("max_id", String.valueOf(maxId));
                }
                ArrayList<FeedItem> tweets = null;
                // An HTTP error or timeout leaves tweets null, and a body that is not the expected
                // JSON also gives null from parseTweets. In neither case is the cache written.
                try {
                    final String body = httpGet(uri.build().toString());
                    tweets = parseTweets(body);
                    // Only non-append answers replace the cache and record the request time,
                    // together with whether any tweet came. An older page from mode 3 therefore
                    // never overwrites the newest page on disk. If writeFile throws, the time is
                    // not recorded, but the parsed tweets are still delivered.
                    if (mode != 3 && tweets != null) {
                        writeFile(tweetsCache(type), body);
                        AppSettings.getInstance(NewsFetcher.this.context).setTwitterData(type, System.currentTimeMillis(), !tweets.isEmpty());
                    }
                } catch (IOException e) {
                }
                if (callback != null) {
                    // Loading is switched off only when it was switched on at the start.
                    if (!silent) {
                        callback.onLoadingChanged(false);
                    }
                    // An empty or failed request delivers no list. In mode 3 it ends the paging
                    // through onFetchDone instead.
                    if (tweets != null && !tweets.isEmpty()) {
                        callback.onTweetsReceived(tweets, 0, mode, type);
                    } else if (mode == 3) {
                        // no older tweets
                        callback.onFetchDone();
                    }
                    if (mode != 3) {
                        // 1: nothing arrived, and the manager falls back to headlines.
                        callback.onFetchFinished(tweets != null && !tweets.isEmpty() ? 0 : 1);
                    }
                }
            }
        });
    }

    /**
     * Asks for headlines in the news language; the answer is cached for message 5.
     */
    public final void fetchHeadlines(final FetchCallback callback, final int type, final String extra) {
        this.workHandler.post(new Runnable() {
            @Override
            public void run() {
                // Same failure model as tweets: an IOException or an unparsable body leaves news
                // null.
                List<FeedItem> news = null;
                try {
                    final String url = Uri.parse(NewsFetcher.this.headlinesUrl).buildUpon().appendQueryParameter("country", country())
                            .appendQueryParameter("lang", PrefsUtil.getString(NewsFetcher.this.context, "home_news_lang", NewsFetcher.this.defaultLang))
                            .appendQueryParameter("type", String.valueOf(type)).appendQueryParameter("extra", extra).build().toString();
                    final String body = httpGet(url);
                    news = parseHeadlines(body);
                    // A well-formed but empty list is still cached and timestamped, though the
                    // check below reports it as a failure.
                    if (news != null) {
                        // If this write throws, the request time is not updated, but news is
                        // already set and still delivered.
                        writeFile(new File(NewsFetcher.this.context.getFilesDir(), HEADLINES_CACHE), body);
                        AppSettings.getInstance(NewsFetcher.this.context).setHeadlinesRequestTime(System.currentTimeMillis());
                    }
                } catch (IOException e) {
                }
                if (callback != null) {
                    // An empty list counts as failure. The type goes back in both cases so the
                    // caller can tell which request ended.
                    if (news != null && !news.isEmpty()) {
                        callback.onSuccess(news, type);
                    } else {
                        callback.onFailure(type);
                    }
                }
            }
        });
    }

    /**
     * Runs for message 5. Nothing is sent when the file is absent, malformed or empty, or when
     * dataCallback is null, and no failure is reported either.
     */
    private void loadCachedHeadlines() {
        final String body = readFile(new File(this.context.getFilesDir(), HEADLINES_CACHE));
        final List<FeedItem> news = body == null ? null : parseHeadlines(body);
        if (news != null && !news.isEmpty() && this.dataCallback != null) {
            this.dataCallback.onHeadlinesReceived(news);
        }
    }

    private void requestLanguage() {
        // state stays 1 for the whole blocking lookup and returns to 0 before requestListener is
        // told.
        this.state = 1;
        String lang = null;
        try {
            final String body = httpGet(Uri.parse(this.langUrl).buildUpon().appendQueryParameter("country", country()).build().toString());
            // Any failure, including a missing or empty "lang", keeps the stored language, and the
            // request time is recorded only for a usable answer.
            lang = new JSONObject(body).optString("lang", null);
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(lang)) {
            PrefsUtil.putString(this.context, "home_news_lang", lang);
            AppSettings.getInstance(this.context).setNewsLangRequestTime(System.currentTimeMillis());
        }
        this.state = 0;
        if (this.requestListener != null) {
            // Called even when the lookup failed, so headlines are still fetched, with the
            // previous or default language.
            this.requestListener.onFetchRequested();
        }
    }

    /**
     * Tries the resolved country code first, then the configured defaultCountry, then the device
     * locale's country, which can itself be empty.
     */
    private String country() {
        String country = CountryResolver.getCountryCode(this.context);
        if (TextUtils.isEmpty(country)) {
            country = TextUtils.isEmpty(this.defaultCountry) ? Locale.getDefault().getCountry() : this.defaultCountry;
        }
        return country;
    }

    private File tweetsCache(final int type) {
        // Each type has its own cache file; for example, type 2 uses t_w_c_f_2.db.
        return new File(this.context.getFilesDir(), "t_w_c_f_" + type + ".db");
    }

    /**
     * {"tweets":[{resource_id, tweet_id, user_id, name, screen_name, profile_image_url, created_time, text}]};
     * null when the answer is not that.
     */
    static ArrayList<FeedItem> parseTweets(final String body) {
        try {
            // getJSONArray throws when "tweets" is missing or not an array, and the catch turns
            // that into null. Missing fields inside an entry become 0 or "" through the opt calls.
            final JSONArray array = new JSONObject(body).getJSONArray("tweets");
            final ArrayList<FeedItem> tweets = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject o = array.getJSONObject(i);
                final TweetBean tweet = new TweetBean();
                tweet.resourceId = o.optLong("resource_id");
                tweet.tweetId = o.optLong("tweet_id");
                tweet.userId = o.optLong("user_id");
                tweet.name = o.optString("name");
                tweet.screenName = o.optString("screen_name");
                tweet.profileImageUrl = o.optString("profile_image_url");
                tweet.createdTime = o.optLong("created_time");
                tweet.text = o.optString("text");
                tweets.add(tweet);
            }
            return tweets;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * {"news":[{title, url}]}; null when the answer is not that.
     */
    static List<FeedItem> parseHeadlines(final String body) {
        try {
            final JSONArray array = new JSONObject(body).getJSONArray("news");
            final List<FeedItem> news = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                final JSONObject o = array.getJSONObject(i);
                final NewsItem item = new NewsItem(1);
                item.newsData = new NewsData();
                // Headline entries fill only title and url, with missing ones becoming "".
                item.newsData.title = o.optString("title");
                item.newsData.url = o.optString("url");
                news.add(item);
            }
            return news;
        } catch (Exception e) {
            return null;
        }
    }

    private static String httpGet(final String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The connect and read timeouts are 10 seconds each.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Only 200 counts as success. Any other status, including other 2xx codes, becomes an
            // IOException, and disconnect runs in every case.
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            final InputStream in = connection.getInputStream();
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream and blocks until at least one byte is available, so
            // the loop stops only at the end.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A missing or unreadable file gives null, which callers treat as no cache.
     */
    private static String readFile(final File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static void writeFile(final File file, final String body) throws IOException {
        // Replaces the file's whole contents. The stream is closed even when write throws, and the
        // exception reaches the caller.
        final FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(body.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
