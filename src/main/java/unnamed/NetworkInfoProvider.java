/*
 * Looks up the connectivity service on each call to report the network that is currently active.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The active network, or null when there is none.
 */
public final class NetworkInfoProvider {
	private final Context context;

	public NetworkInfoProvider(Context context) {
		this.context = context;
	}

	public NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service also gives null, the same as having no active network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
