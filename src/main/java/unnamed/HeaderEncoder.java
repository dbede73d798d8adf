/*
 * Builds a two-int-field table, adding field 1 before field 0, and returns endTable's offset.
 */
package unnamed;

public final class HeaderEncoder extends FlatBufferTable {
    public static int encodeValuePair(TableBuilder builder, int first, int second) {
        builder.startTable(2);
        builder.addField(1, second);
        builder.addField(0, first);
        return builder.endTable();
    }
}
