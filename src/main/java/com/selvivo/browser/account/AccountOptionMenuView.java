/*
 * Builds the account row of the option menu in code: an outer padded LinearLayout holding a
 * coloured card with a square icon and a column of title and summary. The constructor builds the
 * views and fills them once. updateAccountInfo and updateIcon each look the account up again
 * through AccountClient.getSignedInAccount, so callers re-run them after a sign-in or sign-out to
 * refresh the row.
 */
package com.selvivo.browser.account;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvivo.browser.R;

import signin.AccountClient;
import unnamed.DensityUtil;

/**
 * The account row at the top of the option menu: icon, title and summary on a blue card, showing
 * the signed-in account or the invitation to sign in.
 */
public class AccountOptionMenuView extends LinearLayout {
    public Context context;
    public TextView titleView;
    public TextView summaryView;
    private final ImageView iconView;
    private final LinearLayout card;

    public AccountOptionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // 8 dp converted to pixels for this screen's density; the same value pads the outer view
        // and the card on all sides, and the text column on its left only.
        int pad = DensityUtil.dp2px(context, 8f);
        setPadding(pad, pad, pad, pad);
        card = new LinearLayout(context);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setPadding(pad, pad, pad, pad);
        card.setBackgroundColor(getResources().getColor(R.color.blue));
        iconView = new ImageView(context);
        // The icon is a fixed 40 dp square.
        int size = DensityUtil.dp2px(context, 40f);
        card.addView(iconView, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        titleView = new TextView(context);
        summaryView = new TextView(context);
        texts.addView(titleView);
        texts.addView(summaryView);
        card.addView(texts);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the card spans the row's width and is as
        // tall as its content.
        addView(card, new LayoutParams(-1, -2));
        // Runs last, after titleView, summaryView and iconView exist, since both methods write
        // into them.
        updateAccountInfo();
        updateIcon();
    }

    public void updateAccountInfo() {
        AccountClient.Account account = AccountClient.getSignedInAccount(context);
        // Null means nobody is signed in, so the fixed sign-in strings stand in for a name and
        // email.
        if (account == null) {
            titleView.setText(R.string.account_sign_in_title);
            summaryView.setText(R.string.account_sign_in_summary);
        } else {
            titleView.setText(account.name);
            summaryView.setText(account.email);
        }
    }

    public void updateIcon() {
        boolean signedIn = AccountClient.getSignedInAccount(context) != null;
        iconView.setImageResource(signedIn ? R.drawable.account_icon_signed_in : R.drawable.account_icon_signed_out);
    }

    /** The menu's background colour goes around the card; the card stays blue. */
    public void setBackground(int color) {
        setBackgroundColor(color);
    }
}
