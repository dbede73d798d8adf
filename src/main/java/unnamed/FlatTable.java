/*
 * Switches the given buffer to little-endian and wraps it as a table positioned at the offset read
 * from the buffer's current position.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FlatTable extends FlatBufferTable {
    public static FlatTable fromBuffer(final ByteBuffer buffer) {
        final FlatTable table = new FlatTable();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        table.tablePos = buffer.getInt(buffer.position()) + buffer.position();
        table.buffer = buffer;
        return table;
    }
}
