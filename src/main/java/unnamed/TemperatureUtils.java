package unnamed;

import android.content.Context;

/**
 * Temperature units and the time slots the weather refresh compares.
 */
public final class TemperatureUtils {
    /** Slots start at these hours: 0-5, 6-11, 12-17, 18-23. */
    private static final String DEFAULT_SLOTS = "6,12,18";

    public static int celsiusToFahrenheit(Context context, int celsius) {
        return Math.round(celsius * 1.8f + 32);
    }

    /** Stores the unit (1 = Celsius, 0 = Fahrenheit) that AppSettings reads back. */
    public static void saveTemperatureUnit(Context context, int unit) {
        PrefsUtil.putInt(context, "sp_key_temperature_unit", unit);
    }

    public static WeatherResult toWeatherResult(Context context, WeatherPayload payload) {
        return new WeatherResult(context, payload.getWeatherData());
    }

    /** The slot of the hour by the slot start hours in weather.prop (weather.update.time.slots). */
    public static int getTimeSlot(Context context, int hour) {
        String starts = WeatherConfig.getInstance(context).getString("weather.update.time.slots");
        return slotOf(starts == null ? DEFAULT_SLOTS : starts, hour);
    }

    public static int getDefaultTimeSlot(int hour) {
        return slotOf(DEFAULT_SLOTS, hour);
    }

    /** Counts the slot start hours that have passed; an unreadable entry counts as none. */
    private static int slotOf(String starts, int hour) {
        int slot = 0;
        for (String start : starts.split(",")) {
            try {
                if (hour >= Integer.parseInt(start.trim())) {
                    slot++;
                }
            } catch (NumberFormatException e) {
                // skipped
            }
        }
        return slot;
    }
}
