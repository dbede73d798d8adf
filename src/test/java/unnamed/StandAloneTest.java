/*
 * Tests pieces that run without any activity: list reordering, picking the smallest tweet id, the
 * flip animation's matrix and the broadcast receiver that tells the home key from recent apps. For
 * the flip, a Camera shadow is swapped in and native graphics mode is used, so the matrix the
 * animation builds is real and can be measured on points. The receiver test registers the
 * watcher's own receiver and filter and checks which broadcast reasons reach its listener.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.animation.Transformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The parts that work by themselves. */
@RunWith(RobolectricTestRunner.class)
public class StandAloneTest {
    @Test
    public void reorderCsvPutsTheListedItemsInTheirSlotsInOrder() {
        // The listed items c and a take the slots where listed items stood, 0 and 2, in the order
        // given, so slot 0 gets c, slot 2 gets a, and b stays in slot 1.
        assertEquals("c,b,a", PositionOrder.reorderCsv("a,b,c", "c,a"));
        // a name of the order that the list lacks takes no slot
        assertEquals("c,b,a", PositionOrder.reorderCsv("a,b,c", "x,c,a"));
        // An empty order leaves the list as it is.
        assertEquals("a,b", PositionOrder.reorderCsv("a,b", ""));
    }

    @Test
    public void findMinResourceIdSkipsIdsOfZeroAndOtherItems() {
        List<FeedItem> items = new ArrayList<>();
        // Among tweets 0, 9 and 4 the smallest nonzero id is 4; NewsItem(1) would give 1 if it
        // were counted. An empty list gives 0.
        for (long id : new long[]{0, 9, 4}) {
            TweetBean tweet = new TweetBean();
            tweet.resourceId = id;
            items.add(tweet);
        }
        items.add(new NewsItem(1));
        assertEquals(4L, TweetUtils.findMinResourceId(items));
        assertEquals(0L, TweetUtils.findMinResourceId(new ArrayList<FeedItem>()));
    }

    /** The host's Camera does nothing: this one turns about Y as seen from far away. */
    @Implements(Camera.class)
    public static class ShadowFarCamera {
        /**
         * Holds the last angle passed to rotateY, which getMatrix turns into an X scale of
         * cos(angle): -180 degrees gives -1, a mirror image along X with Y left alone.
         */
        private float degrees;

        @Implementation
        protected void rotateY(float deg) {
            degrees = deg;
        }

        @Implementation
        protected void getMatrix(Matrix matrix) {
            matrix.setScale((float) Math.cos(Math.toRadians(degrees)), 1f);
        }
    }

    /**
     * NATIVE graphics mode makes Matrix do real arithmetic, so mapPoints returns mirrored
     * coordinates.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = ShadowFarCamera.class)
    public void flipTurnsAboutItsPivot() {
        // The pivot is (50, 20), the centre of the 100 by 40 size given below.
        Flip3dAnimation flip = new Flip3dAnimation(50f, 20f, Flip3dAnimation.AXIS_Y);
        flip.initialize(100, 40, 100, 40);
        Transformation t = new Transformation();
        flip.applyTransformation(0f, t); // -180 degrees about Y
        // The pivot itself must stay put, while (80, 20), 30 to its right, must land 30 to its
        // left at 20.
        float[] points = {50f, 20f, 80f, 20f};
        t.getMatrix().mapPoints(points);
        assertEquals(50f, points[0], 0.01f);
        assertEquals(20f, points[1], 0.01f);
        assertEquals(20f, points[2], 0.01f); // mirrored about the pivot
    }

    @Test
    public void homeKeyWatcherTellsHomeKeyFromRecentApps() {
        Application app = RuntimeEnvironment.getApplication();
        HomeKeyWatcher watcher = new HomeKeyWatcher(app);
        final List<String> heard = new ArrayList<>();
        watcher.listener = new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onHomeKey() {
                heard.add("home");
            }

            @Override
            public void onRecentApps() {
                heard.add("recent");
            }
        };
        // The receiver is registered by hand with the watcher's own filter.
        app.registerReceiver(watcher.receiver, watcher.filter);
        // Only homekey and recentapps should reach the listener; lock and a missing reason must be
        // ignored.
        for (String reason : new String[]{"homekey", "recentapps", "lock", null}) {
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        }
        // Broadcasts are delivered on the main looper, so idling it runs the receiver for all four
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("home", "recent"), heard);
    }
}
