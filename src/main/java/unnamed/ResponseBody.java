/*
 * Table type with no members; callers use the inherited fieldOffset, readString and tablePos.
 */
package unnamed;

public final class ResponseBody extends FlatBufferTable {
}
