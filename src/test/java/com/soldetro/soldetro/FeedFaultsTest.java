/*
 * Points the list screens at a one-body HTTP server on loopback and checks how each one's list
 * reacts to bad answers. openOn loads the screen once and then stops the server, so a later
 * refresh either gets a new server from reload or fails to connect. The list adapter's identity
 * shows whether a load replaced the list or left it alone.
 */
package com.soldetro.soldetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListAdapter;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Job 14 on each list screen: what a load does when the feed fails it. */
@RunWith(RobolectricTestRunner.class)
public class FeedFaultsTest {

    /**
     * One game with all twelve keys the rows read; two copies make a list of two rows.
     */
    private static final String GAME = "{\"team1\":\"Short\",\"team2\":\"Other\",\"time\":\"FT\",\"score1\":\"2\","
            + "\"score2\":\"2\",\"half_score1\":\"1\",\"half_score2\":\"1\",\"league\":\"Cup\",\"red1\":\"0\","
            + "\"red2\":\"0\",\"yellow1\":\"0\",\"yellow2\":\"0\"}";

    /** Opens the screen on a feed answering body; the feed is down afterwards. */
    private static Activity openOn(Class<? extends Activity> screen, String body) throws Exception {
        HttpServer server = Screens.answering(body);
        Activity activity = Screens.open(screen);
        // Stopping the server here means any later load without reload meets a closed port.
        server.stop(0);
        return activity;
    }

    private static void reload(Activity activity, String body) throws Exception {
        HttpServer server = Screens.answering(body);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // The refresh click only queues the load; finishLoads makes the request while this server
        // still answers.
        Screens.finishLoads();
        server.stop(0);
    }

    @Test
    public void anAnswerThatIsNotJsonOrAFeedDownLeavesTheListAsItWas() throws Exception {
        for (Class<? extends Activity> screen : Screens.LISTS) {
            Activity activity = openOn(screen, "{\"success\":1,\"message\":\"\",\"game\":[" + GAME + "," + GAME + "]}");
            ListAdapter shown = Screens.list(activity).getAdapter();
            // An HTML body fails JSON parsing, so the same adapter object must remain.
            reload(activity, "<html>Not found</html>");
            assertSame(screen.getSimpleName(), shown, Screens.list(activity).getAdapter());
            // No server now answers, so this load fails on connecting and again must not touch the
            // list.
            shadowOf(activity).clickMenuItem(R.id.action_refresh);
            Screens.finishLoads();
            assertSame(screen.getSimpleName(), shown, Screens.list(activity).getAdapter());
            assertEquals(2, shown.getCount());
        }
    }

    @Test
    public void anAnswerWithoutSuccessIsLoggedAsFailureAndItsGamesShown() throws Exception {
        for (Class<? extends Activity> screen : Screens.LISTS) {
            // Clearing the log keeps an earlier screen's Failure entry from passing this screen.
            ShadowLog.clear();
            // Without a success key the answer counts as a failure in the log, yet its two games
            // are still shown.
            Activity activity = openOn(screen, "{\"message\":\"no flag\",\"game\":[" + GAME + "," + GAME + "]}");
            assertEquals(screen.getSimpleName(), 2, Screens.rows(activity).size());
            assertFalse(screen.getSimpleName(), ShadowLog.getLogsForTag("Failure").isEmpty());
        }
    }

    @Test
    public void aGameMissingAKeyShowsTheGamesBeforeItAndNoGameArrayAnEmptyList() throws Exception {
        for (Class<? extends Activity> screen : Screens.LISTS) {
            Activity activity = openOn(screen,
                    "{\"success\":1,\"message\":\"\",\"game\":[" + GAME + ",{\"team1\":\"A\"}," + GAME + "]}");
            assertEquals(screen.getSimpleName(), 1, Screens.rows(activity).size());
            ListAdapter before = Screens.list(activity).getAdapter();
            // success 0 with no game array still replaces the adapter, with a new one of no rows.
            reload(activity, "{\"success\":0,\"message\":\"No games found\"}");
            assertNotSame(screen.getSimpleName(), before, Screens.list(activity).getAdapter());
            assertEquals(screen.getSimpleName(), 0, Screens.list(activity).getAdapter().getCount());
        }
    }
}
