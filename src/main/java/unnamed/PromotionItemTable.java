package unnamed;

/**
 * PromotionResponse 中偏移 10 处的嵌套表
 */
public final class PromotionItemTable extends FlatTable {
}
