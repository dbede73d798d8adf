/*
 * Base for requests: adds the key getter, a readiness flag, and an encrypted flag (default true)
 * that RequestTask checks.
 */
package unnamed;

import java.io.Serializable;

public abstract class BaseRequest implements ApiRequest, Serializable {
	private boolean ready;
	boolean encrypted = true;

	public boolean isReady() {
		return ready;
	}

	public abstract String getKey();
}
