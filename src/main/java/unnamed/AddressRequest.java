/*
 * Request whose reply bytes are parsed into a SearchResponse table that reads from the given
 * buffer.
 */
package unnamed;

import android.content.Context;

import java.nio.ByteBuffer;

public final class AddressRequest extends BufferRequest implements TypedRequest<SearchResponse> {

    @Override
    protected final Object parse(ByteBuffer buffer) {
        return SearchResponse.fromBuffer(buffer);
    }

    public AddressRequest(Context context){
        super(context);
    }
}
