/*
 * Follows the chosen search engine across screens: a click in the chooser activity must show up as
 * the settings summary and in the URLs the main browser screen builds. The channel strip adapter
 * is also checked for each item's name, icon, selection, text color and divider. Views are reached
 * by child position as well as by id, so the tests depend on each layout's structure. The choice
 * made in the chooser is still seen by the settings and main screens built afterwards in the same
 * test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvivo.browser.R;
import com.selvivo.browser.main.SuperBrowserActivity;
import com.selvivo.browser.settings.SettingsActivity;
import com.selvivo.browser.widgets.SuperBrowserPreference;
import com.selvivo.launcher.search.SearchEngineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The class keeps no state; each test builds the activities it needs.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchEngineTest {

    private static ViewGroup screen(android.app.Activity a) {
        // The content frame's first child is the root of the activity's own layout.
        return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void chosenEngineIsTheSummaryAndSearchesTypedText() {
        SearchEngineActivity chooser = Robolectric.buildActivity(SearchEngineActivity.class).setup().get();
        // The engine list is the second child of the chooser's root.
        ListView list = (ListView) screen(chooser).getChildAt(1);
        // The position is looked up by name, so the click does not depend on the order of the
        // list; the same value is passed as position and id.
        int bing = SearchEngineManager.getInstance(chooser).getEngineNames().indexOf("Bing");
        list.performItemClick(null, bing, bing);
        assertTrue(chooser.isFinishing());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SuperBrowserPreference row = (SuperBrowserPreference) settings.findViewById(R.id.settings_search_engine);
        // The summary text is the second child of the preference row's first child.
        TextView summary = (TextView) ((ViewGroup) row.getChildAt(0)).getChildAt(1);
        assertEquals("Bing", summary.getText().toString());

        SuperBrowserActivity main = Robolectric.buildActivity(SuperBrowserActivity.class).setup().get();
        // text opened in a new tab goes through the tab controller's search URL
        assertEquals("https://www.bing.com/search?q=cats", main.openTab("cats", false).getUrl());
        // typed text: the channel strip shows while typing, a tapped channel searches in it
        ((EditText) main.findViewById(R.id.address_input)).setText("dogs");
        GridView channels = (GridView) main.findViewById(R.id.search_channel_list);
        assertEquals(View.VISIBLE, channels.getVisibility());
        // Four channels; position 1 is the one whose URL is the images search.
        assertEquals(4, channels.getAdapter().getCount());
        channels.performItemClick(null, 1, 1);
        // The tapped channel loads in the current tab and the strip hides again afterwards.
        assertEquals("https://www.bing.com/images/search?q=dogs", main.tabController.currentTab.getUrl());
        assertEquals(View.GONE, channels.getVisibility());
    }

    @Test
    public void channelListShowsNamesIconsSelectionAndNoLastDivider() {
        SuperBrowserActivity main = Robolectric.buildActivity(SuperBrowserActivity.class).setup().get();
        SearchEngineManager engines = SearchEngineManager.getInstance(main);
        // Channel 2 is selected before the adapter is built, so only item 2 should render as
        // selected.
        engines.selectChannel(2);
        SearchChannelAdapter adapter = new SearchChannelAdapter(main, false);
        // The provider field is set directly so the adapter reads the selection from this manager.
        adapter.provider = engines;
        adapter.setChannels(engines.getChannels());
        FrameLayout parent = new FrameLayout(main);
        String[] names = {"Web", "Images", "Videos", "News"};
        int[] icons = {R.drawable.search_channel_web_img, R.drawable.search_channel_image_img,
                R.drawable.search_channel_video_img, R.drawable.search_channel_news_img};
        for (int i = 0; i < 4; i++) {
            // A null convertView makes getView build a new item for every position.
            View item = adapter.getView(i, null, parent);
            assertEquals(names[i], ((TextView) item.findViewById(R.id.channel_name)).getText().toString());
            ImageView icon = (ImageView) item.findViewById(R.id.channel_img);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals(i == 2, item.isSelected());
            // The selected name is fully opaque white and the others use alpha 0x7F.
            assertEquals(i == 2 ? 0xFFFFFFFF : 0x7FFFFFFF, ((TextView) item.findViewById(R.id.channel_name)).getCurrentTextColor());
            // Only the last of the four items hides its divider.
            assertEquals(i == 3 ? View.GONE : View.VISIBLE, item.findViewById(R.id.channel_divider).getVisibility());
        }
    }
}
