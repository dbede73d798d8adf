/*
 * Builds a two-field table, adding field 1 before field 0, and returns the offset from endTable.
 */
package unnamed;

public final class RecordEncoder extends FlatBufferTable {
    public static int encodeValuePair(TableBuilder builder, int first, int second) {
        builder.startTable(2);
        builder.addField(1, second);
        builder.addField(0, first);
        return builder.endTable();
    }
}
