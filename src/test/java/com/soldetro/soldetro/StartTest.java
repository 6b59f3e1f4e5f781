/*
 * Starts the splash screen, checks that it shows the app's name, then waits in real time for it to
 * finish and start the screen of today's games.
 */
package com.soldetro.soldetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashShowsTheNameThenStartsTheGamesOfToday() throws Exception {
        StartScreenActivity splash = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
        // The layout's root, the first child of the content view, is the text holding the name.
        TextView name = (TextView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(splash.getString(R.string.app_name), name.getText().toString());
        // Up to 200 sleeps of 5 ms, about one second of real time, since the splash moves on by
        // itself rather than on the looper.
        for (int i = 0; i < 200 && !splash.isFinishing(); i++) {
            Thread.sleep(5);
        }
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Back from the games of today leaves the app, not the splash.
        assertTrue(splash.isFinishing());
    }
}
