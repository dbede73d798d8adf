package unnamed;

/**
 * The last answer kept for the current city; payload null and updateTime 0 when none was fetched.
 */
public final class CachedWeather {
    public final WeatherPayload payload;
    public final long updateTime;

    public CachedWeather(WeatherPayload payload, long updateTime) {
        this.payload = payload;
        this.updateTime = updateTime;
    }
}
