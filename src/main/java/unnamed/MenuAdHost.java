package unnamed;

/**
 * What MenuAdLoader asks of the view that shows the menu ad: how often it may request an ad, when
 * it last did, and what to do once an ad's click has been handled.
 */
public interface MenuAdHost {
    long getAdRequestInterval();

    long getLastRequestAdTime();

    void setCurrentRequestAdTime(long time);

    void onAdFinished();
}
