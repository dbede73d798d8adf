package unnamed;

/**
 * Base of PromotionConfig, which nothing reads; the promotion settings the app uses come from
 * RemoteConfig (remote.prop).
 */
public class BaseConfig {
}
