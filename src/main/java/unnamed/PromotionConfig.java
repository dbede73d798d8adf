/*
 * Empty subclass that adds nothing to BaseConfig.
 */
package unnamed;

public final class PromotionConfig extends BaseConfig {

}
