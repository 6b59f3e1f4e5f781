/*
 * Shows a refreshable list of games fetched as JSON from the day=1 games feed, with an ad banner
 * and a navigation drawer that opens the other score screens. Fetches start from four places: a
 * 60-second polling Runnable on the activity's Handler, swipe-to-refresh, the refresh action in
 * the toolbar menu, and onRestart. Each fetch runs a new GetAsync, whose background step downloads
 * the response through JSONParser and whose UI-thread step turns the "game" array into Teams rows.
 * Each successful response builds a new list and a new CustomAdapter and installs them on the
 * ListView, replacing the previous rows. The row views are cached in activity fields, which
 * getView overwrites for every row it binds.
 */
package com.soldetro.soldetro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TomorrowActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Filled in by CustomAdapter.getView for each row it binds, so after a layout pass these point
     * at the views of whichever row was bound last.
     */
    TextView textViewteam1, textViewteam2, textViewgame_time, textViewscore1, textViewscore2, textViewleague, textViewhalf_score1, textViewhalf_score2;
    ImageView imageViewred1, imageViewred2, imageViewyellow1, imageViewyellow2;
    /**
     * Replaced by onPostExecute with a new list on every parsed response. CustomAdapter wraps
     * whatever list this field holds when it is constructed.
     */
    List<Teams> myArrayList = null;
    ArrayAdapter<Teams> myCustomAdapter = null;
    ListView myListView = null;
    /**
     * Created in onCreate and used by onStop and onRestart, so those callbacks depend on onCreate
     * having run first.
     */
    Handler handler;
    Runnable runable;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tomorrow);

        // Look up the AdView as a resource and load a request.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // A default request with no targeting options; the banner starts loading as soon as the
        // layout is set.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        final SwipeRefreshLayout mSwipeRefreshLayout =
                (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);

        // The pull gesture waits 2500 ms on the main thread before starting a fetch.
        // setRefreshing(false) runs right after execute() returns, so the spinner hides when the
        // task starts, not when its data arrives.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // This method performs the actual data-refresh operation.
                        // The method calls setRefreshing(false) when it's finished.

                        new Handler().postDelayed(new Runnable() {
                            // Runs on the main thread because the Handler was created there, which
                            // AsyncTask.execute requires.
                            @Override public void run() {
                                String get_url = "https://matchdata.example/app/data/games.php?day=1";
                                String password = "YOUR_PASSWORD";

                                // Fetching data from URL
                                new GetAsync().execute(get_url, password);
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }, 2500);


                    }
                }
        );

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Polls the day=1 games feed every 60 seconds while shown. The first fetch runs 100 ms after
        // creation and after onRestart, and each run posts itself again until onStop.
        handler = new Handler();
        runable = new Runnable() {
            @Override
            public void run() {
                String get_url = "https://matchdata.example/app/data/games.php?day=1";
                String password = "YOUR_PASSWORD";

                // Getting data from URL
                new GetAsync().execute(get_url, password);

                //Looping with interval specified
                handler.postDelayed(this, 60000);
            }
        };

        //Start the first time with delay
        handler.removeCallbacks(runable);
        handler.postDelayed(runable, 100);



    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the loop while the activity is not visible. A task that is already running still
        // finishes and updates the list.
        handler.removeCallbacks(runable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Starts the loop again after the activity comes back from being stopped, with the same
        // 100 ms delay used at creation.
        handler.postDelayed(runable, 100);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // While the drawer is open, Back only closes it; a second press reaches the default
        // handling and leaves the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled = true;

        // Starts the same day=1 fetch as the poll, without resetting the 60-second timer.
        if (item.getItemId() == R.id.action_refresh) {
            String get_url = "https://matchdata.example/app/data/games.php?day=1";
            String password = "YOUR_PASSWORD";

            // Fetching data from URL
            new GetAsync().execute(get_url, password);
        }
        else {
            // Other items go to the superclass, which returns false for items it does not handle.
            handled =  super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each entry starts a new activity on top of this one. The tomorrow_scores entry does
        // nothing because it names this screen.
        if (id == R.id.live_scores) {
            Intent NewIntent = new Intent(this,LiveActivity.class);
            startActivity(NewIntent);
        } else if (id == R.id.today_scores) {
            Intent NewIntent = new Intent(this,MainActivity.class);
            startActivity(NewIntent);
        } else if (id == R.id.yesterday_scores) {
            Intent NewIntent = new Intent(this,YesterdayActivity.class);
            startActivity(NewIntent);
        } else if (id == R.id.not_started) {
            Intent NewIntent = new Intent(this,NotStartedActivity.class);
            startActivity(NewIntent);
        } else if (id == R.id.finished_scores) {
            Intent NewIntent = new Intent(this,FinishedActivity.class);
            startActivity(NewIntent);
        } else if (id == R.id.tomorrow_scores) {

        } else if (id == R.id.contact_us) {
            Intent NewIntent = new Intent(this,ContactUs.class);
            startActivity(NewIntent);
        }


        // The drawer closes for every item, including the empty branch. Returning true tells
        // NavigationView to show the item as selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * One instance serves one request, because an AsyncTask can run only once; every caller
     * therefore builds a new GetAsync. args[0] is the feed URL and args[1] the password.
     */
    class GetAsync extends AsyncTask<String, String, JSONObject> {

        // Progress Dialog
        private ProgressDialog pDialog;

        // Creating JSON Parser object
        JSONParser jsonParser = new JSONParser();

        // JSON keys of the response
        private static final String TAG_SUCCESS = "success";
        private static final String TAG_MESSAGE = "message";


        // Before starting background thread Show Progress Dialog
        @Override
        protected void onPreExecute() {
            // No dialog is created while the activity is finishing or destroyed. pDialog then stays
            // null, which is why onPostExecute checks it before dismissing.
            if (!TomorrowActivity.this.isFinishing() && !TomorrowActivity.this.isDestroyed()){
                // Cancelable, so the user can dismiss it with Back while the request keeps
                // running.
                pDialog = new ProgressDialog(TomorrowActivity.this);
                pDialog.setMessage("Loading games...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                pDialog.show();
            }
        }

        /**
         * Retrieve data from URL
         */
        @Override
        protected JSONObject doInBackground(String... args) {

            try {
                // Building URL parameters
                HashMap<String, String> params = new HashMap<String, String>();
                // The URL is sent both as the request target and as a parameter alongside the
                // password.
                params.put("get_url", args[0]);
                params.put("password", args[1]);

                Log.d("request", "starting");

                // getting JSON games
                JSONObject json = jsonParser.makeHttpRequest(
                        args[0], "GET", params);

                // Return the response if there is one
                if (json != null) {
                    // Runs on the background thread; only a non-null response is logged and
                    // returned.
                    Log.d("JSON result", json.toString());
                    return json;
                }

            } catch (Exception e) {
                // Any failure in building or sending the request ends here, and the method returns
                // null, which onPostExecute treats as no response.
                e.printStackTrace();
            }

            return null;
        }

        /**
         * On complete, dismiss progress dialog
         * Update game details
         **/
        protected void onPostExecute(JSONObject json) {

            // Defaults used when a key is missing or no response came back: success 0 and an empty
            // message lead to the "Failure" log line.
            int success = 0;
            // If "success" is missing, getInt throws before "message" is read, so the message
            // stays empty even when the response contains one.
            String message = "";
            // Dismiss the progress dialog, after the long running operation is done
            if (pDialog != null && pDialog.isShowing() && !isDestroyed()) {
                pDialog.dismiss();
            }

            // On a null response nothing below runs, so the list keeps the rows from the last
            // successful fetch.
            if (json != null){
                try {
                    // JSON Object
                    success = json.getInt(TAG_SUCCESS);
                    message = json.getString(TAG_MESSAGE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    myListView = (ListView) findViewById(R.id.listViewGames);
                    // Order matters: the list must be assigned before the adapter is built,
                    // because CustomAdapter's constructor passes the current myArrayList to
                    // ArrayAdapter. Games added to that list below then become the adapter's items
                    // without any further call.
                    myArrayList = new ArrayList<>();
                    myCustomAdapter = new CustomAdapter();

                    // Throws if the response has no "game" array; the catch below then leaves the
                    // new list empty, and the screen shows no rows.
                    JSONArray gamesList = json.getJSONArray("game");
                    for (int i = 0; i < gamesList.length(); i++) {
                        JSONObject game = gamesList.getJSONObject(i);
                        // Every key is read with getString, so one game missing any field throws
                        // and stops the loop. Games parsed before it stay in the list and are
                        // shown; later ones are dropped.
                        String json_team1 = game.getString("team1");
                        String json_team2 = game.getString("team2");
                        String json_game_time = game.getString("time");
                        String score1 = game.getString("score1");
                        String score2 = game.getString("score2");
                        String league = game.getString("league");
                        String red1 = game.getString("red1");
                        String red2 = game.getString("red2");
                        String yellow1 = game.getString("yellow1");
                        String yellow2 = game.getString("yellow2");
                        String half_score1 = game.getString("half_score1");
                        String half_score2 = game.getString("half_score2");

                        myArrayList.add(new Teams(json_team1, json_team2, json_game_time, score1, score2, league, red1, red2, yellow1, yellow2, half_score1, half_score2));

                    }
                } catch (JSONException e) {
                    // Parse errors are logged only, and execution continues to setAdapter with
                    // whatever was parsed.
                    e.printStackTrace();
                }
                // Installing a new adapter rebuilds the visible rows from the new list. Set after
                // parsing, so its rows already hold every game parsed.
                myListView.setAdapter(myCustomAdapter);
            }


            // Check your log cat for JSON response
            if (success == 1) {
                // successfully found the games
                Log.d("Success!", message);

            } else {
                // failed to find any games
                Log.d("Failure", message);
            }
        }

    }


    /**
     * One game row as received: every value is kept as the raw string from the JSON, including
     * scores and card counts, which getView compares as text.
     */
    class Teams {
        private String team1;
        private String team2;
        private String game_time;
        private String score1;
        private String score2;
        private String league;
        private String red1;
        private String red2;
        private String yellow1;
        private String yellow2;
        private String half_score1;
        private String half_score2;


        public Teams(String team1, String team2, String game_time, String score1, String score2, String league, String red1, String red2, String yellow1, String yellow2,String half_score1,String half_score2) {
            this.team1 = team1;
            this.team2 = team2;
            this.game_time = game_time;
            this.score1 = score1;
            this.score2 = score2;
            this.league = league;
            this.red1 = red1;
            this.red2 = red2;
            this.yellow1 = yellow1;
            this.yellow2 = yellow2;
            this.half_score1 = half_score1;
            this.half_score2 = half_score2;

        }



        /**
         * Names longer than 20 characters are cut to their first 20 and ".." is appended, and the
         * result is stored back in the field. For a 25-character name the first call returns 22
         * characters; a later call cuts that to 20 and adds ".." again, giving the same string, so
         * repeated calls return the same text.
         */
        public String getteam1() {
            if (this.team1.length() > 20)
            {team1 = this.team1.substring(0,20)+"..";}
            return team1;
        }

        /**
         * Same 20-character truncation as getteam1, applied to the second team's name and stored
         * back in the same way.
         */
        public String getteam2() {
            if (this.team2.length() > 20)
            {team2 = this.team2.substring(0,20)+"..";}
            return team2;
        }

        /**
         * These getters return the stored strings unchanged; empty or odd values from the feed
         * pass through as is.
         */
        public String getgame_time()
        {
            return game_time;
        }
        public String getscore1()
        {
            return score1;
        }
        public String getscore2()
        {
            return score2;
        }
        public String getleague()
        {
            return league;
        }

        public String getred1()
        {
            return red1;
        }
        public String getred2()
        {
            return red2;
        }
        public String getyellow1()
        {
            return yellow1;
        }
        public String getyellow2()
        {
            return yellow2;
        }

        public String gethalf_score1()
        {
            return half_score1;
        }

        public String gethalf_score2()
        {
            return half_score2;
        }
    }

    /**
     * Binds each Teams entry to a style_games_listview row, reusing recycled row views from the
     * ListView.
     */
    class CustomAdapter extends ArrayAdapter<Teams> {
        public CustomAdapter(){
            // ArrayAdapter keeps the list it is given, so getCount follows the size of myArrayList
            // as it was when this adapter was created.
            super(TomorrowActivity.this, R.layout.content_tomorrow, myArrayList);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A non-null convertView is a row that scrolled off screen and still shows an earlier
            // game, so every view below must be set again.
            View itemView = convertView;
            if (itemView == null)
            {
                itemView = getLayoutInflater().inflate(R.layout.style_games_listview,parent,false);
            }

            // Reads from the activity field, not from getItem; this matches the adapter's own
            // items only while myArrayList still holds the list the adapter was built with, which
            // holds because each response replaces both together.
            Teams getTeams = myArrayList.get(position);

            // Looks the views up again for every row, with no holder object, storing them in the
            // activity fields.
            textViewteam1 = (TextView)itemView.findViewById(R.id.team1);
            textViewteam2 = (TextView)itemView.findViewById(R.id.team2);
            textViewgame_time = (TextView)itemView.findViewById(R.id.game_time);
            textViewscore1 = (TextView)itemView.findViewById(R.id.score1);
            textViewscore2 = (TextView)itemView.findViewById(R.id.score2);
            textViewleague = (TextView)itemView.findViewById(R.id.league);
            textViewhalf_score1 = (TextView)itemView.findViewById(R.id.halfscore1);
            textViewhalf_score2 = (TextView)itemView.findViewById(R.id.halfscore2);
            imageViewred1 = (ImageView)itemView.findViewById(R.id.red1);
            imageViewred2 = (ImageView)itemView.findViewById(R.id.red2);
            imageViewyellow1 = (ImageView)itemView.findViewById(R.id.yellow1);
            imageViewyellow2 = (ImageView)itemView.findViewById(R.id.yellow2);

            textViewteam1.setText(getTeams.getteam1());
            textViewteam2.setText(getTeams.getteam2());
            textViewgame_time.setText(getTeams.getgame_time());
            textViewscore1.setText(getTeams.getscore1());
            textViewscore2.setText(getTeams.getscore2());
            textViewleague.setText(getTeams.getleague());
            textViewhalf_score1.setText(getTeams.gethalf_score1());
            textViewhalf_score2.setText(getTeams.gethalf_score2());

            // Card fields map "1" and "2" to one- and two-card drawables; any other value, such as
            // "0" or "", hides the icon. For example red1 = "2" shows the red2 image, and yellow1
            // = "3" hides the first team's yellow icon. Visibility is set on every branch because
            // a recycled row could otherwise keep the previous game's icon.
            if (getTeams.getred1().equals("1")){
                imageViewred1.setVisibility(View.VISIBLE);
                imageViewred1.setImageResource(R.drawable.red1);
            }
            else if (getTeams.getred1().equals("2")){
                imageViewred1.setVisibility(View.VISIBLE);
                imageViewred1.setImageResource(R.drawable.red2);
            }
            else{
                imageViewred1.setVisibility(View.GONE);
            }

            if (getTeams.getred2().equals("1")){
                imageViewred2.setVisibility(View.VISIBLE);
                imageViewred2.setImageResource(R.drawable.red1);
            }
            else if (getTeams.getred2().equals("2")){
                imageViewred2.setVisibility(View.VISIBLE);
                imageViewred2.setImageResource(R.drawable.red2);
            }
            else{
                imageViewred2.setVisibility(View.GONE);
            }

            if (getTeams.getyellow1().equals("1")){
                imageViewyellow1.setVisibility(View.VISIBLE);
                imageViewyellow1.setImageResource(R.drawable.yellow1);
            }
            else if (getTeams.getyellow1().equals("2")){
                imageViewyellow1.setVisibility(View.VISIBLE);
                imageViewyellow1.setImageResource(R.drawable.yellow2);
            }
            else{
                imageViewyellow1.setVisibility(View.GONE);
            }

            if (getTeams.getyellow2().equals("1")){
                imageViewyellow2.setVisibility(View.VISIBLE);
                imageViewyellow2.setImageResource(R.drawable.yellow1);
            }
            else if (getTeams.getyellow2().equals("2")){
                imageViewyellow2.setVisibility(View.VISIBLE);
                imageViewyellow2.setImageResource(R.drawable.yellow2);
            }
            else{
                imageViewyellow2.setVisibility(View.GONE);
            }

            // An empty league string hides its TextView, and any other value shows it again, so
            // recycled rows do not carry over a hidden or visible state from another game.
            if (getTeams.getleague().length() < 1){
                textViewleague.setVisibility(View.GONE);
            }
            else{textViewleague.setVisibility(View.VISIBLE);}




            // The same view object may be handed back later as convertView for another position.
            return itemView;


        }      }
}
