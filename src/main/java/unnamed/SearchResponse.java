/*
 * Reads a little-endian table whose root offset is the int at the buffer's position, counted from
 * that position. getNested follows field slot 10 to a ResponseBody sharing the same buffer, or
 * returns null when the field is absent.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class SearchResponse extends FlatBufferTable {
    public static SearchResponse fromBuffer(ByteBuffer buffer) {
        SearchResponse response = new SearchResponse();

        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Example: position 0 holding the int 12 puts the table at byte 12.
        response.tablePos = buffer.getInt(buffer.position()) + buffer.position();
        response.buffer = buffer;

        return response;
    }

    public final ResponseBody getNested() {
        ResponseBody body = new ResponseBody();
        // Zero means the field is absent, which makes getNested return null.
        int offset = fieldOffset(10);
        ResponseBody nested = null;
        if (offset != 0) {
            body.tablePos = indirect(offset + this.tablePos);
            body.buffer = this.buffer;

            nested = body;
        }

        return nested;
    }
}
