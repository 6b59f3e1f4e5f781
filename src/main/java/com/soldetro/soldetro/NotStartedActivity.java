/*
 * Shows a list of games fetched from a remote service and keeps it current. A load starts 100 ms
 * after creation and then once a minute while the screen is visible, and also on pull-to-refresh
 * and on the refresh menu item. Each load runs a GetAsync task: it sends a GET request through
 * JSONParser on a background thread, then on the main thread turns the response's "game" array
 * into Teams objects, replaces the shared list and adapter, and attaches them to the ListView.
 * CustomAdapter reads that shared list to fill each row. A navigation drawer opens the other score
 * screens.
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
import android.view.LayoutInflater;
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

public class NotStartedActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Rebuilt on every finished load. The adapter receives this list when it is constructed, and
     * getView indexes into whatever list the field holds at that moment.
     */
    List<Teams> myArrayList = null;
    ArrayAdapter<Teams> myCustomAdapter = null;
    ListView myListView = null;
    /**
     * The main-thread handler and the polling task it reposts. onStop and onRestart must act on
     * this same Runnable instance, or removeCallbacks would not cancel the loop.
     */
    Handler handler;
    Runnable runable;

    /**
     * getView looks up the views of the row being bound into these fields, so they only ever hold
     * the views of the last row bound.
     */
    TextView textViewteam1, textViewteam2, textViewgame_time, textViewscore1, textViewscore2, textViewleague, textViewhalf_score1, textViewhalf_score2;
    ImageView imageViewred1, imageViewred2, imageViewyellow1, imageViewyellow2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notstarted);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Declared final so the anonymous listener below can stop the spinner.
        final SwipeRefreshLayout mSwipeRefreshLayout =
                (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays up for 2500 ms before the load starts. It is cleared as soon
                // as the task is started, not when the task finishes, because execute returns
                // immediately.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String get_url = "https://data-host.example/app/data/games.php?type=2";
                        String password = "YOUR_API_PASSWORD";
                        // doInBackground reads the arguments by position: the URL first, then the
                        // password.
                        new GetAsync().execute(get_url, password);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                }, 2500);
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Puts the toolbar's drawer icon into the state that matches whether the drawer is open.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        handler = new Handler();
        runable = new Runnable() {
            @Override
            public void run() {
                String get_url = "https://data-host.example/app/data/games.php?type=2";
                String password = "YOUR_API_PASSWORD";
                new GetAsync().execute(get_url, password);
                // Reposting itself from inside run repeats the load every 60000 ms (one minute)
                // until removeCallbacks cancels it.
                handler.postDelayed(this, 60000);
            }
        };

        // Removing any pending copy first stops two polling loops from stacking up on the same
        // handler.
        handler.removeCallbacks(runable);
        handler.postDelayed(runable, 100);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops polling while the screen is not visible. A task that has already started still
        // finishes and rebuilds the list.
        handler.removeCallbacks(runable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when the activity comes back after onStop, not on first creation,
        // where onCreate starts the loop instead. Together with onStop, this resumes polling after
        // 100 ms.
        handler.postDelayed(runable, 100);
    }

    //back button listener
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer, and only leaves the screen when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    //menu listener
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true when the refresh item is handled here. Any other item is passed to the
        // superclass, whose result is returned.
        boolean returnValue = true;
        if (item.getItemId() == R.id.action_refresh) {
            String get_url = "https://data-host.example/app/data/games.php?type=2";
            String password = "YOUR_API_PASSWORD";
            new GetAsync().execute(get_url, password);
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }


    //Navbar items listener
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each entry other than this screen's own starts a new activity without finishing this
        // one. The not-started entry does nothing, because this screen is already shown.
        if (id == R.id.live_scores) {
            Intent NewIntent = new Intent(this, LiveActivity.class);
            startActivity(NewIntent);
        } else if (id == R.id.today_scores) {
            Intent NewIntent = new Intent(this, MainActivity.class);
            startActivity(NewIntent);
        } else if (id == R.id.yesterday_scores) {
            Intent NewIntent = new Intent(this, YesterdayActivity.class);
            startActivity(NewIntent);
        } else if (id == R.id.not_started) {

        } else if (id == R.id.finished_scores) {
            Intent NewIntent = new Intent(this, FinishedActivity.class);
            startActivity(NewIntent);
        } else if (id == R.id.tomorrow_scores) {
            Intent NewIntent = new Intent(this, TomorrowActivity.class);
            startActivity(NewIntent);
        } else if (id == R.id.contact_us) {
            Intent NewIntent = new Intent(this, ContactUs.class);
            startActivity(NewIntent);
        }

        // The drawer is closed whichever entry was chosen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }





    //object to store Teams in
    class Teams{
        /**
         * Every value is kept as the string the service returned. The card fields are compared to
         * "1" and "2" in getView.
         */
        private String team1, team2, game_time, score1, score2, league, red1, red2, yellow1, yellow2, half_score1, half_score2;

        public Teams(String team1,String team2, String game_time, String score1,String score2, String league,
                     String red1, String red2, String yellow1, String yellow2, String half_score1, String half_score2){
            this.team1 = team1;
            this.team2 = team2;
            this.game_time= game_time;
            this.score1= score1;
            this.score2= score2;
            this.league= league;
            this.red1= red1;
            this.red2= red2;
            this.yellow1= yellow1;
            this.yellow2= yellow2;
            this.half_score1= half_score1;
            this.half_score2= half_score2;
        }


        public String getteam1(){
            // A name longer than 20 characters is cut to its first 20 and given "..", so a
            // 25-character name becomes 22 characters. The result is stored back, and a repeat
            // call cuts it again to the same 22-character string.
            if (team1.length() > 20) {
                team1 = team1.substring(0, 20) + "..";
            }
            return team1;
        }

        public String getteam2(){
            if (team2.length() > 20) {
                team2 = team2.substring(0, 20) + "..";
            }
            return team2;
        }

        public String getgame_time(){
            return game_time;
        }

        public String getscore1(){
            return score1;
        }

        public String getscore2(){
            return score2;
        }

        public String getleague(){
            return league;
        }

        public String getred1(){
            return red1;
        }

        public String getred2(){
            return red2;
        }

        public String getyellow1(){
            return yellow1;
        }

        public String getyellow2(){
            return yellow2;
        }

        public String gethalf_score1(){
            return half_score1;
        }

        public String gethalf_score2(){
            return half_score2;
        }

    }

    //listviews adapter
    class CustomAdapter extends ArrayAdapter<Teams> {

        public CustomAdapter(){
            // The adapter holds this list reference. That is why GetAsync creates the new list
            // before the adapter, and why games added to the list afterwards still show.
            super(NotStartedActivity.this, R.layout.content_notstarted, myArrayList);
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A recycled row is reused when the ListView offers one, and a row is inflated only
            // when it does not.
            if(v == null){
                LayoutInflater layoutInflater = getLayoutInflater();
                v=layoutInflater.inflate(R.layout.style_games_listview,parent,false);
            }

            // Every text and visibility below is set on each call, so a recycled row keeps nothing
            // from the game it showed before.
            Teams myTeams = myArrayList.get(position);


            textViewteam1 = (TextView) v.findViewById(R.id.team1);
            textViewteam2 = (TextView) v.findViewById(R.id.team2);
            textViewgame_time = (TextView) v.findViewById(R.id.game_time);
            textViewscore1 = (TextView) v.findViewById(R.id.score1);
            textViewscore2 = (TextView) v.findViewById(R.id.score2);
            textViewleague = (TextView) v.findViewById(R.id.league);
            textViewhalf_score1 = (TextView) v.findViewById(R.id.halfscore1);
            textViewhalf_score2 = (TextView) v.findViewById(R.id.halfscore2);
            imageViewred1 = (ImageView) v.findViewById(R.id.red1);
            imageViewred2 = (ImageView) v.findViewById(R.id.red2);
            imageViewyellow1 = (ImageView) v.findViewById(R.id.yellow1);
            imageViewyellow2 = (ImageView) v.findViewById(R.id.yellow2);

            textViewteam1.setText(myTeams.getteam1());
            textViewteam2.setText(myTeams.getteam2());
            textViewgame_time.setText(myTeams.getgame_time());
            textViewscore1.setText(myTeams.getscore1());
            textViewscore2.setText(myTeams.getscore2());
            textViewleague.setText(myTeams.getleague());
            textViewhalf_score1.setText(myTeams.gethalf_score1());
            textViewhalf_score2.setText(myTeams.gethalf_score2());

// red image
            if (myTeams.getred1().equals("1")) {
                imageViewred1.setVisibility(View.VISIBLE);
                imageViewred1.setImageResource(R.drawable.red1);
            } else if (myTeams.getred1().equals("2")) {
                imageViewred1.setVisibility(View.VISIBLE);
                imageViewred1.setImageResource(R.drawable.red2);
            } else {
                imageViewred1.setVisibility(View.GONE);
            }
            //same here
            if (myTeams.getred2().equals("1")) {
                imageViewred2.setVisibility(View.VISIBLE);
                imageViewred2.setImageResource(R.drawable.red1);
            } else if(myTeams.getred2().equals("2")) {
                imageViewred2.setVisibility(View.VISIBLE);
                imageViewred2.setImageResource(R.drawable.red2);
            } else {
                imageViewred2.setVisibility(View.GONE);
            }

            // yellow image
            if (myTeams.getyellow1().equals("1")) {
                imageViewyellow1.setVisibility(View.VISIBLE);
                imageViewyellow1.setImageResource(R.drawable.yellow1);
            } else if (myTeams.getyellow1().equals("2")) {
                imageViewyellow1.setVisibility(View.VISIBLE);
                imageViewyellow1.setImageResource(R.drawable.yellow2);
            } else {
                imageViewyellow1.setVisibility(View.GONE);
            }
            //same here
            if (myTeams.getyellow2().equals("1")) {
                imageViewyellow2.setVisibility(View.VISIBLE);
                imageViewyellow2.setImageResource(R.drawable.yellow1);
            } else if(myTeams.getyellow2().equals("2")) {
                imageViewyellow2.setVisibility(View.VISIBLE);
                imageViewyellow2.setImageResource(R.drawable.yellow2);
            } else {
                imageViewyellow2.setVisibility(View.GONE);
            }

            // An empty league string hides the label. Otherwise it is set visible again, which a
            // recycled row needs if it was hidden for an earlier game.
            if (myTeams.getleague().length() < 1) {
                textViewleague.setVisibility(View.GONE);
            }else{
                textViewleague.setVisibility(View.VISIBLE);
            }

            return v;
        }
    }


    //loads the games list in the background
    class GetAsync extends AsyncTask<String, String, JSONObject> {

        /**
         * Created only when the activity is still alive, so it can stay null; onPostExecute checks
         * for that before dismissing.
         */
        private ProgressDialog pDialog;

        JSONParser jsonParser = new JSONParser();

        private static final String TAG_SUCCESS = "success";
        private static final String TAG_MESSAGE = "message";

        @Override
        protected void onPreExecute() {
            // Showing a dialog on a finishing or destroyed activity would fail, for example when
            // the polling loop fires as the user leaves, so the dialog is skipped then.
            if (!isFinishing() && !isDestroyed()) {
                pDialog = new ProgressDialog(NotStartedActivity.this);
                pDialog.setMessage("Loading games...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(true);
                pDialog.show();
            }
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            try {
                // The URL and password are also sent as request parameters, in the order execute
                // supplies them.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("get_url", args[0]);
                params.put("password", args[1]);
                Log.d("request", "starting");
                // This runs on the background thread. A null reply or any exception makes the task
                // return null, and onPostExecute then leaves the current list as it is.
                JSONObject json = jsonParser.makeHttpRequest(args[0], "GET", params);

                if (json != null) {
                    Log.d("JSON result", json.toString());

                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // These defaults remain when the reply is null or lacks the keys, so the result is
            // logged as a failure with an empty message.
            int success = 0;
            String message = "";

            if (pDialog != null && pDialog.isShowing() && !isDestroyed()) {
                pDialog.dismiss();
            }

            if (json != null) {
                try {
                    // Reading the status has its own try block, so a missing "success" or
                    // "message" key does not stop the games from being read.
                    success = json.getInt(TAG_SUCCESS);
                    message = json.getString(TAG_MESSAGE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    myListView =( ListView ) findViewById( R.id.listViewGames );
                    // Every load makes a new list and adapter instead of updating the old ones.
                    // The ListView is looked up again here because it is only needed once there is
                    // data.
                    myArrayList = new ArrayList<Teams>();
                    myCustomAdapter = new CustomAdapter();


                    // If "game" is missing, or a game lacks any key read below, the exception ends
                    // the loop. Games added before that point stay in the list, and the adapter is
                    // attached anyway.
                    JSONArray JSONgames = json.getJSONArray("game");

                    for (int i = 0; i < JSONgames.length(); i++){
                        JSONObject JSONgame = JSONgames.getJSONObject(i);

                        String json_team1 = JSONgame.getString("team1");
                        String json_team2 = JSONgame.getString("team2");
                        String json_game_time = JSONgame.getString("time");
                        String score1 = JSONgame.getString("score1");
                        String score2 = JSONgame.getString("score2");
                        String league = JSONgame.getString("league");
                        String red1 = JSONgame.getString("red1");
                        String red2 = JSONgame.getString("red2");
                        String yellow1 = JSONgame.getString("yellow1");
                        String yellow2 = JSONgame.getString("yellow2");
                        String half_score1 = JSONgame.getString("half_score1");
                        String half_score2 = JSONgame.getString("half_score2");

                        myArrayList.add(new Teams(json_team1, json_team2, json_game_time, score1, score2, league, red1, red2,
                                yellow1, yellow2, half_score1, half_score2));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Setting the adapter after the loop puts the filled list on screen and replaces
                // the previous load's rows.
                myListView.setAdapter(myCustomAdapter);
            }

            // The status only decides which log line is written. The list is shown whatever its
            // value.
            if (success == 1) {
                Log.d("Success!", message);
            } else {
                Log.d("Failure", message);
            }

        }
    }
}
