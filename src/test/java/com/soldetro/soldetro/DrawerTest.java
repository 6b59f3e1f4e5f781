/*
 * Opens each of the six list screens on the feed from a data file and drives its navigation drawer
 * through the menu and Back, checking which activity each item starts and that the drawer ends
 * closed. A last case follows the contact item to the screen it starts and checks the text shown
 * there. settledOpen is what decides "closed": it draws frames and advances the main looper until
 * the drawer's close animation can finish.
 */
package com.soldetro.soldetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import feed.GamesFeed;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 11 and 12 on each list screen: the drawer's items, Back, and the contact screen. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Insertion order keeps the items, and so any failure message, in the same order each run.
     */
    private static final Map<Integer, Class<? extends Activity>> ITEMS = new LinkedHashMap<>();

    static {
        ITEMS.put(R.id.today_scores, MainActivity.class);
        ITEMS.put(R.id.live_scores, LiveActivity.class);
        ITEMS.put(R.id.yesterday_scores, YesterdayActivity.class);
        ITEMS.put(R.id.not_started, NotStartedActivity.class);
        ITEMS.put(R.id.finished_scores, FinishedActivity.class);
        ITEMS.put(R.id.tomorrow_scores, TomorrowActivity.class);
        ITEMS.put(R.id.contact_us, ContactUs.class);
    }

    private GamesFeed feed;

    @Before
    public void startFeed() throws Exception {
        // Every case opens screens that load at once, so the feed must be up before each one and
        // stopped after it.
        feed = Screens.feed("stubs/feed/games.tsv");
    }

    @After
    public void stopFeed() {
        feed.stop();
    }

    /** Draws frames until the drawer has settled, as Android draws them while it moves. */
    private static boolean settledOpen(Activity activity, DrawerLayout drawer) {
        View decor = activity.getWindow().getDecorView();
        // A bitmap the size of the window gives each draw a real target, since the drawer moves
        // only as frames are drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // At most 60 frames of 16 ms each, about 960 ms of looper time, ending early once the
        // drawer reports closed.
        for (int frame = 0; frame < 60 && drawer.isDrawerOpen(GravityCompat.START); frame++) {
            decor.draw(canvas);
            Screens.idle(16);
        }
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void eachItemOpensItsScreenButTheCurrentOneAndTheDrawerCloses() {
        for (Class<? extends Activity> screen : Screens.LISTS) {
            Activity activity = Screens.open(screen);
            DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            NavigationView navigation = (NavigationView) activity.findViewById(R.id.nav_view);
            for (Map.Entry<Integer, Class<? extends Activity>> item : ITEMS.entrySet()) {
                String name = screen.getSimpleName() + " -> " + item.getValue().getSimpleName();
                // Opening without animation leaves the drawer fully open at once, so the item is
                // chosen from a settled state.
                drawer.openDrawer(GravityCompat.START, false);
                // The menu returns true only when the item was handled by the screen's selection
                // listener.
                assertTrue(navigation.getMenu().performIdentifierAction(item.getKey(), 0));
                Intent started = shadowOf(activity).getNextStartedActivity();
                // Choosing the screen that is already showing must start nothing; any other item
                // must start exactly its mapped activity.
                if (item.getValue() == screen) {
                    assertNull(name, started);
                } else {
                    assertEquals(name, item.getValue().getName(), started.getComponent().getClassName());
                }
                // Whether or not a screen was started, the drawer must close after a choice.
                assertFalse(name, settledOpen(activity, drawer));
            }
        }
    }

    @Test
    public void backClosesAnOpenDrawerBeforeItLeavesTheScreen() {
        for (Class<? extends Activity> screen : Screens.LISTS) {
            Activity activity = Screens.open(screen);
            DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            drawer.openDrawer(GravityCompat.START, false);
            // The first Back only closes the open drawer, so the screen must not be finishing yet.
            activity.onBackPressed();
            assertFalse(screen.getSimpleName(), settledOpen(activity, drawer));
            assertFalse(activity.isFinishing());
            // With the drawer closed, the second Back leaves the screen.
            activity.onBackPressed();
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }

    @Test
    public void contactUsFromTheDrawerShowsHowToReachTheMakers() {
        Activity main = Screens.open(MainActivity.class);
        NavigationView navigation = (NavigationView) main.findViewById(R.id.nav_view);
        navigation.getMenu().performIdentifierAction(R.id.contact_us, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        // The contact screen is built from the very intent the main screen started, as Android
        // would start it.
        Activity contact = Robolectric.buildActivity(ContactUs.class, started).setup().get();
        // The layout's root, the first child of the content view, is the text itself.
        TextView text = (TextView) ((ViewGroup) contact.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(contact.getString(R.string.contact_text), text.getText().toString());
        assertTrue(text.isShown());
    }
}
