package unnamed;

import android.content.Context;

/**
 * Decides, each time the option menu opens, whether its guide shows. The default-browser guide
 * shows while the app is not the default browser, the user has not cancelled it and it has been
 * shown fewer than MAX_DEFAULT_SHOWS times (the view counts the shows).
 */
public final class OptionMenuGuidePresenter {
    static final int MAX_DEFAULT_SHOWS = 3;

    /** The guide overlay the presenter drives. */
    public interface GuideView {
        void showDefaultGuide(int showCount);

        void hide();
    }

    private static OptionMenuGuidePresenter instance;

    private final Context context;
    public GuideView guideView;

    private OptionMenuGuidePresenter(Context context) {
        this.context = context;
    }

    public static synchronized OptionMenuGuidePresenter getInstance(Context context) {
        if (instance == null) {
            instance = new OptionMenuGuidePresenter(context.getApplicationContext());
        }
        return instance;
    }

    boolean shouldShowDefaultGuide() {
        return !AppSettings.getInstance(context).isDefaultBrowser
                && PrefsUtil.getBoolean(context, "option_menu_default_guide_enable", true)
                && PrefsUtil.getInt(context, "option_menu_default_browser_show_time", 0) < MAX_DEFAULT_SHOWS;
    }

    /**
     * Shows the default-browser guide when it is due, otherwise hides the guide (the guide
     * view has no call that shows its smart-locker form).
     *
     * @return whether the guide is showing
     */
    public boolean showGuide() {
        if (guideView == null) {
            return false;
        }
        if (shouldShowDefaultGuide()) {
            guideView.showDefaultGuide(PrefsUtil.getInt(context, "option_menu_default_browser_show_time", 0));
            return true;
        }
        guideView.hide();
        return false;
    }
}
