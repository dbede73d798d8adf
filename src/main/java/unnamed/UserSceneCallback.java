/*
 * Forwards each listener call to one SceneTracker, created once in the static initializer from a
 * config named "UserScene".
 */
package unnamed;

import android.os.Bundle;

public class UserSceneCallback implements SceneEvents.Listener {
	private static SceneTracker scene;

	static {
		SceneTracker.Config config = new SceneTracker.Config("UserScene");
		scene = SceneTracker.create(config.name, config.category, config.options);
	}

	@Override
	public final void onEvent(int event, Bundle bundle) {
		scene.onEvent(event, bundle);
	}

	@Override
	public final void onFinish() {
		scene.onFinish();
	}
}
