package unnamed;

/**
 * Marks a BufferRequest whose parse returns a T.
 */
public interface TypedRequest<T> {
}
