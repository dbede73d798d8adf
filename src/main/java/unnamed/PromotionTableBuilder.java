package unnamed;

public final class PromotionTableBuilder extends FlatTable {
    /**
     * @param builder buffer
     * @param firstOffset 字段1(table类型)
     * @param fourOffset 字符串类型
     * @return 构建offset
     */
    public static int buildTable(TableBuilder builder, int firstOffset, int fourOffset) {
        // Two field slots: slot 0 takes firstOffset and slot 1 takes fourOffset.
        builder.startTable(2);
        builder.addField(1, fourOffset);
        builder.addField(0, firstOffset);
        return builder.endTable();
    }
}
