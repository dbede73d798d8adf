/*
 * Maps the first three characters of the SIM operator code to a country string stored in
 * OpCountStore. The last prefix and its result are kept in static fields, so repeated calls with
 * the same prefix skip the store.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

public final class CountryResolver {
	private static String cachedPrefix = "";
	private static String cachedCountry = "";

	public static final String getCountryCode(Context context) {
		String countryDetail = "";
		String operator = DeviceUtils.getSimOperator(context);
		// Operators shorter than three characters return an empty string and leave both cached
		// values untouched.
		if (!TextUtils.isEmpty(operator) && operator.length() >= 3) {
			operator = operator.substring(0, 3);
			if (TextUtils.isEmpty(cachedPrefix) || !cachedPrefix.equals(operator)) {
				cachedPrefix = operator;
				countryDetail = OpCountStore.getInstance(context).getString(operator);
			} else {
				countryDetail = cachedCountry;
			}
			cachedCountry = countryDetail;
		}
		return countryDetail;
	}
}
