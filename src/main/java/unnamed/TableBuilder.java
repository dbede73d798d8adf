package unnamed;

import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;

/**
 * Writes flatbuffer tables through flatbuffers-java. After finish, buffer holds the data from
 * space to its capacity.
 */
public final class TableBuilder {
    private final FlatBufferBuilder builder = new FlatBufferBuilder(1024);
    public ByteBuffer buffer;
    public int space;

    public void startTable(int fields) {
        builder.startTable(fields);
    }

    /** Puts an offset already written to the builder into field slot. */
    public void addField(int slot, int offset) {
        builder.addOffset(slot, offset, 0);
    }

    public int endTable() {
        return builder.endTable();
    }

    public int addString(String value) {
        return builder.createString(value);
    }

    public int addTableVector(int[] offsets) {
        return builder.createVectorOfTables(offsets);
    }

    public void finish(int rootTable) {
        builder.finish(rootTable);
        buffer = builder.dataBuffer();
        space = buffer.position();
    }

    /** Throws when finish has not been called. */
    public void checkFinished() {
        builder.finished();
    }

    /** The finished bytes. */
    public byte[] toBytes() {
        return builder.sizedByteArray(space, buffer.capacity() - space);
    }
}
