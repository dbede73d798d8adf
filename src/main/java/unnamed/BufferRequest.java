package unnamed;

import android.content.Context;

import java.nio.ByteBuffer;

/**
 * Reads a request server answer into its flatbuffer table; RequestExecutor hands it the body.
 */
public abstract class BufferRequest {
    protected final Context context;

    public BufferRequest(Context context) {
        this.context = context;
    }

    /** Returns the root table of the answer. */
    protected abstract Object parse(ByteBuffer buffer);
}
