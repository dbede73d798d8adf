package com.apusapps.weather;

import android.content.Context;
import android.content.Intent;

/**
 * The weather module's news of fresh weather: an app-internal broadcast.
 */
public final class WeatherProvider {
    public static final String ACTION_WEATHER_UPDATED = "com.apusapps.weather.action.WEATHER_UPDATED";

    public static void notifyUpdated(Context context) {
        context.sendBroadcast(new Intent(ACTION_WEATHER_UPDATED).setPackage(context.getPackageName()));
    }
}
