/*
 * A lazily created single PropertyConfig backed by the "op-coun.prop" file, built on the
 * application context.
 */
package unnamed;

import android.content.Context;

public class OpCountStore extends PropertyConfig {

	private static OpCountStore instance;

	private OpCountStore(Context context, String fileName) {
		super(context.getApplicationContext(), fileName);
	}

	public static OpCountStore getInstance(Context context) {
		// Only the first call's context is used; every later call returns the same instance.
		if (instance == null) {
			synchronized (OpCountStore.class) {
				if (instance == null) {
					instance = new OpCountStore(context, "op-coun.prop");
				}
			}
		}
		return instance;
	}
}
