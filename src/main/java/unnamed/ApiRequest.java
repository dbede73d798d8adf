/*
 * Contract each request meets: build its JSON body, encrypt that body, and parse the reply.
 */
package unnamed;

import org.json.JSONObject;

public interface ApiRequest {
	boolean parseResponse(JSONObject response);

	String toJson();

	String encrypt();
}
