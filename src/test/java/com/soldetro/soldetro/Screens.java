package com.soldetro.soldetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import feed.GamesFeed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test helper: the feed on loopback, the six list screens, their loads and their rows. */
final class Screens {

    static final List<Class<? extends Activity>> LISTS = Arrays.asList(
            MainActivity.class, LiveActivity.class, YesterdayActivity.class,
            NotStartedActivity.class, FinishedActivity.class, TomorrowActivity.class);

    /** Loads whose request has not been made yet: the tests make them with finishLoads. */
    static final List<Runnable> loads = new ArrayList<>();

    private Screens() {
    }

    /** Starts the feed stand-in with this data file and points the app at it. */
    static GamesFeed feed(String data) throws IOException {
        // Port 0 lets the system pick a free port, read back by port().
        GamesFeed feed = new GamesFeed(0, Paths.get(data));
        pointAt(feed.port());
        return feed;
    }

    /** Starts a server that answers every request with this body and points the app at it. */
    static HttpServer answering(String body) throws IOException {
        // Loopback only; a backlog of 0 takes the system's default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The length is sent up front, so the client reads exactly this body.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        pointAt(server.getAddress().getPort());
        return server;
    }

    /** Points the app at this loopback port, with its loads held until finishLoads. */
    private static void pointAt(int port) {
        // Drops loads queued against the previous server.
        loads.clear();
        // Loads are queued in loads instead of running, so each test chooses when the requests are
        // made.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        // JSONParser keeps only the path and query of the app's URL and puts this in front.
        System.setProperty("feed.host", "http://127.0.0.1:" + port);
    }

    static void idle(long millis) {
        // Runs main-looper tasks that fall due within this time, moving the clock, so timed
        // reloads fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void finishLoads() {
        while (!loads.isEmpty()) {
            // The loop checks again because a load may queue another; loads run in the order
            // queued.
            loads.remove(0).run();
        }
        // Then runs what the finished loads posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sets the screen up as Android starts it and lets its first load finish. */
    static <T extends Activity> T open(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // Lets the first load be queued before finishLoads runs it.
        idle(100);
        finishLoads();
        return activity;
    }

    static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listViewGames);
    }

    /** Each row as the list builds it, described by describe. */
    static List<String> rows(Activity activity) {
        ListView list = list(activity);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // A screen with no adapter yet gives no rows.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(describe(adapter.getView(i, null, list)));
        }
        return rows;
    }

    /** A row as its views show it: league, teams and score, half-time score, time, cards. */
    static String describe(View row) {
        return text(row, R.id.league) + " | " + text(row, R.id.team1) + " " + text(row, R.id.score1)
                + "-" + text(row, R.id.score2) + " " + text(row, R.id.team2) + " | half "
                + text(row, R.id.halfscore1) + "-" + text(row, R.id.halfscore2) + " | "
                + text(row, R.id.game_time) + " | cards" + card(row, R.id.red1, "red1")
                + card(row, R.id.yellow1, "yellow1") + card(row, R.id.yellow2, "yellow2")
                + card(row, R.id.red2, "red2");
    }

    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // A hidden field reads "(hidden)", so it differs from a visible empty one.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "(hidden)";
    }

    private static String card(View row, int id, String name) {
        ImageView view = (ImageView) row.findViewById(id);
        if (view.getVisibility() != View.VISIBLE) {
            // A hidden card adds nothing to the description.
            return "";
        }
        // The resource the image was made from, so the text names the drawable, such as red1.
        int image = shadowOf(view.getDrawable()).getCreatedFromResId();
        return " " + name + "=" + row.getResources().getResourceEntryName(image);
    }
}
