package unnamed;

import android.content.Context;

/**
 * Weather settings from weather.prop: the server URL, the refresh mode and the time slots.
 */
public final class WeatherConfig extends PropertyConfig {
    private static WeatherConfig instance;

    private WeatherConfig(Context context) {
        super(context, "weather.prop");
    }

    public static synchronized WeatherConfig getInstance(Context context) {
        if (instance == null) {
            instance = new WeatherConfig(context.getApplicationContext());
        }
        return instance;
    }
}
