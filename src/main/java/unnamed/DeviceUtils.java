/*
 * Reads the SIM's operator code through TelephonyManager and returns "" instead of null.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class DeviceUtils {

    /** MCC+MNC of the SIM, or "" without one. */
    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // tm is null when getSystemService returns no telephony service; that case and a null
        // operator both end as "".
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }
}
