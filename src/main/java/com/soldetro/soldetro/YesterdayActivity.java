/*
 * Shows the previous day's games in a list that refreshes itself, and links to the app's other
 * score screens through a navigation drawer. A fetch is started in three ways: a swipe-to-refresh,
 * a self-repeating handler task that runs every minute, and the action bar refresh item. Each
 * fetch runs a new GetAsync, which shows a progress dialog and downloads JSON off the main thread.
 * On the main thread it parses the "game" array into Teams objects, builds a new CustomAdapter
 * over them and binds it to the ListView. The repeating task is stopped in onStop and posted again
 * in onRestart.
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

public class YesterdayActivity extends AppCompatActivity
    implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Replaced by a new list on every response that is not null. The adapter is created after the
     * new list is assigned, because the adapter is built over whatever list this field holds at
     * that moment.
     */
    List<Teams> myArrayList = null;
    ArrayAdapter<Teams> myCustomAdapter = null;
    ListView myListView = null;
    /**
     * The same handler and runable pair is used by onCreate, onStop and onRestart. removeCallbacks
     * only cancels this exact Runnable instance, so it must not be recreated elsewhere.
     */
    Handler handler;
    Runnable runable;

    /**
     * These fields are overwritten for each row in getView, so they only ever point at the views
     * of the last row that was bound.
     */
    TextView textViewteam1;
    TextView textViewteam2;
    TextView textViewgame_time;
    TextView textViewscore1;
    TextView textViewscore2;
    TextView textViewleague;
    TextView textViewhalf_score1;
    TextView textViewhalf_score2;
    ImageView imageViewred1;
    ImageView imageViewred2;
    ImageView imageViewyellow1;
    ImageView imageViewyellow2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yesterday);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Declared final so the anonymous Runnable below can stop its spinner.
        final SwipeRefreshLayout mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_main_swipe_refresh_layout);
         mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
             @Override
            public void onRefresh() {
                    // Waits 2500 ms and then starts the fetch. The spinner is cleared right after
                    // the task is launched, not when it finishes, so from then on the progress
                    // dialog is what shows the wait.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            String get_url = "https://livescores.example/app/data/games.php?day=-1";
                            String password = "PASSWORD_PLACEHOLDER";

                            // The argument order matters: doInBackground reads the URL from
                            // args[0] and the password from args[1].
                            new GetAsync().execute(get_url, password);

                             mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }, 2500);
             }
        });

        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        //Drawer Menu
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //refresh every 60 seconds
        handler = new Handler();
        // Each run fetches once and then posts itself again 60000 ms later, so the chain continues
        // only while its next post is still pending.
        runable = new Runnable() {
            @Override
            public void run()
            {
                String get_url = "https://livescores.example/app/data/games.php?day=-1";
                String password = "PASSWORD_PLACEHOLDER";

                new GetAsync().execute(get_url, password);

                handler.postDelayed(this, 60000);
            }
        };
        // Start the initial runnable task by posting through the handler
        handler.removeCallbacks(runable);
        // Clearing any pending post first keeps a single chain alive. The first fetch happens 100
        // ms after creation.
        handler.postDelayed(runable, 100);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the one pending post ends the whole chain, because the task only reschedules
        // itself when it runs. This stops polling while the screen is not visible.
        handler.removeCallbacks(runable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts polling after returning to this screen. The first start is covered by the post
        // in onCreate, since onRestart is not called then.
        handler.postDelayed(runable, 100);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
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
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        boolean result = true;
        // Fetches at once without touching the timer, so the minute-long polling keeps its own
        // schedule alongside this request.
        if(item.getItemId() == R.id.action_refresh){
            String get_url = "https://livescores.example/app/data/games.php?day=-1";
            String password = "PASSWORD_PLACEHOLDER";

            new GetAsync().execute(get_url, password);
        }else{
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        Intent NewIntent;

        int id = item.getItemId();

        // Each item starts its screen as a new activity on top of this one. The item for this same
        // screen starts nothing, so only the drawer closes.
        if (id == R.id.live_scores) {

            NewIntent = new Intent(this, LiveActivity.class);
            startActivity(NewIntent);

        } else if (id == R.id.today_scores) {

            NewIntent = new Intent(this, MainActivity.class);
            startActivity(NewIntent);

        } else if (id == R.id.yesterday_scores) {


        } else if (id == R.id.not_started) {

            NewIntent = new Intent(this, NotStartedActivity.class);
            startActivity(NewIntent);

        } else if (id == R.id.finished_scores) {

            NewIntent = new Intent(this, FinishedActivity.class);
            startActivity(NewIntent);

        } else if (id == R.id.tomorrow_scores) {

            NewIntent = new Intent(this, TomorrowActivity.class);
            startActivity(NewIntent);

        } else if (id == R.id.contact_us) {

            NewIntent = new Intent(this, ContactUs.class);
            startActivity(NewIntent);
        }

        // The drawer is closed for every item, and returning true marks the item as handled.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    //////////////////custom///////////////////

    class Teams{

        /**
         * All values are kept exactly as strings from the JSON. The card counts are later compared
         * as the text "1" or "2", not as numbers.
         */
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

        public Teams(String team1, String team2, String game_time, String score1, String score2, String league,
                     String red1, String red2, String yellow1, String yellow2, String half_score1, String half_score2){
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
         * Names longer than 20 characters are cut to their first 20 characters plus "..", and the
         * result is stored back in the field. A 25-character name becomes 22 characters. On the
         * next call the length is 22, which is over 20, so it is cut again to the same 20
         * characters plus "..", and the value stays stable.
         */
        public String getteam1(){
            if(team1.length() > 20){
                team1 = team1.substring(0, 20) + "..";
            }

            return team1;
        }

        /**
         * Same truncation and write-back as getteam1, applied to the second team.
         */
        public String getteam2(){
            if(team2.length() > 20){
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

    /**
     * Rows come from getView below, which inflates style_games_listview itself and never calls
     * super.getView. The layout given to the super constructor therefore does not shape the rows.
     */
    class CustomAdapter extends ArrayAdapter<Teams>{

        public CustomAdapter(){
            // Captures the current myArrayList, so this adapter must be created after the new list
            // is assigned.
            super(YesterdayActivity.this, R.layout.content_yesterday, myArrayList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            // A recycled row may still show the icons or hidden league of an earlier game. For
            // that reason every optional view below gets its visibility set on each branch.
            View itemView = convertView;
            if(itemView == null){
                itemView = getLayoutInflater().inflate(R.layout.style_games_listview, parent, false);
            }

            Teams currentTeams = myArrayList.get(position);

            textViewteam1 = (TextView) itemView.findViewById(R.id.team1);
            textViewteam2 = (TextView) itemView.findViewById(R.id.team2);
            textViewgame_time = (TextView) itemView.findViewById(R.id.game_time);
            textViewscore1 = (TextView) itemView.findViewById(R.id.score1);
            textViewscore2 = (TextView) itemView.findViewById(R.id.score2);
            textViewleague = (TextView) itemView.findViewById(R.id.league);
            textViewhalf_score1 = (TextView) itemView.findViewById(R.id.halfscore1);
            textViewhalf_score2 = (TextView) itemView.findViewById(R.id.halfscore2);
            imageViewred1 = (ImageView) itemView.findViewById(R.id.red1);
            imageViewred2 = (ImageView) itemView.findViewById(R.id.red2);
            imageViewyellow1 = (ImageView) itemView.findViewById(R.id.yellow1);
            imageViewyellow2 = (ImageView) itemView.findViewById(R.id.yellow2);

            textViewteam1.setText(currentTeams.getteam1());
            textViewteam2.setText(currentTeams.getteam2());
            textViewgame_time.setText(currentTeams.getgame_time());
            textViewscore1.setText(currentTeams.getscore1());
            textViewscore2.setText(currentTeams.getscore2());
            textViewleague.setText(currentTeams.getleague());
            textViewhalf_score1.setText(currentTeams.gethalf_score1());
            textViewhalf_score2.setText(currentTeams.gethalf_score2());

            // A value of "1" shows the single-card drawable and "2" shows the double-card
            // drawable. Any other value, such as "0" or "", hides the icon with GONE so it takes
            // no space.
            if(currentTeams.getred1().equals("1")){
                imageViewred1.setVisibility(View.VISIBLE);
                imageViewred1.setImageResource(R.drawable.red1);
            }else if(currentTeams.getred1().equals("2")){
                imageViewred1.setVisibility(View.VISIBLE);
                imageViewred1.setImageResource(R.drawable.red2);
            }else {
                imageViewred1.setVisibility(View.GONE);
            }

            // Same three-way rule as above, for the second team's red cards.
            if(currentTeams.getred2().equals("1")){
                imageViewred2.setVisibility(View.VISIBLE);
                imageViewred2.setImageResource(R.drawable.red1);
            }else if(currentTeams.getred2().equals("2")){
                imageViewred2.setVisibility(View.VISIBLE);
                imageViewred2.setImageResource(R.drawable.red2);
            }else {
                imageViewred2.setVisibility(View.GONE);
            }

            // Same rule for the first team's yellow cards, using the yellow drawables.
            if(currentTeams.getyellow1().equals("1")){
                imageViewyellow1.setVisibility(View.VISIBLE);
                imageViewyellow1.setImageResource(R.drawable.yellow1);
            }else if(currentTeams.getyellow1().equals("2")){
                imageViewyellow1.setVisibility(View.VISIBLE);
                imageViewyellow1.setImageResource(R.drawable.yellow2);
            }else {
                imageViewyellow1.setVisibility(View.GONE);
            }

            // Same rule for the second team's yellow cards.
            if(currentTeams.getyellow2().equals("1")){
                imageViewyellow2.setVisibility(View.VISIBLE);
                imageViewyellow2.setImageResource(R.drawable.yellow1);
            }else if(currentTeams.getyellow2().equals("2")){
                imageViewyellow2.setVisibility(View.VISIBLE);
                imageViewyellow2.setImageResource(R.drawable.yellow2);
            }else {
                imageViewyellow2.setVisibility(View.GONE);
            }

            // An empty league string hides the league label entirely instead of leaving a blank
            // line.
            if(currentTeams.getleague().length() < 1){
                textViewleague.setVisibility(View.GONE);
            }else {
                textViewleague.setVisibility(View.VISIBLE);
            }

            return itemView;
        }
    }

    /////////////////////json///////////////////

    class GetAsync extends AsyncTask<String, String, JSONObject> {

        // Progress Dialog
        private ProgressDialog pDialog;

        // Creating JSON Parser object
        JSONParser jsonParser = new JSONParser();

        // Keys of the JSON response
        private static final String TAG_SUCCESS = "success";
        /**
         * Both keys are read in onPostExecute. They only affect what is logged, not what is
         * displayed.
         */
        private static final String TAG_MESSAGE = "message";

        /**
         * Before starting background thread Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
            // The dialog is only created while the activity is still alive. Otherwise pDialog
            // stays null, which onPostExecute checks before dismissing it.
            if (!YesterdayActivity.this.isFinishing() && !YesterdayActivity.this.isDestroyed()) {
                pDialog = new ProgressDialog(YesterdayActivity.this);
                pDialog.setMessage("Loading games...");
                pDialog.setIndeterminate(false);
                // The user can dismiss the dialog, but no cancel listener is set, so the download
                // keeps running and the list is still replaced.
                pDialog.setCancelable(true);
                pDialog.show();
            }
        }

        /**
         * Fetches the games list in background thread
         * */
        @Override
        protected JSONObject doInBackground(String... args) {

            try {
                // Building Parameters
                HashMap<String, String> params = new HashMap<String, String>();
                // The password travels in the parameter map, while the request itself is sent to
                // args[0].
                params.put("get_url", args[0]);
                params.put("password", args[1]);

                Log.d("request", "starting");

                // Requesting the URL and receiving JSON Object
                JSONObject json = jsonParser.makeHttpRequest(args[0], "GET", params);

                // A null response falls through to return null, and so does any exception caught
                // below. In that case onPostExecute skips all parsing and leaves the current list
                // on screen.
                if(json != null){
                    Log.d("JSON result", json.toString());
                    return json;
                }

            } catch(Exception e) {
                // Errors are only printed, and the caller sees the same null as for an empty
                // response.
                e.printStackTrace();
            }

            return null;


        }

        // After completing background task dismiss dialog
        @Override
        protected void onPostExecute(JSONObject json) {

            // Dismiss the progress dialog after loading
            if (pDialog != null && pDialog.isShowing() && !isDestroyed()) {
                // Checking isShowing and isDestroyed avoids dismissing a dialog that has already
                // closed, or one whose window has gone.
                pDialog.dismiss();
            }
            // These defaults remain when the response is null or the keys are missing, which leads
            // to the "Failure" log with an empty message.
            int success = 0;
            String message = "";

            if(json!=null){

                // This is kept in its own try block, so a response without success or message can
                // still have its games parsed.
                try {
                    success = json.getInt(TAG_SUCCESS);
                    message = json.getString(TAG_MESSAGE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {

                    // Every response builds a fresh list and adapter, so rows from the previous
                    // fetch are dropped entirely rather than merged.
                    myListView = (ListView) findViewById(R.id.listViewGames);
                    myArrayList = new ArrayList<Teams>();
                    myCustomAdapter = new CustomAdapter();

                    // If "game" is missing, or any field of an entry is missing, a JSONException
                    // ends the loop early. Entries parsed before the failure stay in the list. For
                    // example, if the third of five entries lacks "league", only the first two are
                    // shown.
                    JSONArray games = json.getJSONArray("game");

                    for(int i = 0; i < games.length(); i++){
                        JSONObject game = games.getJSONObject(i);

                        // Storing each json item values in variable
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

                        // Field order must match the Teams constructor. In particular, the JSON
                        // key "time" fills game_time.
                        myArrayList.add(new Teams(json_team1,json_team2,json_game_time,score1,score2,league,red1,red2,yellow1,yellow2,half_score1,half_score2));


                    }

                } catch (JSONException e) {e.printStackTrace();}

                // This sits outside the try block, so the list is rebound whenever the response is
                // not null. When "game" is absent, the newly bound list is empty and the screen
                // shows no games.
                myListView.setAdapter(myCustomAdapter);

            }



            // The success flag is only logged. It does not decide whether the parsed games are
            // shown.
            if (success == 1) {
                Log.d("Success!", message);
            }else{
                Log.d("Failure", message);
            }
        }
    }
}
