package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.Collections;

import nativead.NativeAd;

/**
 * Loads the option menu's ad. A request goes out only when the host's request interval has passed
 * since its last request time; within the interval the last ad is shown again.
 */
public final class MenuAdLoader {
    private static final String TAG = "MenuAdLoader";

    /** What the menu hears about its ad. */
    public interface AdListener {
        void onAdLoaded(NewsData data);

        void onAdClicked();

        void onAdOpened();

        void onAdClosed();
    }

    private final Context context;
    public MenuAdHost host;
    private NewsData lastAd;

    public MenuAdLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void load(final AdListener listener) {
        long now = System.currentTimeMillis();
        if (now - host.getLastRequestAdTime() < host.getAdRequestInterval()) {
            if (lastAd != null) {
                listener.onAdLoaded(lastAd);
            }
            return;
        }
        host.setCurrentRequestAdTime(now);
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                NativeAd.load(context, requestAdUnit(), new NativeAd.Listener() {
                    @Override
                    public void onAdLoaded(NativeAd ad) {
                        NewsData data = new NewsData();
                        data.title = ad.title;
                        data.summary = ad.body;
                        data.callToAction = ad.callToAction;
                        data.nativeAd = ad;
                        lastAd = data;
                        listener.onAdLoaded(data);
                    }

                    @Override
                    public void onError(String message) {
                        Log.i(TAG, "no menu ad: " + message);
                    }

                    @Override
                    public void onAdClicked(NativeAd ad) {
                        listener.onAdClicked();
                        host.onAdFinished();
                    }
                });
            }
        });
    }

    /**
     * The ad unit: the menu position's value from the ad-position server, asked for (on this
     * thread) when none is cached or it has expired; the configured unit when the server gives none.
     */
    String requestAdUnit() {
        PropertyConfig config = RemoteAdConfig.getInstance(context).config;
        String name = config.getString("menu.bar.ad.position");
        String defaultUnit = config.getString("menu.bar.ad.unit");
        AdPosition position = PositionCache.get(context, name);
        if (position == null) {
            AdPosition asked = new AdPosition();
            asked.name = name;
            asked.value = defaultUnit;
            PositionRequest request = new PositionRequest(context, context.getPackageName(),
                    DeviceInfo.getAndroidId(context), Collections.singletonList(asked));
            new RequestTask<>(AdConfigManager.getPositionUrl(context), request).execute();
            position = PositionCache.get(context, name);
        }
        return position != null ? position.value : defaultUnit;
    }
}
