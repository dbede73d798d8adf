/*
 * Builds one category's news page in code and drives its loading. load() asks NewsDataManager for
 * PAGE_SIZE items, and the answer is applied on the main looper. Success replaces the adapter
 * list; failure shows the error view only while the list is empty. The loading flag keeps onShow
 * from starting a second request while one is out, and destroyed stops late answers from touching
 * the adapter. The panel callback swaps the menu button image on every show and hide, keeping the
 * two in step.
 */
package com.selvivo.nativenews.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivo.browser.R;
import com.selvivo.widgets.NetworkLinkErrorView;

import java.util.List;

import unnamed.DensityUtil;
import unnamed.NewsDataManager;
import unnamed.NewsFetcher;
import unnamed.NewsItem;
import unnamed.NewsListAdapter;
import unnamed.NewsUtils;
import unnamed.PrefsUtil;

/**
 * The news home of one category: a bar with the tab name and the settings button, the latest news
 * from the news server (a tap opens the reader), an error view with retry when nothing could be
 * loaded, and the settings panel, whose extra row reloads the list.
 */
public class NewsView extends FrameLayout {
    private static final int PAGE_SIZE = 20;

    public final NewsSettingsView settingsView;
    private final int category;
    private final NewsListAdapter adapter;
    private final NetworkLinkErrorView errorView;
    private final ImageView menuButton;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * True from the start of load() until its answer has been handled on the main looper.
     */
    private boolean loading;
    private boolean destroyed;

    public NewsView(Context context, int category, String tabName) {
        super(context);
        this.category = category;
        setBackgroundColor(0xffffffff);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // The column holds the bar and the list; the error view and settings panel are added to
        // the frame later, so they draw over the list.
        addView(column);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(getResources().getColor(R.color.news_bar_color));
        TextView title = new TextView(context);
        title.setText(tabName);
        title.setTextColor(0xffffffff);
        title.setTextSize(18);
        title.setPadding(32, 0, 0, 0);
        bar.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        menuButton = new ImageView(context);
        menuButton.setImageResource(R.drawable.menu_icon);
        menuButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the current visibility: an open panel closes, and anything else opens
                // with the slide.
                settingsView.setVisibilityWithAnim(settingsView.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        int size = DensityUtil.dp2px(context, 48);
        bar.addView(menuButton, new LinearLayout.LayoutParams(size, size));
        column.addView(bar);

        ListView listView = new ListView(context);
        adapter = new NewsListAdapter(context, 1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsItem item = adapter.getItem(position);
                // The read mark is set on the item and redrawn at once. It is stored through
                // NewsDataManager only after the reader has been opened.
                item.read = true;
                adapter.notifyDataSetChanged();
                NewsUtils.openNewsDetails(getContext(), item, 0);
                NewsDataManager.getInstance(getContext()).markAsRead(item.id);
            }
        });
        column.addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

        errorView = new NetworkLinkErrorView(context, null);
        errorView.setVisibility(GONE);
        errorView.setRefreshBtnClickListener(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        settingsView = new NewsSettingsView(context, null);
        settingsView.setVisibility(GONE);
        settingsView.setCallback(new NewsSettingsView.Callback() {
            @Override
            public void onFontSizeChanged(String size) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onLoadImagesChanged(boolean loadImages) {
                // Recomputed from the network type as well as the new setting, so on networks
                // other than type 2 the list keeps showing images.
                adapter.showImages = imagesWanted();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onHidden() {
                menuButton.setImageResource(R.drawable.menu_icon);
            }

            @Override
            public void onShown() {
                // While the panel is open, the button shows a cancel image and closes the panel on
                // the next tap.
                menuButton.setImageResource(org.uma.R.drawable.cancel);
            }
        });
        TextView refresh = new TextView(context);
        refresh.setText(R.string.news_refresh);
        refresh.setPadding(0, 24, 0, 8);
        refresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the panel fires onHidden, which restores the menu icon before the reload
                // starts.
                settingsView.setVisibilityWithAnim(GONE);
                load();
            }
        });
        settingsView.extraSettingView.addView(refresh);
        // Added last and at the bottom, so the panel draws over both the list and the error view.
        addView(settingsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Fills the space it is given, whatever layout params it was added with. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions become EXACTLY at the size the parent gives, so an AT_MOST spec of 800
        // pixels still yields 800.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
    }

    /**
     * @param first true when the screen is created: loads the news. Later shows reload only a list
     *              that is still empty, and redraw the read marks otherwise.
     */
    public void onShow(boolean first) {
        // A first show always loads, even while an earlier load is pending. Later shows load only
        // when the list is empty and no request is out.
        if (first || (adapter.getCount() == 0 && !loading)) {
            load();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * @param destroying true just before destroy(); either way the settings panel closes
     */
    public void onHide(boolean destroying) {
        // Going through setVisibility fires onHidden when the panel was open, so the menu icon is
        // reset as well.
        settingsView.setVisibility(GONE);
    }

    /** Results still on their way are dropped. */
    public void destroy() {
        destroyed = true;
        // Removing every queued runnable drops answers already posted; answers posted after this
        // still run but find destroyed set.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** Images always on Wi-Fi; on mobile networks as the load images setting says. */
    private boolean imagesWanted() {
        // Any network type but 2 shows images; on type 2 the stored setting decides, and an unset
        // setting counts as true.
        return NewsUtils.getNetworkType(getContext()) != 2 || PrefsUtil.getBoolean(getContext(), "sp_key_use_img_in_2g", true);
    }

    private void load() {
        loading = true;
        // Image mode is refreshed at the start of each load, so a network change takes effect on
        // the next load.
        adapter.showImages = imagesWanted();
        errorView.setVisibility(GONE);
        NewsDataManager.getInstance(getContext()).loadNews(category, PAGE_SIZE, new NewsFetcher.Callback() {
            @Override
            public void onSuccess(final List<NewsItem> newsList) {
                // Posted to the main looper so that the adapter and views are only touched there.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // loading is cleared even after destroy, but the list is then left alone.
                        loading = false;
                        if (!destroyed) {
                            adapter.setNewsList(newsList, false, null);
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        // A failure while items are already shown keeps the old list and shows no
                        // error.
                        if (!destroyed && adapter.getCount() == 0) {
                            errorView.setVisibility(VISIBLE);
                        }
                    }
                });
            }
        });
    }
}
