/*
 * Builds a one-field table with the value in field 0 and returns its offset.
 */
package unnamed;

public final class PayloadEncoder extends FlatBufferTable {
    public static int encodeValue(TableBuilder builder, int value) {
        builder.startTable(1);
        builder.addField(0, value);
        return builder.endTable();
    }
}
