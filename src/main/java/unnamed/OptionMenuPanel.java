package unnamed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.selvivo.browser.R;
import com.selvivo.browser.widgets.optionmenu.OptionMenuGuideView;
import com.selvivo.browser.widgets.optionmenu.OptionMenuView;

/**
 * The option menu as a panel over the activity's content: a dimmed backdrop, the guide and the
 * menu at the bottom. Showing it applies the settings, lets the guide presenter decide, asks for
 * the menu ad and slides the menu up; a tap on the backdrop dismisses it.
 */
public final class OptionMenuPanel {

    /** What the menu reports to the screen that opened it. */
    public interface Callback {
        void onQuickModeChanged(boolean on);

        void onNoImageModeChanged(boolean on);

        void onFullscreenModeChanged(boolean on);

        void onMenuItemClicked();

        void onShareRequested();
    }

    private final Activity activity;
    private final FrameLayout root;
    public final OptionMenuView menuView;
    public final OptionMenuGuideView guideView;
    private ValueAnimator animator;
    private boolean showing;

    public OptionMenuPanel(Activity activity, Callback callback, WeatherController uiController) {
        this.activity = activity;
        root = new FrameLayout(activity);
        root.setBackgroundColor(activity.getResources().getColor(R.color.translucent));
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        guideView = new OptionMenuGuideView(activity);
        menuView = new OptionMenuView(activity);
        menuView.setActivity(activity);
        menuView.setCallback(callback);
        menuView.setUiController(uiController);
        menuView.setFragment(this);
        column.addView(guideView, new LinearLayout.LayoutParams(-1, -2));
        column.addView(menuView, new LinearLayout.LayoutParams(-1, -2));
        root.addView(column, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * @param shareEnabled true shares the app from "tell friends"; false hands sharing to the
     *                     callback's onShareRequested
     */
    public void show(boolean shareEnabled) {
        if (showing) {
            return;
        }
        showing = true;
        boolean nightMode = AppSettings.getInstance(activity).nightMode;
        int background = activity.getResources().getColor(nightMode ? R.color.menu_bg_night : R.color.white);
        menuView.setBackgroundColor(background);
        menuView.setBackground(background);
        menuView.applySettings(shareEnabled);
        boolean guideShown = OptionMenuGuidePresenter.getInstance(activity).showGuide();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(root, -1, -1);
        menuView.adRequested = true;
        menuView.adShowing = true;
        menuView.adController.load(menuView.adListener);
        // With the guide above it the panel is taller, so the menu rises from further down.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(350);
        animator.addUpdateListener(guideShown ? new OptionMenuView.GuideSlideUpListener(menuView) : new OptionMenuView.SlideUpListener(menuView));
        animator.start();
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        if (animator != null) {
            animator.cancel();
        }
        menuView.setTranslationY(0f);
        // Ads that arrive after this are dropped by the menu's listener.
        menuView.adRequested = false;
        ((ViewGroup) root.getParent()).removeView(root);
    }
}
