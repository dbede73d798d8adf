package unnamed;

public final class PromotionTableBuilder extends FlatTable {
    /**
     * @param builder buffer
     * @param firstOffset 字段1(table类型)
     * @param secondOffset 字符串类型
     * @return 构建offset
     */
    public static int buildTable(TableBuilder builder, int firstOffset, int secondOffset) {
        // Two field slots: slot 0 takes firstOffset and slot 1 takes secondOffset.
        builder.startTable(2);
        builder.addField(1, secondOffset);
        builder.addField(0, firstOffset);
        return builder.endTable();
    }
}
