package unnamed;

/**
 * Hears that an image loaded for a model (T, e.g. its URL) as a resource (R). Returning true
 * means the listener put the image in place itself.
 */
public interface ImageLoadListener<T, R> {
    boolean onLoaded();
}
