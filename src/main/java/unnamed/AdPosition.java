/*
 * Mutable record of one ad position, with every field, including timestamp and expiry, kept as a
 * string.
 */
package unnamed;

public final class AdPosition {
	public String name;
	public String value;
	public String timestamp;
	public String expireTime;
}
