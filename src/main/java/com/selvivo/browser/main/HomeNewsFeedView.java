/*
 * A NewsFeedView that renders feed items as plain TextViews in a vertical column, under a status
 * line and above a "more" link. NewsFeedManager drives it through the listener callbacks: tweets
 * arrive in onItemsLoaded, headlines in onItemsAppended, and the fetch callbacks switch the
 * loading text. The owner sets manager after construction, and the view only uses it to ask for
 * older tweets. items and the column's children stay parallel, one item per shown row.
 */
package com.selvivo.browser.main;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.FeedItem;
import unnamed.NewsFeedManager;
import unnamed.NewsFeedView;
import unnamed.NewsItem;
import unnamed.TweetBean;
import unnamed.TweetUtils;

/**
 * The home page's news feed: lists the tweets or headlines NewsFeedManager delivers; a tapped
 * headline opens in the current tab. Below tweets a "more" line asks for the older ones.
 */
public class HomeNewsFeedView extends LinearLayout implements NewsFeedView {
    /**
     * Null until the owner sets it; loadOlderTweets does nothing while it is null.
     */
    public NewsFeedManager manager;
    public final List<FeedItem> items = new ArrayList<>();
    private final LinearLayout list;
    private final TextView status;
    private final TextView more;
    /**
     * The last tweetType delivered, sent back with the next request for older tweets.
     */
    private int tweetType;

    public HomeNewsFeedView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        status = new TextView(context);
        list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        more = new TextView(context);
        more.setText(com.selvivo.browser.R.string.news_feed_more);
        more.setTextColor(Color.BLUE);
        more.setPadding(16, 16, 16, 16);
        // Hidden until tweets arrive.
        more.setVisibility(GONE);
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadOlderTweets();
            }
        });
        addView(status);
        addView(list);
        addView(more);
    }

    /** Asks for the tweets older than the smallest resource id shown. */
    public void loadOlderTweets() {
        if (manager != null) {
            // Example: shown tweets with resource ids 10, 7 and 9 ask for those older than 7, with
            // the same tweetType.
            manager.fetchTwitterUpdate(TweetUtils.findMinResourceId(items), tweetType);
        }
    }

    private void show(List<FeedItem> arrived, boolean append) {
        if (!append) {
            items.clear();
            list.removeAllViews();
        }
        // Items that are neither tweets nor headlines with data get no row and are not kept in
        // items.
        for (FeedItem item : arrived) {
            String text = null;
            if (item instanceof TweetBean) {
                // A tweet row reads "name @screenName", then the tweet text on the next line.
                text = ((TweetBean) item).name + " @" + ((TweetBean) item).screenName + "\n" + ((TweetBean) item).text;
            } else if (item instanceof NewsItem && ((NewsItem) item).newsData != null) {
                text = ((NewsItem) item).newsData.title;
            }
            if (text != null) {
                TextView row = new TextView(getContext());
                row.setText(text);
                row.setTextColor(Color.BLACK);
                row.setPadding(16, 12, 16, 12);
                // Only headline rows are clickable. Their newsData is non-null here, because rows
                // are only built for headlines that have data.
                if (item instanceof NewsItem) {
                    // The URL is copied into a final local for the listener. The click casts the
                    // context to SuperBrowserActivity, so this view must be created with that
                    // activity.
                    final String url = ((NewsItem) item).newsData.url;
                    row.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((SuperBrowserActivity) getContext()).openUrl(url);
                        }
                    });
                }
                list.addView(row);
                items.add(item);
            }
        }
    }

    /** Tweets: mode 3 appends older ones, anything else replaces the list. */
    @Override
    public void onItemsLoaded(ArrayList<FeedItem> arrived, int cached, int mode, int tweetType) {
        this.tweetType = tweetType;
        show(arrived, mode == 3);
        // The link shows after every tweet delivery; onEmpty hides it again when there are no
        // older tweets.
        more.setVisibility(VISIBLE);
    }

    /** Headlines. */
    @Override
    public void onItemsAppended(List<FeedItem> arrived, int listType) {
        // Headlines always replace the whole list and hide the "more" link, which only serves
        // tweets.
        show(arrived, false);
        more.setVisibility(GONE);
        onLoadingChanged(false);
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        // Not loading clears the text instead of hiding the status view, which keeps its place.
        status.setText(loading ? getContext().getString(com.selvivo.browser.R.string.news_feed_loading) : "");
    }

    /** A headlines fetch started. */
    @Override
    public void onFetchStarted(int type) {
        onLoadingChanged(true);
    }

    /** A headlines fetch failed; the cached ones follow if there are any. */
    @Override
    public void onRefreshFinished() {
        onLoadingChanged(false);
    }

    /** A tweets fetch finished. */
    @Override
    public void onFetchFinished(int arg1, int arg2) {
        onLoadingChanged(false);
    }

    /** No older tweets. */
    @Override
    public void onEmpty() {
        more.setVisibility(GONE);
    }

    // NewsFetcher sends none of these.
    @Override
    public void onItemUpdated(int arg2) {
    }

    @Override
    public void onItemRangeInserted(int arg1, int arg2) {
    }

    @Override
    public void onRefreshStarted() {
    }

    @Override
    public void onErrorShown() {
    }
}
