/*
 * Lazily creates one process-wide property config backed by newsfeed_config.prop. Creation uses
 * double-checked locking on a volatile field and is bound to the application context.
 */
package unnamed;

import android.content.Context;

public class NewsFeedConfig extends PropertyConfig {
    private static volatile NewsFeedConfig instance;

    private NewsFeedConfig(final Context context) {
        super(context, "newsfeed_config.prop");
    }

    public static NewsFeedConfig getInstance(final Context context) {
        if (NewsFeedConfig.instance == null) {
            synchronized (NewsFeedConfig.class) {
                if (NewsFeedConfig.instance == null) {
                    NewsFeedConfig.instance = new NewsFeedConfig(context.getApplicationContext());
                }
            }
        }
        return NewsFeedConfig.instance;
    }
}
