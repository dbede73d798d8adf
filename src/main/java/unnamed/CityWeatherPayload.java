package unnamed;

import org.json.JSONObject;

/**
 * A weather answer together with the city it was given for (its "city" field).
 */
public final class CityWeatherPayload extends WeatherPayload {
    public final CityInfo city;

    public CityWeatherPayload(JSONObject data) {
        super(data);
        this.city = new CityInfo(data.optString("city"));
    }
}
