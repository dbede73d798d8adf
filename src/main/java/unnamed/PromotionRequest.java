/*
 * Network request whose response bytes are read as a PromotionResponse by
 * PromotionResponse.fromBuffer; everything else comes from BufferRequest.
 */
package unnamed;

import android.content.Context;

import java.nio.ByteBuffer;

public final class PromotionRequest extends BufferRequest implements TypedRequest<PromotionResponse> {
    @Override
    protected final Object parse(ByteBuffer buffer) {
        return PromotionResponse.fromBuffer(buffer);
    }

    public PromotionRequest(Context context) {
        super(context);
    }
}
