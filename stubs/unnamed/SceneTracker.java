/*
 * Stand-in (stubs/): the outside scene-tracking service that UserSceneCallback hands scene events to.
 * Not served here; it only logs what it is given. Not part of the app.
 */
package unnamed;

import android.os.Bundle;
import android.util.Log;

public final class SceneTracker {
	private final String name;

	/** What a tracker is created with. */
	public static final class Config {
		public final String name;
		public String category = "default";
		public int options;

		public Config(String name) {
			this.name = name;
		}
	}

	private SceneTracker(String name) {
		this.name = name;
	}

	public static SceneTracker create(String name, String category, int options) {
		return new SceneTracker(name);
	}

	public void onEvent(int event, Bundle bundle) {
		Log.d("SceneTracker", name + " event " + event + " " + bundle);
	}

	public void onFinish() {
		Log.d("SceneTracker", name + " finish");
	}
}
