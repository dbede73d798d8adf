package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * News of the news home and the reader: category lists and recommendations from the news server
 * (URLs in news_config.prop), favorite state and read marks. handler runs on its own thread:
 * message 7 answers a FavoriteQuery through its listener, message 9 (a category list) and
 * message 10 (recommended news) answer a RecommendRequest through its callback.
 */
public final class NewsDataManager {
    /** Message 7: is newsId a favorite? */
    public static final class FavoriteQuery {
        public long newsId;
        public FavoriteStateListener listener;
    }

    /** Message 9 or 10: count news of category; for 10 other than the article titled title. */
    public static final class RecommendRequest {
        public NewsFetcher.Callback callback;
        public int category;
        public int count;
        public String title;
    }

    private static NewsDataManager instance;

    public Handler handler;
    final PropertyConfig config;
    private final Context context;

    private NewsDataManager(Context context) {
        this.context = context;
        this.config = new PropertyConfig(context, "news_config.prop");
        HandlerThread thread = new HandlerThread("NewsDataManager");
        thread.start();
        this.handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 7) {
                    FavoriteQuery query = (FavoriteQuery) msg.obj;
                    if (query.listener != null) {
                        query.listener.onFavoriteStateLoaded(query.newsId, NewsUtils.isFavorite(NewsDataManager.this.context, query.newsId));
                    }
                } else if (msg.what == 9 || msg.what == 10) {
                    fetch((RecommendRequest) msg.obj, msg.what == 10);
                }
            }
        };
    }

    public static synchronized NewsDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new NewsDataManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Asks for the latest count news of category (message 9); the list arrives in callback.
     */
    public void loadNews(int category, int count, NewsFetcher.Callback callback) {
        RecommendRequest request = new RecommendRequest();
        request.callback = callback;
        request.category = category;
        request.count = count;
        handler.sendMessage(handler.obtainMessage(9, request));
    }

    public void markAsRead(long newsId) {
        NewsUtils.updateIds(context, NewsUtils.KEY_READ, newsId, true);
    }

    private void fetch(RecommendRequest request, boolean recommend) {
        Uri.Builder uri = Uri.parse(config.getString(recommend ? "news_recommend_url" : "news_list_url")).buildUpon()
                .appendQueryParameter("category", String.valueOf(request.category))
                .appendQueryParameter("count", String.valueOf(request.count));
        if (recommend) {
            uri.appendQueryParameter("title", request.title == null ? "" : request.title);
        }
        byte[] body = ImageLoader.download(uri.build().toString());
        List<NewsItem> news = body == null ? null : parse(new String(body, StandardCharsets.UTF_8), request.category);
        if (request.callback != null) {
            if (news == null) {
                request.callback.onFailure(body == null ? 1 : 2);
            } else {
                request.callback.onSuccess(news);
            }
        }
    }

    /**
     * {"news":[{id, title, summary, url, image}]}, marked read as stored; null when the answer is
     * not that.
     */
    private List<NewsItem> parse(String body, int category) {
        try {
            JSONArray array = new JSONObject(body).getJSONArray("news");
            Set<String> readIds = NewsUtils.getIds(context, NewsUtils.KEY_READ);
            List<NewsItem> news = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                NewsItem item = new NewsItem(1);
                item.id = o.optLong("id");
                item.read = readIds.contains(String.valueOf(item.id));
                item.newsData = new NewsData();
                item.newsData.title = o.optString("title");
                item.newsData.summary = o.optString("summary");
                item.newsData.url = o.optString("url");
                item.newsData.imageUrl = o.optString("image");
                item.newsData.category = category;
                news.add(item);
            }
            return news;
        } catch (Exception e) {
            return null;
        }
    }
}
