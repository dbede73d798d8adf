package unnamed;

import android.content.Context;

import org.json.JSONObject;

/**
 * The weather as shown: the temperature in the unit chosen in settings (1 = Celsius) and the
 * condition code, 3200 when the answer has none.
 */
public final class WeatherResult {
    public final int temperature;
    public final int weatherCode;

    public WeatherResult(Context context, JSONObject data) {
        int celsius = data.optInt("temp");
        this.temperature = AppSettings.getInstance(context).temperatureUnit == 1
                ? celsius : TemperatureUtils.celsiusToFahrenheit(context, celsius);
        this.weatherCode = data.optInt("code", 3200);
    }
}
