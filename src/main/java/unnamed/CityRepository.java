package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored city list, one name a line in the weather preferences. The first city is the
 * current one.
 */
public final class CityRepository {
    private static final String KEY_CITIES = "weather_cities";

    public static List<CityInfo> getCities(Context context) {
        List<CityInfo> cities = new ArrayList<>();
        String names = WeatherPrefs.getInstance(context).prefs.getString(KEY_CITIES, "");
        for (String name : names.split("\n")) {
            if (!TextUtils.isEmpty(name)) {
                cities.add(new CityInfo(name));
            }
        }
        return cities;
    }

    /** Replaces the stored list; cities without a name are left out. */
    public static void saveCities(Context context, List<CityInfo> cities) {
        StringBuilder names = new StringBuilder();
        for (CityInfo city : cities) {
            if (city != null && !TextUtils.isEmpty(city.name)) {
                names.append(city.name.trim()).append('\n');
            }
        }
        WeatherPrefs.getInstance(context).prefs.edit().putString(KEY_CITIES, names.toString()).apply();
    }
}
