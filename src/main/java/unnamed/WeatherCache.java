package unnamed;

import android.content.Context;

import java.util.List;

/**
 * The home weather card's promotions: asks the promotion server for them (or reads the cached
 * answer) and hands one entry at a time to the card.
 */
public final class WeatherCache {
    private static WeatherCache instance;

    private final Context context;
    public Listener listener;
    public PromotionRootInfo rootInfo;

    public interface Listener {
        /** index: the entry's place in the list; next: a new entry was picked. */
        void onPromotionLoaded(PromotionBaseInfo info, int index, boolean next);
    }

    private WeatherCache(Context context) {
        this.context = context;
    }

    /** One instance per application context. */
    public static synchronized WeatherCache getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new WeatherCache(app);
        }
        return instance;
    }

    /**
     * Asks the server for the "hwea" list, sending the md5 of the cached one; within
     * home_weather_request_interval minutes (remote.prop) of the last answer the cached file is
     * read instead. The list reaches loaderListener on the main thread. Call on the main thread.
     */
    public void requestPromotion(PromotionLoader.PromotionListener loaderListener) {
        PromotionLoader loader = new PromotionLoader(context, "hwea");
        loader.listener = loaderListener;
        long since = Math.abs(System.currentTimeMillis() - PrefsUtil.getLong(context, "home_weather_requeat_time"));
        if (since < 60000L * RemoteConfig.getInstance(context).getInt("home_weather_request_interval", 60)) {
            loader.loadLocal("hwea");
            return;
        }
        BrowserPromotionConfig config = new BrowserPromotionConfig(context);
        config.serverKey = PrefsUtil.getString(context, "home_weather_data_md5", "");
        new RequestExecutor<PromotionResponse>(context, config, new PromotionRequest(context), true)
                .execute(new PromotionResponseCallback(loader));
    }

    /**
     * Shows the entry last shown, or with next the one after it (wrapping round); nothing without
     * a listener or entries.
     */
    public void loadPromotion(boolean next) {
        List<PromotionBaseInfo> list = rootInfo == null ? null : rootInfo.dataList;
        if (listener == null || list == null || list.isEmpty()) {
            return;
        }
        int shown = PrefsUtil.getInt(context, "promotion_pref_show_position", -1);
        int index = (next || shown < 0 ? shown + 1 : shown) % list.size();
        listener.onPromotionLoaded(list.get(index), index, next);
    }
}
