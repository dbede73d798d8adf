package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.apusapps.weather.WeatherProvider;
import com.selvivo.browser.app.SuperBrowserApplication;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Asks the weather server (weather.server.url in weather.prop) for a city's weather.
 */
public final class WeatherRequester {
    public Context context = SuperBrowserApplication.appContext;

    /**
     * Fetches on the thread pool. A good answer is cached for its city and goes to
     * onWeatherLoaded on the main thread; anything else goes to onError. A null city leaves the
     * city to the server.
     */
    public static void requestWeather(final WeatherLoader.WeatherCallback callback, final CityInfo city) {
        final Context context = SuperBrowserApplication.appContext;
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                CityWeatherPayload payload = null;
                try {
                    String url = WeatherConfig.getInstance(context).getString("weather.server.url");
                    if (city != null) {
                        url += "?city=" + URLEncoder.encode(city.name, "UTF-8");
                    }
                    byte[] body = ImageLoader.download(url);
                    if (body != null) {
                        payload = new CityWeatherPayload(new JSONObject(new String(body, "UTF-8")));
                        WeatherLoader.Store.save(context, payload);
                    }
                } catch (Exception e) {
                    Log.w("WeatherRequester", "weather request failed", e);
                }
                final CityWeatherPayload result = payload;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (result == null) {
                            callback.onError();
                        } else {
                            callback.onWeatherLoaded(result);
                            WeatherProvider.notifyUpdated(context);
                        }
                    }
                });
            }
        });
    }
}
