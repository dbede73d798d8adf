package unnamed;

import android.content.Context;

import com.selvivo.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Search engines and their channels, read from SearchEngineStore. A key without ':' is an engine
 * (its value the web search URL, "%s" marks the query); "Engine:type" is a channel of that engine.
 * Channel 0 is the engine's web search ("all"), the others follow in file order.
 */
public class SearchEngineManager implements SearchChannelProvider {
    private static SearchEngineManager instance;
    private final Context context;
    private int selectedChannel = 0;

    private SearchEngineManager(Context context) {
        this.context = context;
    }

    /** One instance per application context. */
    public static synchronized SearchEngineManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new SearchEngineManager(app);
        }
        return instance;
    }

    private SearchEngineStore store() {
        return SearchEngineStore.getInstance(context);
    }

    public List<String> getEngineNames() {
        List<String> names = new ArrayList<String>();
        for (String key : store().keys) {
            if (key.indexOf(':') < 0 && !names.contains(key)) {
                names.add(key);
            }
        }
        return names;
    }

    /** The stored choice, or the first engine of the file when none (or an unknown one) is stored. */
    public String getCurrentEngineName(Context context) {
        List<String> names = getEngineNames();
        String name = PrefsUtil.getString(this.context, "sp_key_search_engine", null);
        if (name != null && names.contains(name)) {
            return name;
        }
        return names.isEmpty() ? "" : names.get(0);
    }

    public void setCurrentEngine(String name) {
        PrefsUtil.putString(context, "sp_key_search_engine", name);
        selectedChannel = 0;
    }

    /** Keys of the current engine's channels, web search first. */
    private List<String> channelKeys() {
        String engine = getCurrentEngineName(context);
        List<String> keys = new ArrayList<String>();
        keys.add(engine);
        for (String key : store().keys) {
            if (key.startsWith(engine + ":") && !keys.contains(key)) {
                keys.add(key);
            }
        }
        return keys;
    }

    /** Search URL of the given channel of the current engine; an unknown channel gives the web search. */
    public String getSearchUrl(int channel) {
        List<String> keys = channelKeys();
        String key = channel >= 0 && channel < keys.size() ? keys.get(channel) : keys.get(0);
        return store().entries.get(key);
    }

    @Override
    public int getChannelCount() {
        return channelKeys().size();
    }

    @Override
    public String getChannelName(int index) {
        String type = getChannelType(index);
        int res = type.equals("image") ? R.string.search_channel_image : type.equals("video")
                ? R.string.search_channel_video : type.equals("news") ? R.string.search_channel_news
                : R.string.search_channel_all;
        return context.getString(res);
    }

    @Override
    public String getChannelType(int index) {
        List<String> keys = channelKeys();
        if (index <= 0 || index >= keys.size()) {
            return "all";
        }
        String key = keys.get(index);
        return key.substring(key.indexOf(':') + 1);
    }

    @Override
    public void selectChannel(int index) {
        selectedChannel = index;
    }

    public int getSelectedChannel() {
        return selectedChannel < getChannelCount() ? selectedChannel : 0;
    }

    /** The list SearchChannelAdapter shows, the selected channel marked. */
    public List<SearchChannel> getChannels() {
        List<SearchChannel> channels = new ArrayList<SearchChannel>();
        int selected = getSelectedChannel();
        for (int i = 0; i < getChannelCount(); i++) {
            channels.add(new SearchChannel(i, i == selected));
        }
        return channels;
    }
}
