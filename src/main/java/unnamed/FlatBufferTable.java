package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Base of the flatbuffer tables read from responses and of the encoders that write requests.
 * tablePos is the table's start in buffer; offsets are relative to it.
 */
public class FlatBufferTable {
    public int tablePos;
    public ByteBuffer buffer;

    /**
     * Offset of the field with the given vtable offset (4, 6, 8, ...) from tablePos, or 0 when
     * the field is absent.
     */
    public final int fieldOffset(int vtableOffset) {
        int vtable = tablePos - buffer.getInt(tablePos);
        return vtableOffset < buffer.getShort(vtable) ? buffer.getShort(vtable + vtableOffset) : 0;
    }

    /** Follows the offset stored at the absolute position offset. */
    public final int indirect(int offset) {
        return offset + buffer.getInt(offset);
    }

    /** Reads the string whose offset is stored at the absolute position offset. */
    public final String readString(int offset) {
        int start = indirect(offset);
        byte[] bytes = new byte[buffer.getInt(start)];
        ByteBuffer copy = buffer.duplicate();
        copy.position(start + 4);
        copy.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
