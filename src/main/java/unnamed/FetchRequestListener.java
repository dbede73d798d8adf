package unnamed;

/**
 * Told by NewsFetcher when the news language is known and headlines may be fetched. Implemented by
 * HeadlinesFetcher, which starts the fetch.
 */
public interface FetchRequestListener {
    void onFetchRequested();
}
