/*
 * Shows a list of finished games fetched as JSON, inside a screen with a navigation drawer and a
 * banner ad. Loads start from three places: a handler loop (first run 100 ms after creation, then
 * every 60 s), the swipe gesture and the refresh menu item. Each one runs a new GetAsync with the
 * same URL and password pair. GetAsync fetches on a background thread through JSONParser. Back on
 * the main thread it rebuilds myArrayList of Teams, wraps it in a fresh CustomAdapter and attaches
 * that to the list view, whose rows show card icons and the league only when their values call for
 * it.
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

/**
 * Activity listing finished games. It loads them from the feed at startup, every 60 seconds after
 * that while it is shown, on pull-to-refresh and from the refresh menu item.
 */
public class FinishedActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Row views shared by every getView call; each call reassigns them, so between calls they
     * point at the last bound row's views and carry no per-row state.
     */
    ImageView imageViewred1, imageViewred2, imageViewyellow1, imageViewyellow2;
    TextView textViewteam1, textViewteam2, textViewgame_time, textViewscore1, textViewscore2, textViewleague, textViewhalf_score1, textViewhalf_score2;

    /**
     * List, adapter and list view are replaced on each load that returns JSON, so a new load never
     * appends to the games already shown.
     */
    List<Teams> myArrayList = null;
    ArrayAdapter<Teams> myCustomAdapter = null;
    ListView myListView = null;
    Handler handler;
    Runnable runable;

	/**
	 * One game row as received from the feed. All twelve values are kept as the raw strings from
	 * the JSON, including scores and card counts.
	 */
	class Teams
	{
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

		public Teams(String team1,String team2, String game_time, String score1, String score2, String league, String red1, String red2, String yellow1, String yellow2, String half_score1, String half_score2)
		{
			this.team1 = team1;
			this.team2 = team2;
			this.game_time = game_time;
            this.score1 = score1;
            this.score2 = score2;
            this.league = league;
            this.red1= red1;
            this.red2= red2;
            this.yellow1= yellow1;
            this.yellow2= yellow2;
            this.half_score1 = half_score1;
            this.half_score2 = half_score2;
		}

		/**
		 * Truncation overwrites the field itself, so it is done once and then repeats harmlessly.
		 * A 25-character name becomes its first 20 characters plus "..", which is 22 characters; a
		 * later call cuts that back to the same 20 plus "..".
		 */
		public String getteam1(){		
            if (team1.length() > 20) {
                team1 = team1.substring(0, 20) + "..";
            }
            return team1; }
        public String getteam2(){
            if (team2.length() > 20) {
                team2 = team2.substring(0, 20) + "..";
            }
            return team2; }
		public String getgame_time(){return game_time; }
        public String getscore1(){return score1; }
        public String getscore2(){return score2; }
        public String getleague(){return league; }
        public String getred1(){return red1; }
        public String getred2(){return red2; }
        public String getyellow1(){return yellow1; }
        public String getyellow2(){return yellow2; }
        public String gethalf_score1(){return half_score1; }
        public String gethalf_score2(){return half_score2; }
	}

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; the activity is left only when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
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
    public boolean onOptionsItemSelected(MenuItem item){
        boolean returnValue = true;
        // Each press starts a separate task, independent of any load the polling loop or the swipe
        // gesture already has running.
        if(item.getItemId() == R.id.action_refresh)
        {
            String get_url = "https://feed-host.example/app/data/games.php?type=3";
            String password = "PASSWORD_PLACEHOLDER";
            new GetAsync().execute(get_url, password);
        }
        else
        {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finished);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.activity_main_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The load starts 2500 ms after the swipe. The spinner is turned off right
                        // after the task is started, not when its data arrives.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                String get_url = "https://feed-host.example/app/data/games.php?type=3";
                                String password = "PASSWORD_PLACEHOLDER";
                                new GetAsync().execute(get_url, password);
                                // This method performs the actual data-refresh operation.
                                // The method calls setRefreshing(false) when it's finished.
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }, 2500);
                    }
                }
        );

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Polling loop: the first load runs 100 ms after onCreate. Each run then posts itself
        // again 60000 ms later, so a load repeats every minute on the main thread's handler.
        // onStop removes it and onRestart posts it again.
        handler = new Handler();
        runable = new Runnable() {
            @Override   public void run() {
                String get_url = "https://feed-host.example/app/data/games.php?type=3";
                String password = "PASSWORD_PLACEHOLDER";
                new GetAsync().execute(get_url, password);
                handler.postDelayed(this, 60000);
            }
        };
        // Clears any pending post of this runnable before the first one, so exactly one copy of
        // the loop is queued after creation.
        handler.removeCallbacks(runable);
        handler.postDelayed(runable, 100);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the loop here means no loads are started while the activity is not visible; a
        // task already running still completes.
        handler.removeCallbacks(runable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts the loop with the same 100 ms delay as the first start. onRestart is not called
        // on first creation, so this does not double the post made in onCreate.
        handler.postDelayed(runable, 100);
    }

    /**
     * Opens the activity for the chosen drawer entry. The entry for this screen does nothing, and
     * in every case the drawer is closed and the selection is reported as handled.
     */
    @Override    public boolean onNavigationItemSelected(MenuItem item)
      {
            int id = item.getItemId();

            if (id == R.id.live_scores)
            {
                Intent NewIntent = new Intent(this, LiveActivity.class);
                startActivity(NewIntent);
            }
            else if (id == R.id.today_scores)
            {
                Intent NewIntent = new Intent(this, MainActivity.class);
                startActivity(NewIntent);
            }
            else if (id == R.id.yesterday_scores)
            {
                Intent NewIntent = new Intent(this, YesterdayActivity.class);
                startActivity(NewIntent);
            }
            else if (id == R.id.not_started)
            {
                Intent NewIntent = new Intent(this, NotStartedActivity.class);
                startActivity(NewIntent);
            }else if (id == R.id.finished_scores)
            {

            }
            else if(id == R.id.tomorrow_scores)
            {
                Intent NewIntent = new Intent(this, TomorrowActivity.class);
                startActivity(NewIntent);
            }
            else if(id == R.id.contact_us)
            {
                Intent NewIntent = new Intent(this, ContactUs.class);
                startActivity(NewIntent);
            }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
      }

    /**
     * Runs one feed request. It shows a progress dialog before the request, fetches and parses
     * JSON on a background thread, then rebuilds the list on the main thread.
     */
    class GetAsync extends AsyncTask<String, String, JSONObject> {
        /** Before starting background thread Show Progress Dialog */
        private ProgressDialog pDialog;
        JSONParser jsonParser = new JSONParser();
        private static final String TAG_MESSAGE = "message";
        private static final String TAG_SUCCESS = "success";
        @Override
        protected void onPreExecute() {
            // The dialog is not created while the activity is finishing or destroyed, so pDialog can
            // stay null. onPostExecute checks for that, and leaves the dialog of a destroyed activity,
            // whose window is already gone.
            if(!FinishedActivity.this.isFinishing() && !FinishedActivity.this.isDestroyed()) {
                pDialog = new ProgressDialog(FinishedActivity.this);
                pDialog.setMessage("Loading games...");
                pDialog.setIndeterminate(false); pDialog.setCancelable(true); pDialog.show();
            }
        }

        /** Get games from Url */
        @Override
        protected JSONObject doInBackground(String... args)
        {
            // The URL is used both as the request address and as a "get_url" parameter, next to
            // the password. Any exception, or a null result from the parser, makes this return
            // null.
            try {
                /// getting JSON string from URL
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("get_url", args[0]);
                params.put("password", args[1]);
                Log.d("request", "starting");
                JSONObject json = jsonParser.makeHttpRequest( args[0], "GET", params);
                if (json != null) {
                  Log.d("JSON result", json.toString());
                    return json;
                }
            } catch (Exception e) { e.printStackTrace(); }
            return null;  }

        /**
         * With a null result, the list from the previous load stays on screen and "Failure" is
         * logged with an empty message.
         */
        protected void onPostExecute(JSONObject json) {
            int success =0;
            String message="";
            if (pDialog != null && pDialog.isShowing() && !isDestroyed()) {
                pDialog.dismiss();
            }


            if (json != null){


                try {
                    // If "success" or "message" is missing, the exception is only logged. success
                    // stays 0, so the log at the end reports failure, but the game list is still
                    // parsed below.
                    success = json.getInt(TAG_SUCCESS);
                    message = json.getString(TAG_MESSAGE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                try
                {
                    // List view
                    myListView = (ListView) findViewById(R.id.listViewGames);
                    myArrayList = new ArrayList<Teams>();
                    myCustomAdapter = new CustomAdapter();
                    // Each entry must carry all twelve keys; the key "time" fills game_time. A
                    // missing key throws and stops the loop, and the games added before it are
                    // still shown.
                    JSONArray gamesList = json.getJSONArray("game");

                    for (int i = 0; i < gamesList.length(); i++)
                    {
                        JSONObject game = gamesList.getJSONObject(i);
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

						myArrayList.add(new Teams(json_team1,json_team2, json_game_time, score1, score2, league, red1, red2, yellow1, yellow2, half_score1, half_score2));
                    }

               }
                catch(JSONException e) {e.printStackTrace();}

                // Runs even when parsing failed, so a missing "game" array leaves an empty list in
                // place of the previous one.
                myListView.setAdapter(myCustomAdapter);
            }

            if(success == 1) { Log.d("Success!", message); }
            else { Log.d("Failure", message); }
        }

    }


    /**
     * Binds Teams rows to the style_games_listview layout. The layout passed to the superclass is
     * not used for rows, because getView inflates its own layout.
     */
    class CustomAdapter extends ArrayAdapter<Teams> {


        public CustomAdapter(){
            super (FinishedActivity.this, R.layout.content_finished, myArrayList);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View itemView = convertView;

            // Recycled rows keep the visibility and images of the game they showed before. This is
            // why each branch below sets visibility explicitly in both directions.
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.style_games_listview, parent, false);
            }

            // Reads the activity's current list directly. This matches the adapter's own data
            // because each adapter is built on the list created in the same onPostExecute call.
            Teams getTeams = myArrayList.get(position);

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

            // Card columns map the value "1" to a one-card icon and "2" to a two-card icon. Any
            // other string, including "0" or an empty value, hides the icon.
            if(getTeams.getred1().equals("1")){
                imageViewred1.setVisibility(View.VISIBLE);
                imageViewred1.setImageResource(R.drawable.red1);
            } else if(getTeams.getred1().equals("2")){
                imageViewred1.setVisibility(View.VISIBLE);
                imageViewred1.setImageResource(R.drawable.red2);
            } else {
                imageViewred1.setVisibility(View.GONE);
            }

            if(getTeams.getred2().equals("1")){
                imageViewred2.setVisibility(View.VISIBLE);
                imageViewred2.setImageResource(R.drawable.red1);
            } else if(getTeams.getred2().equals("2")){
                imageViewred2.setVisibility(View.VISIBLE);
                imageViewred2.setImageResource(R.drawable.red2);
            } else {
                imageViewred2.setVisibility(View.GONE);
            }

            if(getTeams.getyellow1().equals("1")){
                imageViewyellow1.setVisibility(View.VISIBLE);
                imageViewyellow1.setImageResource(R.drawable.yellow1);
            } else if(getTeams.getyellow1().equals("2")){
                imageViewyellow1.setVisibility(View.VISIBLE);
                imageViewyellow1.setImageResource(R.drawable.yellow2);
            } else {
                imageViewyellow1.setVisibility(View.GONE);
            }

            if(getTeams.getyellow2().equals("1")){
                imageViewyellow2.setVisibility(View.VISIBLE);
                imageViewyellow2.setImageResource(R.drawable.yellow1);
            } else if(getTeams.getyellow2().equals("2")){
                imageViewyellow2.setVisibility(View.VISIBLE);
                imageViewyellow2.setImageResource(R.drawable.yellow2);
            } else {
                imageViewyellow2.setVisibility(View.GONE);
            }

            // An empty league string hides the league line, so the row takes no space for it.
            if(getTeams.getleague().length() < 1) { textViewleague.setVisibility(View.GONE); }
            else{textViewleague.setVisibility(View.VISIBLE); }
        return itemView;

        }

    }

}
