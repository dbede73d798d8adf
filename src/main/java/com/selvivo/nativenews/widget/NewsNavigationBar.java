/*
 * Lays out five image buttons of equal width. Each click goes to the one Callback method that
 * matches the button, after logging the source set with setCallback. Clicks are dropped while no
 * callback is set.
 */
package com.selvivo.nativenews.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvivo.browser.R;

/**
 * The reader's bottom bar: back, home, favorite, share and menu (the menu button shows the
 * settings panel; its image is set with setImageSource).
 */
public class NewsNavigationBar extends LinearLayout implements View.OnClickListener {
    public interface Callback {
        void onShareClick();

        void onMenuClick();

        void onHomeClick();

        void onFavoriteClick();

        void onBackClick();
    }

    public final Context context;
    public final ImageView favoriteButton;
    private final ImageView backButton;
    private final ImageView homeButton;
    private final ImageView shareButton;
    private final ImageView menuButton;
    private Callback callback;
    /**
     * Stays 0 until setCallback supplies a value.
     */
    private int source;

    public NewsNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be assigned before the buttons are made, since addButton builds each ImageView from
        // this field.
        this.context = context;
        setBackgroundColor(0xfff7f7f7);
        backButton = addButton(R.drawable.news_back);
        homeButton = addButton(R.drawable.news_home);
        favoriteButton = addButton(R.drawable.favorite_btn_off);
        // The favorite icon is tinted by multiplying it with the menu icon colour.
        favoriteButton.setColorFilter(getResources().getColor(R.color.menu_icon_color), PorterDuff.Mode.MULTIPLY);
        shareButton = addButton(R.drawable.news_share);
        menuButton = addButton(R.drawable.menu_icon);
    }

    private ImageView addButton(int resId) {
        ImageView button = new ImageView(context);
        button.setImageResource(resId);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        button.setOnClickListener(this);
        // Zero width with weight 1 gives each of the five buttons a fifth of the bar.
        addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return button;
    }

    /**
     * @param source who shows the bar, written to the click log
     */
    public void setCallback(Callback callback, int source) {
        this.callback = callback;
        this.source = source;
    }

    public void setFavoriteBtnEnable(boolean enable) {
        favoriteButton.setEnabled(enable);
        // A disabled view gets no click events, so onFavoriteClick stops firing; the 0.3 alpha
        // makes that visible.
        favoriteButton.setAlpha(enable ? 1f : 0.3f);
    }

    /** The menu button's image. */
    public void setImageSource(int resId) {
        menuButton.setImageResource(resId);
    }

    @Override
    public void onClick(View v) {
        // With no callback the click is ignored without being logged.
        if (callback == null) {
            return;
        }
        Log.d("NewsNavigationBar", "click from " + source);
        // Buttons are told apart by identity against the stored fields; a view that matches none
        // does nothing.
        if (v == backButton) {
            callback.onBackClick();
        } else if (v == homeButton) {
            callback.onHomeClick();
        } else if (v == favoriteButton) {
            callback.onFavoriteClick();
        } else if (v == shareButton) {
            callback.onShareClick();
        } else if (v == menuButton) {
            callback.onMenuClick();
        }
    }
}
