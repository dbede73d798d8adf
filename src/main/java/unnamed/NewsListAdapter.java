/*
 * Builds the rows of a news list from NewsItem objects, creating a fresh view for each row and
 * handing images to ImageLoader. Rows change only through setNewsList, which calls
 * notifyDataSetChanged after each change.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of news: image (when showImages), title (grey once read) and, except in style 2 (the
 * reader's recommendations), the summary. Titles follow the news font size setting.
 */
public final class NewsListAdapter extends BaseAdapter {
    public boolean showImages = true;
    private final Context context;
    private final int style;
    /**
     * The adapter's own list: items are copied in one by one, so later changes to a caller's list
     * do not show until setNewsList runs again.
     */
    private final List<NewsItem> newsList = new ArrayList<>();

    public NewsListAdapter(Context context, int style) {
        this.context = context;
        this.style = style;
    }

    /**
     * Replaces the rows, or adds to them when append is set; exclude (may be null) is left out.
     */
    public void setNewsList(List<NewsItem> list, boolean append, NewsItem exclude) {
        if (!append) {
            newsList.clear();
        }
        if (list != null) {
            for (NewsItem item : list) {
                // Exclusion matches by id, so every incoming row whose id equals exclude's id is
                // dropped, including duplicates.
                if (exclude == null || item.id != exclude.id) {
                    newsList.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return newsList.size();
    }

    @Override
    public NewsItem getItem(int position) {
        return newsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return newsList.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows each time: an image still loading must not land in a reused row.
        NewsItem item = getItem(position);
        // Rows get 8 dp of padding, and images are 96 by 64 dp.
        int pad = DensityUtil.dp2px(context, 8);
        LinearLayout row = new LinearLayout(context);
        row.setPadding(pad, pad, pad, pad);
        if (showImages && !TextUtils.isEmpty(item.newsData.imageUrl)) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(image, new LinearLayout.LayoutParams(DensityUtil.dp2px(context, 96), DensityUtil.dp2px(context, 64)));
            ImageLoader.with(context).load(item.newsData.imageUrl).into(image);
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        TextView title = new TextView(context);
        title.setText(item.newsData.title);
        // A base of 16 sp is scaled by the zoom percent: small (85) gives 13.6 sp, normal gives 16
        // sp and large (125) gives 20 sp.
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f * NewsUtils.getTextZoom(context) / 100f);
        title.setTextColor(item.read ? 0xff999999 : 0xff222222);
        texts.addView(title);
        if (style != 2 && !TextUtils.isEmpty(item.newsData.summary)) {
            TextView summary = new TextView(context);
            summary.setText(item.newsData.summary);
            // Summaries are cut to two lines so rows keep a similar height.
            summary.setMaxLines(2);
            texts.addView(summary);
        }
        // Zero width with weight 1 lets the text column take all the width left beside the image.
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return row;
    }
}
