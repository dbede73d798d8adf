package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The weather preferences file: the shown temperature (text, in the chosen unit) and condition
 * code (3200 = none), the city list and the weather cache.
 */
public final class WeatherPrefs {
    private static WeatherPrefs instance;

    private final Context context;
    final SharedPreferences prefs;
    public String temperature;
    public int weatherCode;

    private WeatherPrefs(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("weather_prefs", Context.MODE_PRIVATE);
        this.temperature = prefs.getString("temperature", "");
        this.weatherCode = prefs.getInt("weather_code", 3200);
    }

    /** One instance per application context. */
    public static synchronized WeatherPrefs getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new WeatherPrefs(app);
        }
        return instance;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
        prefs.edit().putString("temperature", temperature).apply();
    }

    public void setWeatherCode(int weatherCode) {
        this.weatherCode = weatherCode;
        prefs.edit().putInt("weather_code", weatherCode).apply();
    }
}
