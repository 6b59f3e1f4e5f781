/*
 * Opens each list screen on the feed served from a data file and checks the single request it
 * makes and the rows it shows. assertShows compares the feed's recorded request with the screen's
 * base URL plus its password and get_url, then reduces each row to its team and score part. Other
 * cases check row reuse in the adapter, the loading dialog while the request is held, and the
 * banner view.
 */
package com.soldetro.soldetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import feed.GamesFeed;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2 to 9: the six game lists, each from its own request, their rows and the loading dialog. */
@RunWith(RobolectricTestRunner.class)
public class GamesListTest {

    /**
     * Set by each case before it opens a screen, so the After method can stop it.
     */
    private GamesFeed feed;

    @After
    public void stopFeed() {
        feed.stop();
    }

    /** Opens the screen on the stand-in's data file: one request for url, and rows of these games. */
    private void assertShows(Class<? extends Activity> screen, String url, String password, String... games)
            throws Exception {
        feed = Screens.feed("stubs/feed/games.tsv");
        Activity activity = Screens.open(screen);
        // The feed records the raw path and query, so the expectation is the URL from /app/ on,
        // then &password=… and the URL-encoded get_url; e.g. a base ending games.php?day=0 gives
        // /app/data/games.php?day=0&password=…&get_url=https%3A%2F%2F….
        assertEquals(Collections.singletonList(url.substring(url.indexOf("/app/")) + "&password=" + password
                + "&get_url=" + URLEncoder.encode(url, "UTF-8")), feed.requests);
        List<String> shown = new ArrayList<>();
        for (String row : Screens.rows(activity)) {
            // describe gives "league | teams and score | half … | time | cards", so index 1 is
            // e.g. "Short 2-2 Other".
            shown.add(row.split(" \\| ")[1]);
        }
        assertEquals(Arrays.asList(games), shown);
    }

    @Test
    public void todayShowsEveryGameOfToday() throws Exception {
        // Team names past twenty characters show their first twenty and "..", e.g. "Old Mill
        // Football Cl..", and a game with empty scores reads "Harbour City - Northfield United".
        assertShows(MainActivity.class, "https://api.example/app/data/games.php?day=0", "PASSWORD_PLACEHOLDER",
                "Kingsport Albion 1-1 Westgate Rangers", "Lakeside Borough 0-2 Old Mill Football Cl..",
                "Harbour City - Northfield United", "Eastbrook Rovers - Riverside Athletic",
                "Hillside Town 1-4 Valley Wanderers Foo..", "Westgate Rangers 2-2 Lakeside Borough");
    }

    @Test
    public void liveShowsTheGamesBeingPlayed() throws Exception {
        assertShows(LiveActivity.class, "https://livescores.example/app/data/games.php?type=1",
                "PASSWORD_PLACEHOLDER",
                "Kingsport Albion 1-1 Westgate Rangers", "Lakeside Borough 0-2 Old Mill Football Cl..");
    }

    @Test
    public void yesterdayShowsYesterdaysGames() throws Exception {
        assertShows(YesterdayActivity.class, "https://livescores.example/app/data/games.php?day=-1",
                "PASSWORD_PLACEHOLDER", "Northfield United 2-1 Riverside Athletic",
                "Harbour City 0-0 Eastbrook Rovers", "Valley Wanderers Foo.. 3-2 Hillside Town");
    }

    @Test
    public void notStartedShowsTodaysGamesNotYetStarted() throws Exception {
        assertShows(NotStartedActivity.class, "https://data-host.example/app/data/games.php?type=2",
                "YOUR_API_PASSWORD",
                "Harbour City - Northfield United", "Eastbrook Rovers - Riverside Athletic");
    }

    @Test
    public void finishedShowsTodaysFinishedGames() throws Exception {
        assertShows(FinishedActivity.class, "https://feed-host.example/app/data/games.php?type=3",
                "PASSWORD_PLACEHOLDER",
                "Hillside Town 1-4 Valley Wanderers Foo..", "Westgate Rangers 2-2 Lakeside Borough");
    }

    @Test
    public void tomorrowShowsTomorrowsGames() throws Exception {
        assertShows(TomorrowActivity.class, "https://matchdata.example/app/data/games.php?day=1",
                "YOUR_PASSWORD", "Riverside Athletic - Harbour City",
                "Old Mill Football Cl.. - Kingsport Albion", "Northfield United - Hillside Town");
    }

    @Test
    public void eachRowShowsItsGameAndAReusedRowKeepsNothingOfTheLast() throws Exception {
        // This data file holds the two games whose rows are compared below, on every screen.
        feed = Screens.feed("src/test/resources/rows.tsv");
        for (Class<? extends Activity> screen : Screens.LISTS) {
            ListView list = Screens.list(Screens.open(screen));
            ListAdapter adapter = list.getAdapter();
            // A null convertView makes the adapter inflate a fresh row for game 0, with its league
            // hidden and the yellow2 card not shown.
            View row = adapter.getView(0, null, list);
            assertEquals(screen.getSimpleName(), "(hidden) | A Team Name Over Twe.. 1-0 Exactly Twenty Chars"
                    + " | half 0-0 | 10' | cards red1=red1 yellow1=yellow2 red2=red2", Screens.describe(row));
            // Passing row 0 back as convertView must return that same view, filled for game 1.
            assertSame(row, adapter.getView(1, row, list));
            // Every field is set again: the league shows, red1 is hidden and the card images
            // change, so nothing of game 0 stays.
            assertEquals(screen.getSimpleName(), "Cup | Short 2-2 Other | half 1-1 | FT"
                    + " | cards yellow1=yellow1 yellow2=yellow2 red2=red1", Screens.describe(row));
        }
    }

    @Test
    public void loadingShowsWhileTheFeedIsReadAndIsDismissedAfter() throws Exception {
        feed = Screens.feed("stubs/feed/games.tsv");
        for (Class<? extends Activity> screen : Screens.LISTS) {
            // Setup alone queues the load without running it, so the dialog is still up.
            Robolectric.buildActivity(screen).setup();
            Screens.idle(100);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(screen.getSimpleName(), dialog.isShowing());
            assertEquals("Loading games...", shadowOf((ProgressDialog) dialog).getMessage().toString());
            // Running the held request and then the main looper lets the load finish and dismiss
            // the dialog.
            Screens.finishLoads();
            assertFalse(screen.getSimpleName(), dialog.isShowing());
        }
    }

    @Test
    public void eachScreenLoadsItsAdBannerWhichShowsAPlaceholder() throws Exception {
        feed = Screens.feed("stubs/feed/games.tsv");
        for (Class<? extends Activity> screen : Screens.LISTS) {
            View banner = Screens.open(screen).findViewById(R.id.adView);
            // AdView sets a background only in loadAd, so a background means the screen requested
            // an ad.
            assertTrue(screen.getSimpleName(), banner.isShown() && banner.getBackground() != null);
        }
    }
}
