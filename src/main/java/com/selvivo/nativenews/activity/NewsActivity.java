/*
 * Hosts a single NewsView as the news list screen. onCreate reads an optional category id from the
 * launching intent, picks a tab label for it and adds the view, and the lifecycle callbacks then
 * forward show and hide events to that view. onShow and onHide receive true only at creation and
 * destruction, and false on each resume and pause. The back key first closes the view's settings
 * panel if it is visible, and otherwise falls through to the default handling.
 */
package com.selvivo.nativenews.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selvivo.browser.R;
import com.selvivo.nativenews.widget.NewsView;

import unnamed.NewsUtils;
import unnamed.SystemBarTinter;

/**
 * 新闻首页Activity
 */
public class NewsActivity extends NewsBaseActivity {

    /**
     * Stays null until onCreate builds it; every later callback checks it before use.
     */
    private NewsView newsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Stays 0 when there is no intent or no such extra, which selects the latest-news label.
        int fixCategoryID = 0;
        if (intent != null) {
            fixCategoryID = intent.getIntExtra("select_news_category", 0);
        }
        String tabName = null;
        // Only id 23 gets the video label; 0 and every other id use the latest-news label. The id
        // itself still goes to the view unchanged, so id 5 gives the latest label with category 5.
        switch (fixCategoryID) {
            case 0:
                tabName = getString(R.string.news_the_latest_category);
                break;
            case 23:
                tabName = getString(R.string.menu_video);
                break;
            default:
                tabName = getString(R.string.news_the_latest_category);
                break;
        }
        newsView = new NewsView(this, fixCategoryID, tabName);
        addContentView(newsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // onResume follows onCreate, so on creation the view gets onShow(true) here and then
        // onShow(false).
        newsView.onShow(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (newsView != null) {
            newsView.onShow(false);
        }
        // The system bar tint is reapplied on each resume unless NewsUtils says to skip it.
        if (!NewsUtils.shouldSkipTint(this)) {
            SystemBarTinter systemBarTinter = SystemBarTinter.getInstance(this);
            systemBarTinter.applyTint(getWindow(), systemBarTinter.getTintColor());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (newsView != null) {
            newsView.onHide(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (newsView != null) {
            // The final hide, flagged true, reaches the view before destroy() releases it.
            newsView.onHide(true);

            newsView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // a visible settings panel consumes the back key
                if (newsView != null && newsView.settingsView != null
                        && newsView.settingsView.getVisibility() == View.VISIBLE) {
                    newsView.settingsView.setVisibilityWithAnim(View.GONE);
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

}
