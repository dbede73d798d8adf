/*
 * Network classes whose ordinal, 0 to 4, ClientInfo sends as the "net" value.
 */
package unnamed;

public final class NetworkTypes {
	public enum NetworkType {
		NO_NET,
		G2,
		G3,
		G4,
		WIFI
	}
}
