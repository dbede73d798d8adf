/*
 * Root table of the binary promotion response, read in place from a ByteBuffer.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class PromotionResponse extends FlatTable {

    /**
     * 以小端字节序从根偏移处读取响应表
     * */
    public static PromotionResponse fromBuffer(ByteBuffer _bb) {
        PromotionResponse obj = new PromotionResponse();

        _bb.order(ByteOrder.LITTLE_ENDIAN);
        // The int at the current position is an offset from that position; adding the two gives
        // the start of the table.
        obj.tablePos = _bb.getInt(_bb.position()) + _bb.position();
        obj.buffer = _bb;
        return obj;
    }
}
