package unnamed;

import android.content.Context;

import java.nio.ByteBuffer;

/**
 * Turns the raw response bytes into a SearchResponse for UrlSafetyChecker.
 */
public final class AddressRequest extends BaseRequest implements ResponseParser<SearchResponse> {

    @Override
    protected final Object parseResponse(ByteBuffer buffer) {
        return SearchResponse.fromBuffer(buffer);
    }

    public AddressRequest(Context context){
        super(context);
    }
}
