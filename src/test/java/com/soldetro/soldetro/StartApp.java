package com.soldetro.soldetro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import feed.GamesFeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: the feed stand-in with its data file, the
 * splash, then the screen it starts, printed as it shows. Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GamesFeed feed = Screens.feed("stubs/feed/games.tsv");
        StartScreenActivity splash = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
        Intent next = null;
        // The splash starts the next screen from its own timer on another thread; this waits in
        // real time, with no limit.
        while (next == null) {
            Thread.sleep(5);
            next = shadowOf(splash).getNextStartedActivity();
        }
        // The games of today are built from the very intent the splash sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Screens.idle(100);
        Screens.finishLoads();
        System.out.println("== " + main.getSupportActionBar().getTitle());
        for (String row : Screens.rows(main)) {
            System.out.println(row);
        }
        feed.stop();
    }
}
