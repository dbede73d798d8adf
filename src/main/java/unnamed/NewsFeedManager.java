/*
 * Coordinates the news feed. It reads intervals and URLs from NewsFeedConfig and builds a
 * NewsFetcher and a HeadlinesFetcher that share that fetcher and a private HandlerThread looper.
 * The NewsFetcher reports here through NewsDataCallback, and HeadlinesFetcher reports through
 * NewsListener. Every callback only posts a numbered message, which handleMessage turns into one
 * NewsFeedView call. fetchNews picks tweets or headlines from AppSettings flags, and each path
 * serves cached data while its last request is recent enough. The view is assigned to listener
 * from outside; messages handled while it is null are dropped.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 新闻动态管理类
 */
public final class NewsFeedManager implements NewsListener, NewsDataCallback {
    /**
     * Worker thread whose looper both fetchers use, started in the constructor.
     */
    public HandlerThread handlerThread;
    /**
     * Minutes that a cached tweet list stays fresh before fetchNewsByType requests again.
     */
    private int twitterRequestInterval;
    /**
     * Number of tweets asked for in each fresh request from fetchNewsByType.
     */
    private int twitterRecentCount;
    public int twitterPreviousCount;
    /**
     * Minutes that the headline cache stays fresh in checkAndRequestNews.
     */
    private int headlinesRequestInterval;
    public int twitterCheckInterval;
    public NewsFetcher twitterFetcher;
    public HeadlinesFetcher headlinesFetcher;
    /**
     * View that receives every relayed event; while it is null, handled messages have no effect.
     */
    public NewsFeedView listener;
    public Handler handler;
    private String homeNewsCountryChannelRequestUrl;
    private String homeNewsLangConfig;
    private String twitterFakeCountry;
    private String homeNewsCountryConfig;
    private String homeNewsRequestUrl;
    private String twitterRequestUrl;
    private int twitterMultiLang;
    public Context context;

    public NewsFeedManager(final Context context) {
        // Built without a looper argument, so it runs on the thread that constructs the manager.
        // Callbacks arriving from the worker thread therefore reach the view on that constructing
        // thread. Each what code maps to exactly one view method, matching the sender methods
        // below.
        this.handler = new Handler() {
            @SuppressWarnings("unchecked")
            @Override
            public final void handleMessage(final Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1: {
                        if (NewsFeedManager.this.listener != null) {
                            // Code 1 carries the list in obj, the two ints in arg1 and arg2, and
                            // the tweet type in its Bundle, exactly as onTweetsReceived packs
                            // them.
                            NewsFeedManager.this.listener.onItemsLoaded((ArrayList<FeedItem>) msg.obj, msg.arg1, msg.arg2, msg.getData().getInt("twitter_data_fetched_tweet_type"));
                        }
                        break;
                    }
                    case 2: {
                        if (NewsFeedManager.this.listener != null) {
                            NewsFeedManager.this.listener.onFetchFinished(msg.arg1, msg.arg2);
                        }
                        break;
                    }
                    case 3: {
                        if (NewsFeedManager.this.listener != null) {
                            // Both headline paths use code 3. onHeadlinesReceived sends arg1 as 1,
                            // while onListLoaded sends the list type as arg1.
                            NewsFeedManager.this.listener.onItemsAppended((List<FeedItem>) msg.obj, msg.arg1);
                        }
                        break;
                    }
                    case 4: {
                        if (NewsFeedManager.this.listener != null) {
                            NewsFeedManager.this.listener.onRefreshFinished();
                        }
                        break;
                    }
                    case 5: {
                        if (NewsFeedManager.this.listener != null) {
                            NewsFeedManager.this.listener.onItemRangeInserted(msg.arg1, msg.arg2);
                        }
                        break;
                    }
                    case 7: {
                        if (NewsFeedManager.this.listener != null) {
                            NewsFeedManager.this.listener.onRefreshStarted();
                        }
                        break;
                    }
                    case 8: {
                        if (NewsFeedManager.this.listener != null) {
                            // obj holds the boolean that onLoadingChanged boxed into the message.
                            NewsFeedManager.this.listener.onLoadingChanged((Boolean) msg.obj);
                        }
                        break;
                    }
                    case 9: {
                        if (NewsFeedManager.this.listener != null) {
                            NewsFeedManager.this.listener.onEmpty();
                        }
                        break;
                    }
                    case 10: {
                        if (NewsFeedManager.this.listener != null) {
                            // Only arg2 of the pair sent by onRangeRemoved reaches the view.
                            NewsFeedManager.this.listener.onItemUpdated(msg.arg2);
                        }
                        break;
                    }
                    case 6: {
                        if (NewsFeedManager.this.listener != null) {
                            NewsFeedManager.this.listener.onFetchStarted(msg.arg1);
                        }
                        break;
                    }
                    case 11: {
                        if (NewsFeedManager.this.listener != null) {
                            NewsFeedManager.this.listener.onErrorShown();
                        }
                        break;
                    }
                }
            }
        };
        this.context = context.getApplicationContext();
        this.handlerThread = new HandlerThread("NewsFeedHandler");
        // The thread is started before getLooper is called, because getLooper returns null for a
        // thread that is not alive, and both fetchers need that looper.
        this.handlerThread.start();
        final NewsFeedConfig config = NewsFeedConfig.getInstance(this.context);
        this.twitterRequestUrl = config.getString("twitter_request_url");
        int value;
        // Each count and interval falls back to its default when it is missing or not positive.
        // For example, a twitter_request_interval of 0 or -5 becomes 15.
        if ((value = config.getInt("twitter_request_interval", 15)) <= 0) {
            value = 15;
        }
        this.twitterRequestInterval = value;
        if ((value = config.getInt("twitter_check_interval", 24)) <= 0) {
            value = 24;
        }
        this.twitterCheckInterval = value;
        if ((value = config.getInt("headlines_request_interval", 20)) <= 0) {
            value = 20;
        }
        this.headlinesRequestInterval = value;
        // Normalised to a 0/1 flag: any non-zero config value becomes 1.
        if ((value = config.getInt("twitter_multi_lang", 0)) != 0) {
            value = 1;
        }
        this.twitterMultiLang = value;
        if ((value = config.getInt("twitter_recent_count", 30)) <= 0) {
            value = 30;
        }
        this.twitterRecentCount = value;
        if ((value = config.getInt("twitter_previous_count", 15)) <= 0) {
            value = 15;
        }
        this.twitterPreviousCount = value;
        this.twitterFakeCountry = config.getString("twitter_fake_country");
        this.homeNewsRequestUrl = config.getString("home_news_request_url");
        this.homeNewsCountryConfig = config.getString("home_news_counrty_config");
        this.homeNewsCountryChannelRequestUrl = config.getString("home_news_country_channel_request_url");
        this.homeNewsLangConfig = config.getString("home_news_lang_config");
        // The fetcher runs on the handler thread's looper and reports back through this manager as
        // its NewsDataCallback.
        this.twitterFetcher = new NewsFetcher(context, this.homeNewsRequestUrl, this.twitterRequestUrl, this.homeNewsCountryChannelRequestUrl, this.homeNewsLangConfig, this.twitterFakeCountry, this.homeNewsCountryConfig, this.twitterMultiLang, this.twitterRecentCount, this.twitterPreviousCount, this.handlerThread.getLooper());
        this.twitterFetcher.dataCallback = this;
        this.headlinesFetcher = new HeadlinesFetcher(context, this.handlerThread.getLooper());
        if (this.twitterFetcher != null) {
            // The headline fetcher reuses the same NewsFetcher and registers as its request
            // listener, so a request raised by the fetcher ends in startFetch.
            this.headlinesFetcher.fetcher = this.twitterFetcher;
            this.headlinesFetcher.fetcher.requestListener = this.headlinesFetcher;
        }
        // Headline results and fetch start and end come back to this manager through NewsListener.
        this.headlinesFetcher.listener = this;
    }

    /**
     * With both sources enabled, preferredTwitterType 0 selects type 0 and any other value selects
     * type 1. With only one enabled, that one is used. With neither enabled, the feed falls back
     * to headlines.
     */
    public final void fetchNews() {
        final boolean primaryEnabled = AppSettings.getInstance(this.context).primaryTwitterEnabled;
        final boolean secondaryEnabled = AppSettings.getInstance(this.context).secondaryTwitterEnabled;
        final boolean preferPrimary = AppSettings.getInstance(this.context).preferredTwitterType == 0;
        if (primaryEnabled && secondaryEnabled) {
            if (preferPrimary) {
                this.fetchNewsByType(this.context, 0);
            } else {
                this.fetchNewsByType(this.context, 1);
            }
        } else if (primaryEnabled && !secondaryEnabled) {
            this.fetchNewsByType(this.context, 0);
        } else if (!primaryEnabled && secondaryEnabled) {
            this.fetchNewsByType(this.context, 1);
        } else {
            this.checkAndRequestNews(this.context);
        }
    }

    /**
     * Marks the feed source as 1, then either loads cached tweets of the chosen type or requests
     * twitterRecentCount fresh ones. For example, with an interval of 15 and a last request 10
     * minutes ago, 600000 < 900000 and data exists, so the cache loads. After 20 minutes a network
     * request is made.
     */
    public final void fetchNewsByType(final Context context, final int type) {
        AppSettings.getInstance(context).setFeedSource(1);
        final long currentTimeMillis = System.currentTimeMillis();
        final boolean isPrimary = type == 0;
        long lastRequestTime;
        boolean hasData;
        if (isPrimary) {
            lastRequestTime = AppSettings.getInstance(context).primaryTwitterRequestTime;
            hasData = AppSettings.getInstance(this.context).primaryTwitterHasData;
        } else {
            lastRequestTime = AppSettings.getInstance(context).secondaryTwitterRequestTime;
            hasData = AppSettings.getInstance(this.context).secondaryTwitterHasData;
        }
        // 请求间隔内且已有数据时直接加载本地数据
        if (currentTimeMillis - lastRequestTime < this.twitterRequestInterval * 60000L && hasData) {
            if (isPrimary) {
                if (this.twitterFetcher != null) {
                    this.twitterFetcher.loadCachedTweets(0);
                }
            } else if (this.twitterFetcher != null) {
                this.twitterFetcher.loadCachedTweets(1);
            }
        } else if (isPrimary) {
            if (this.twitterFetcher != null) {
                this.twitterFetcher.requestTweets(this.twitterRecentCount, 0, false);
            }
        } else if (this.twitterFetcher != null) {
            this.twitterFetcher.requestTweets(this.twitterRecentCount, 1, false);
        }
    }

    /**
     * 检查并请求头条
     */
    public final void checkAndRequestNews(final Context context) {
        if (this.headlinesFetcher != null) {
            AppSettings.getInstance(context).setFeedSource(0);
            final HeadlinesFetcher headlines = this.headlinesFetcher;
            final long elapsed = System.currentTimeMillis() - AppSettings.getInstance(headlines.context).headlinesRequestTime;
            final File cacheFile = new File(headlines.context.getFilesDir().getAbsolutePath(), "b_n_n_c_f.db");
            // Recent means elapsed time strictly above zero and below headlinesRequestInterval
            // minutes, with the cache file present; only an update message is queued then. A clock
            // that moved backwards, with elapsed at or below zero, counts as stale. For example,
            // an interval of 20, 5 minutes elapsed and the file present take the update path.
            if (elapsed > 0L && elapsed < this.headlinesRequestInterval * 60000L && cacheFile.exists()) {
                headlines.checkToUpdateData();
            } else {
                final boolean langRequested = AppSettings.getInstance(headlines.context).newsLangRequested;
                final long langRequestTime = AppSettings.getInstance(headlines.context).newsLangRequestTime;
                // A language request made within home_news_lang_request_interval days (default 10)
                // leads straight to a headline fetch. For example, 3 days ago gives 259200000 <=
                // 864000000 ms.
                if (langRequested) {
                    final int langInterval = NewsFeedConfig.getInstance(headlines.context).getInt("home_news_lang_request_interval", 10);
                    if (System.currentTimeMillis() - langRequestTime <= langInterval * 86400000L) {
                        headlines.startFetch();
                        return;
                    }
                }
                // Otherwise message 7 is queued on the fetcher's worker after pending copies are
                // removed. This is skipped while the fetcher's state is 1 or it has no work
                // handler.
                if (headlines.fetcher != null) {
                    final NewsFetcher fetcher = headlines.fetcher;
                    if (fetcher.state != 1 && fetcher.workHandler != null) {
                        fetcher.workHandler.removeMessages(7);
                        fetcher.workHandler.sendEmptyMessage(7);
                    }
                }
            }
        }
    }

    /**
     * 推特加载完毕
     *
     * @param tweets    推特数据
     * @param tweetType 推特的类型
     */
    @Override
    public final void onTweetsReceived(final ArrayList<FeedItem> tweets, final int cached, final int extra, final int tweetType) {
        if (this.handler != null) {
            final Message message = this.handler.obtainMessage(1, cached, extra, tweets);
            final Bundle data = new Bundle();
            data.putInt("twitter_data_fetched_tweet_type", tweetType);
            message.setData(data);
            this.handler.sendMessage(message);
        }
    }

    @Override
    public final void onFetchFinished(final int type) {
        // A finish with type 1 also triggers a headline check. In every case the view gets arg1 1
        // and the type as arg2.
        if (type == 1) {
            this.checkAndRequestNews(this.context);
        }
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(2, 1, type));
        }
    }

    @Override
    public final void onRangeChanged(final int arg1, final int arg2) {
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(5, arg1, arg2));
        }
    }

    @Override
    public final void onRefreshStarted() {
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(7));
        }
    }

    @Override
    public final void onFetchDone() {
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(9));
        }
    }

    @Override
    public final void onLoadingChanged(final boolean loading) {
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(8, loading));
        }
    }

    @Override
    public final void onHeadlinesReceived(final List<FeedItem> list) {
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(3, 1, 0, list));
        }
    }

    @Override
    public final void onRangeRemoved(final int arg1, final int arg2) {
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(10, arg1, arg2));
        }
    }

    @Override
    public final void onCountChanged(final int count) {
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(11, count));
        }
    }

    @Override
    public final void onListLoaded(final List<FeedItem> list, final int type) {
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(3, type, 1, list));
        }
    }

    @Override
    public final void onFetchEnded(final int type) {
        // Code 4 tells the view that the refresh ended. An end with type 0, as sent when a type-0
        // fetch fails, then queues a headline update check.
        if (this.handler != null) {
            this.handler.sendEmptyMessage(4);
        }
        if (type == 0) {
            this.headlinesFetcher.checkToUpdateData();
        }
    }

    @Override
    public final void onFetchStarted(final int type) {
        if (this.handler != null) {
            this.handler.sendMessage(this.handler.obtainMessage(6, type, 0));
        }
    }

    /**
     * Hands the fetcher its own requestKey and requestExtra together with the given id and type.
     * The trailing false and 3 are fixed for every call.
     */
    public final void fetchTwitterUpdate(final long id, final int type) {
        if (this.twitterFetcher != null) {
            this.twitterFetcher.requestTweetUpdate(this.twitterFetcher.requestKey, id, this.twitterFetcher.requestExtra, type, false, 3);
        }
    }
}
