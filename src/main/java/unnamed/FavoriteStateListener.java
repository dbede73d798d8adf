package unnamed;

/**
 * Told the favorite state NewsDataManager read for a news id (message 7). Called on the data
 * manager's thread.
 */
public interface FavoriteStateListener {
    void onFavoriteStateLoaded(long newsId, boolean favorite);
}
