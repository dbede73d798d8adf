/*
 * Backs a list of search channels, inflating one item view per SearchChannel and caching its child
 * views in a ViewHolder stored as the view's tag. Names and icons come from the optional provider,
 * keyed by each channel's id; without a provider those views keep whatever they showed before.
 * Selection controls text color and selected state, and only the last item hides its divider.
 * setChannels refills the list and asks attached views to redraw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvivo.browser.R;

import java.util.ArrayList;
import java.util.List;

public final class SearchChannelAdapter
        extends BaseAdapter {
    public SearchChannelProvider provider;
    /**
     * The same list instance lives as long as the adapter; setChannels clears and refills it
     * rather than replacing it.
     */
    private List<SearchChannel> channels = new ArrayList<SearchChannel>();
    public boolean multiSelect = false;
    private int columnCount = 2;
    private Context context;

    public SearchChannelAdapter(Context context, boolean multiSelect) {
        this.context = context;
        this.columnCount = 2;
        this.multiSelect = multiSelect;
    }

    public final void setChannels(List<SearchChannel> channels) {
        if (this.channels != null) {
            this.channels.clear();
        }
        // A null argument throws from addAll after the old contents have already been cleared.
        this.channels.addAll(channels);
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        // Locks on the list instance, which never changes because setChannels refills it in place.
        synchronized (this.channels) {
            return this.channels.size();
        }
    }

    @Override
    public final Object getItem(int position) {
        return this.getChannel(position);
    }

    public final SearchChannel getChannel(int position) {
        // Only the upper bound is checked: a position past the end returns null, while a negative
        // one reaches List.get, which throws.
        if (this.channels != null && position < this.channels.size()) {
            return this.channels.get(position);
        }
        return null;
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so the same channel can get a different id after setChannels.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // No bounds check here, unlike getChannel; BaseAdapter callers pass positions below
        // getCount.
        SearchChannel channel = this.channels.get(position);
        ViewHolder holder;
        // Width and holder are set up only when inflating, so a recycled view keeps the minimum
        // width worked out for the channel count at its creation.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_channel_item, parent, false);
            FrameLayout layout = (FrameLayout) convertView.findViewById(R.id.channel_layout);
            // with few channels, share the screen width between them
            if (this.channels.size() <= 4) {
                int screenWidth = this.context.getResources().getDisplayMetrics().widthPixels;
                // Example: a 1080-pixel screen with 3 channels gives each item at least 360
                // pixels. The count is at least 1 here because get(position) above succeeded.
                int itemWidth = screenWidth / this.channels.size();
                // A screen narrower in pixels than the channel count gives 0, which leaves the
                // layout's own minimum width.
                if (itemWidth > 0) {
                    layout.setMinimumWidth(itemWidth);
                }
            } else {
                layout.setMinimumWidth(0);
            }
            holder = new ViewHolder();
            holder.itemView = convertView;
            holder.layout = layout;
            holder.nameView = (TextView) convertView.findViewById(R.id.channel_name);
            holder.iconView = (ImageView) convertView.findViewById(R.id.channel_img);
            holder.divider = convertView.findViewById(R.id.channel_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (this.provider != null) {
            holder.nameView.setText(this.provider.getChannelName(channel.id));
            String channelType = this.provider.getChannelType(channel.id);
            // getChannelType must not return null, since equals is called on it; "all" and any
            // unknown type both get the web icon.
            if (!channelType.equals("all")) {
                if (channelType.equals("image")) {
                    holder.iconView.setImageResource(R.drawable.search_channel_image_img);
                } else if (channelType.equals("video")) {
                    holder.iconView.setImageResource(R.drawable.search_channel_video_img);
                } else if (channelType.equals("news")) {
                    holder.iconView.setImageResource(R.drawable.search_channel_news_img);
                } else {
                    holder.iconView.setImageResource(R.drawable.search_channel_web_img);
                }
            } else {
                holder.iconView.setImageResource(R.drawable.search_channel_web_img);
            }
        }
        // Both branches set selected state and text color, because a recycled view may still carry
        // another channel's state.
        if (channel.selected) {
            holder.itemView.setSelected(true);
            // Integer.MAX_VALUE is white at alpha 0x7F, about half transparent.
            holder.nameView.setTextColor(Color.WHITE);
        } else {
            holder.itemView.setSelected(false);
            holder.nameView.setTextColor(Integer.MAX_VALUE);
        }
        // Set on every bind as a packed ARGB int, not only when the view is inflated.
        holder.layout.setBackgroundColor(-13952884);
        if (position == this.channels.size() - 1) {
            // Only the last item has no divider.
            holder.divider.setVisibility(View.GONE);
        } else {
            // VISIBLE is set again because a recycled view may have been the last item earlier.
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Keeps child view lookups so findViewById runs once per inflated view, not on every bind.
     */
    static final class ViewHolder {
        View itemView;
        FrameLayout layout;
        TextView nameView;
        ImageView iconView;
        View divider;
    }

}
