/*
 * Callback contract for a finish signal and for numbered events that carry a Bundle.
 */
package unnamed;

import android.os.Bundle;

public final class SceneEvents {

	public interface Listener {
		void onFinish();

		void onEvent(int event, Bundle bundle);
	}
}
