package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The weather cache of the current city and the callback a weather request answers on the main
 * thread.
 */
public final class WeatherLoader {

    public interface WeatherCallback {
        void onWeatherLoaded(WeatherPayload payload);

        void onError();

        void onLocationMissing();

        void onWeatherResult(WeatherResult result);
    }

    public static final class Store {
        private static volatile CityInfo currentCity;

        /**
         * Reads the current city (the first stored one) and its cached answer. Returns null without
         * a city; an answer for another city counts as never fetched (payload null, time 0).
         */
        public static CachedWeather getCachedWeather(Context context) {
            List<CityInfo> cities = CityRepository.getCities(context);
            currentCity = cities.isEmpty() ? null : cities.get(0);
            if (currentCity == null) {
                return null;
            }
            SharedPreferences prefs = WeatherPrefs.getInstance(context).prefs;
            try {
                CityWeatherPayload payload = new CityWeatherPayload(new JSONObject(prefs.getString("weather_json", "")));
                if (currentCity.name.equalsIgnoreCase(payload.city.name)) {
                    return new CachedWeather(payload, prefs.getLong("weather_time", 0L));
                }
            } catch (JSONException e) {
                // nothing cached yet
            }
            return new CachedWeather(null, 0L);
        }

        /** The city read by the last getCachedWeather call. */
        public static CityInfo getCurrentCity() {
            return currentCity;
        }

        static void save(Context context, CityWeatherPayload payload) {
            WeatherPrefs.getInstance(context).prefs.edit()
                    .putString("weather_json", payload.getWeatherData().toString())
                    .putLong("weather_time", System.currentTimeMillis()).apply();
        }
    }
}
