package unnamed;

import org.json.JSONObject;

/**
 * The weather server's answer: "temp" in Celsius, the condition "code" (an index into the
 * weather_condition array) and the update "interval" in minutes.
 */
public class WeatherPayload {
    private final JSONObject data;

    public WeatherPayload(JSONObject data) {
        this.data = data;
    }

    public JSONObject getWeatherData() {
        return data;
    }

    public int getUpdateInterval() {
        return data.optInt("interval", 30);
    }
}
