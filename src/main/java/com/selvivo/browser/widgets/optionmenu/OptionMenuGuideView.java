/*
 * Shows a banner in the option menu that invites the user to make the browser the default or, when
 * the guide type is 1, to turn on the smart locker. Construction inflates the layout, registers
 * the view with the presenter and keeps it hidden. showDefaultGuide and hide are this view's side
 * of the presenter's GuideView interface. showDefaultGuide records which guide is up, fills in
 * texts and colours and stores the show count. A later tap on open or cancel reads that type to
 * pick the action, the preference to clear and the analytics source.
 */
package com.selvivo.browser.widgets.optionmenu;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selvivo.browser.R;
import com.selvivo.browser.settings.SetDefaultBrowserActivity;

import unnamed.DownloadStatReporter;
import unnamed.OptionMenuGuidePresenter;
import unnamed.PrefsUtil;
import unnamed.SmartLockerManager;

public class OptionMenuGuideView extends FrameLayout implements View.OnClickListener, OptionMenuGuidePresenter.GuideView {

    private TextView titleView;
    private TextView summaryView;

    private ColorStateList openTextColor;
    private ColorStateList cancelTextColor;

    private Context context;
    public OptionMenuGuidePresenter presenter;
    private TextView cancelView;
    private TextView openView;
    private TextView adsView;
    /**
     * onClick treats any value other than 1, including the initial 0, as the default browser
     * guide.
     */
    private int guideType = 0; // 1 = smart locker guide, 2 = default browser guide
    public boolean shown = false;

    public OptionMenuGuideView(Context context) {
        super(context);
        init(context);
    }

    public OptionMenuGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OptionMenuGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        // Inflating with this as root attaches the layout's views as children, so the findViewById
        // calls below must come after it.
        LayoutInflater.from(this.context).inflate(R.layout.option_menu_guide_layout, this);

        titleView = (TextView) findViewById(R.id.tv_title);
        summaryView = (TextView) findViewById(R.id.tv_summary);
        adsView = (TextView) findViewById(R.id.tv_maybe_ads);

        cancelView = (TextView) findViewById(R.id.tv_cancel);
        openView = (TextView) findViewById(R.id.tv_open);

        cancelView.setOnClickListener(this);
        openView.setOnClickListener(this);
        // Listening on the frame itself makes it clickable, so taps on the banner background are
        // consumed here and reach the default branch instead of passing to views behind it.
        setOnClickListener(this);

        // The presenter gets this view as its guideView; if getInstance hands back a shared
        // presenter, a guide view built later replaces this one.
        presenter = OptionMenuGuidePresenter.getInstance(this.context);
        this.presenter.guideView = this;
        // Starts hidden until showDefaultGuide makes it visible.
        setVisibility(GONE);

        // The first matching state set wins, so pressed or selected text is blue, and the empty
        // set must stay last because it matches any state; it is the fallback, white here and the
        // day cancel colour below.
        openTextColor = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        ContextCompat.getColor(context, R.color.blue),
                        ContextCompat.getColor(context, R.color.blue),
                        ContextCompat.getColor(context, R.color.white)
                }
        );

        cancelTextColor = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_pressed},
                        new int[]{android.R.attr.state_selected},
                        new int[]{}
                },
                new int[]{
                        ContextCompat.getColor(context, R.color.blue),
                        ContextCompat.getColor(context, R.color.blue),
                        ContextCompat.getColor(context, R.color.option_menu_guide_cancel_text_color_day)
                }
        );
    }

    @Override
    public void onClick(View v) {
        // Open and cancel both hide the banner and log the same event id, differing only in the
        // name value and the guide source.
        switch (v.getId()) {
            case R.id.tv_open:
                if (guideType == 1) {
                    SmartLockerManager.setEnabled(context, true);
                    Bundle bundle = new Bundle();
                    bundle.putString("name_s", "open");
                    bundle.putString("from_source_s", "smart_locker_guide");
                    DownloadStatReporter.logEvent(67262581, bundle);
                } else {
                    // Any guide type other than 1 launches the default browser settings screen
                    // from the view's context.
                    context.startActivity(new Intent(context, SetDefaultBrowserActivity.class));
                    Bundle bundle = new Bundle();
                    bundle.putString("name_s", "open");
                    bundle.putString("from_source_s", "default_guide");
                    DownloadStatReporter.logEvent(67262581, bundle);
                }
                setVisibility(GONE);
                break;
            case R.id.tv_cancel:
                // Cancel writes false to the enable preference of whichever guide was up, then
                // logs the refusal.
                setVisibility(GONE);
                if (guideType == 1) {
                    PrefsUtil.putBoolean(context, "option_menu_locker_guide_enable", false);
                    Bundle bundle = new Bundle();
                    bundle.putString("name_s", "no_thanks");
                    bundle.putString("from_source_s", "smart_locker_guide");
                    DownloadStatReporter.logEvent(67262581, bundle);
                } else {
                    PrefsUtil.putBoolean(context, "option_menu_default_guide_enable", false);
                    Bundle bundle = new Bundle();
                    bundle.putString("name_s", "no_thanks");
                    bundle.putString("from_source_s", "default_guide");
                    DownloadStatReporter.logEvent(67262581, bundle);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void showDefaultGuide(int showCount) {
        // Set first so that a tap on open or cancel afterwards takes the default browser branch.
        guideType = 2;

        setVisibility(VISIBLE);

        titleView.setText(context.getString(R.string.set_default_title));
        summaryView.setText(context.getString(R.string.set_default_dialog_msg));
        openView.setText(context.getString(R.string.set_default_set_btn));
        cancelView.setText(context.getString(R.string.cancel));

        adsView.setVisibility(GONE);

        // The guide type and the incremented count are persisted; with showCount 2 the stored
        // value becomes 3.
        PrefsUtil.putString(context, "option_menu_pref_show_guide_type", "default_browser_locker");
        PrefsUtil.putInt(context, "option_menu_default_browser_show_time", showCount + 1);

        // Colours are reapplied on every show, with the state lists built in init giving the
        // buttons their pressed and selected look.
        titleView.setTextColor(ContextCompat.getColor(context, R.color.white));
        summaryView.setTextColor(ContextCompat.getColor(context, R.color.option_menu_guide_summary_text_color_day));
        adsView.setTextColor(ContextCompat.getColor(context, R.color.option_menu_guide_summary_text_color_day));
        cancelView.setTextColor(cancelTextColor);
        openView.setTextColor(openTextColor);

        Bundle bundle = new Bundle();
        bundle.putString("name_s", "default_guide");
        bundle.putString("from_source_s", "menu");
        DownloadStatReporter.logEvent(67240565, bundle);
    }

    /**
     * Only hides the banner; unlike cancel, it leaves the guide preferences and guideType
     * untouched.
     */
    @Override
    public final void hide() {
        setVisibility(GONE);
    }
}
