/*
 * Opens each list screen on the feed from a data file and triggers reloads in three ways: the
 * refresh menu item, a pull on the swipe layout, and a timer. Loads are held in a queue until
 * finishLoads, so each case can check that nothing is queued before the due moment and that one
 * request then rebuilds the list. The last case shows the timer is tied to the screen being
 * resumed.
 */
package com.soldetro.soldetro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListAdapter;

import feed.GamesFeed;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** Job 10 on each list screen: the refresh item, pull to refresh and the reload every minute. */
@RunWith(RobolectricTestRunner.class)
public class ReloadTest {

    /**
     * Its request log is what reloaded counts to see that a load reached the server.
     */
    private GamesFeed feed;

    @Before
    public void startFeed() throws Exception {
        feed = Screens.feed("stubs/feed/games.tsv");
    }

    @After
    public void stopFeed() {
        feed.stop();
    }

    /** Makes the loads now due and tells whether one new request rebuilt the list. */
    private boolean reloaded(Activity activity) {
        int requests = feed.requests.size();
        ListAdapter before = Screens.list(activity).getAdapter();
        Screens.finishLoads();
        // Both a new request and a new adapter are needed; a request whose answer failed would
        // leave the old adapter.
        return feed.requests.size() > requests && Screens.list(activity).getAdapter() != before;
    }

    @Test
    public void theRefreshItemReloadsAtOnceAndOtherItemsGoToTheSuperclass() {
        for (Class<? extends Activity> screen : Screens.LISTS) {
            Activity activity = Screens.open(screen);
            shadowOf(activity).clickMenuItem(R.id.action_refresh);
            assertTrue(screen.getSimpleName(), reloaded(activity));
            // An item the screen does not handle returns the superclass answer, false, and must
            // queue no load.
            assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.copy)));
            assertTrue(Screens.loads.isEmpty());
        }
    }

    @Test
    public void aPullReloadsAfterTwoAndAHalfSecondsAndTurnsTheSpinnerOff() throws Exception {
        // The pull listener is private in SwipeRefreshLayout, so it is read by reflection to be
        // called as the layout itself would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        for (Class<? extends Activity> screen : Screens.LISTS) {
            Activity activity = Screens.open(screen);
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.activity_main_swipe_refresh_layout);
            // What the layout does at the end of a pull: the spinner turns, then its listener is told.
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            // One millisecond short of 2.5 seconds nothing is queued and the spinner still turns.
            Screens.idle(2_499);
            assertTrue(Screens.loads.isEmpty());
            assertTrue(swipe.isRefreshing());
            // At exactly 2500 ms the spinner stops and the load is queued.
            Screens.idle(1);
            assertFalse(swipe.isRefreshing());
            assertTrue(screen.getSimpleName(), reloaded(activity));
        }
    }

    @Test
    public void theListReloadsEveryMinute() {
        for (Class<? extends Activity> screen : Screens.LISTS) {
            Activity activity = Screens.open(screen);
            // At 59 s no reload is due; the next second brings the one-minute reload.
            Screens.idle(59_000);
            assertTrue(Screens.loads.isEmpty());
            Screens.idle(1_000);
            assertTrue(screen.getSimpleName(), reloaded(activity));
        }
    }

    @Test
    public void theReloadStopsWhileTheScreenIsAwayAndStartsAgainOnItsReturn() {
        for (Class<? extends Activity> screen : Screens.LISTS) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            Screens.idle(100);
            // The first load is drained so only later loads land in the queue.
            Screens.finishLoads();
            controller.pause().stop();
            // A full minute away from the screen must queue nothing.
            Screens.idle(60_000);
            assertTrue(screen.getSimpleName(), Screens.loads.isEmpty());
            controller.restart().resume();
            // Coming back queues a load at once, without waiting a minute.
            Screens.idle(100);
            assertTrue(screen.getSimpleName(), reloaded(controller.get()));
            // Stopping the screen keeps its timer from queueing loads during the next screen's
            // checks.
            controller.pause().stop();
        }
    }
}
