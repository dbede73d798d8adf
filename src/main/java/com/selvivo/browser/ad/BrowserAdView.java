/*
 * Builds an ad row in code: a vertical stack of a top divider, a row with a text column (ad label,
 * title, summary) and an action text, and a bottom divider. The view starts hidden and in day
 * colours. bindAd fills the texts and hands the whole view to the ad's native object for click
 * handling. The divider and night-mode setters let the host fit the row into different lists. No
 * method of this class makes the view visible again, so the caller must do that.
 */
package com.selvivo.browser.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivo.browser.R;

import unnamed.DensityUtil;
import unnamed.NewsData;

/**
 * An ad row with optional dividers above and below: label, title, summary and action. Hidden
 * until an ad is bound.
 */
public class BrowserAdView extends LinearLayout {
    private final View topDivider;
    private final View bottomDivider;
    private final TextView titleView;
    private final TextView summaryView;
    private final TextView actionView;

    public BrowserAdView(Context context) {
        this(context, null);
    }

    public BrowserAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 12 dp in pixels; the row gets it on the sides and half of it above and below.
        int pad = DensityUtil.dp2px(context, 12f);
        // Dividers are added in constructor order, so topDivider lands above the row and
        // bottomDivider below it.
        topDivider = addDivider(context);
        LinearLayout row = new LinearLayout(context);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        TextView label = new TextView(context);
        label.setText(R.string.ad_label);
        label.setTextColor(getResources().getColor(R.color.blue));
        titleView = new TextView(context);
        summaryView = new TextView(context);
        texts.addView(label);
        texts.addView(titleView);
        texts.addView(summaryView);
        // Width 0 with weight 1 makes the text column take whatever width the action text leaves.
        row.addView(texts, new LayoutParams(0, -2, 1f));
        actionView = new TextView(context);
        actionView.setTextColor(getResources().getColor(R.color.blue));
        row.addView(actionView, new LayoutParams(-2, -2));
        addView(row, new LayoutParams(-1, -2));
        bottomDivider = addDivider(context);
        // Gives title and summary their day colour before any setNightMode call from outside.
        setNightMode(false);
        setVisibility(GONE);
    }

    private View addDivider(Context context) {
        View divider = new View(context);
        divider.setBackgroundColor(getResources().getColor(R.color.menu_circle_bg));
        // Each divider spans the full width and is 1 dp tall.
        addView(divider, new LayoutParams(-1, DensityUtil.dp2px(context, 1f)));
        return divider;
    }

    /**
     * Shows the ad's texts; a click on the view goes to the ad's own handler. This view has one
     * layout, so style (5 for the option menu) picks nothing.
     */
    public void bindAd(NewsData data, int style) {
        titleView.setText(data.title);
        summaryView.setText(data.summary);
        actionView.setText(data.callToAction);
        // An ad without a native object still shows its texts, but the view gets no registered
        // click handling.
        if (data.nativeAd != null) {
            data.nativeAd.registerViewForInteraction(this);
        }
    }

    public void setTopDividerVisiable(boolean visible) {
        // GONE, not INVISIBLE, so a hidden divider also frees its 1 dp of height.
        topDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setBottomDividerVisiable(boolean visible) {
        bottomDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setNightMode(boolean nightMode) {
        // Only title and summary change; the label and action keep their fixed blue.
        int text = getResources().getColor(nightMode ? R.color.account_login_text_colot_night : R.color.black_text);
        titleView.setTextColor(text);
        summaryView.setTextColor(text);
    }
}
