/*
 * Shows a splash screen while it prepares shared app state and prefetches two station lists, then
 * opens MainActivity. onCreate loads RadioUtils data and configuration strings, starts a polling
 * thread, and launches InternetCheckTask. When the connection check succeeds, loadPopularStations
 * and loadNewStations each send one HTTP request and set their volatile flag once the server
 * answers, with data or with an error. The polling thread waits for both flags before starting the
 * main screen. When the check fails, a no-internet layout with a retry button replaces the splash,
 * and each press runs a fresh check.
 */
package obdavia.tamilfmworld;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import obdavia.ethiopiafmworld.R;
import obdavia.tamilfmworld.model.FmStation;

import java.net.InetAddress;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    public Context context = null;
    public Activity activity = null;
    public String query = null;
    public Bundle extras = null;
    public String logTag = "SplashActivity";
    /**
     * Set by the popular-stations handler on success, on a parse error and on failure alike, so it
     * means the request has answered rather than that data arrived. It is read by the polling
     * thread, hence volatile.
     */
    public volatile boolean popularLoaded = false;
    /**
     * Same role as popularLoaded for the new-stations request; the main screen opens only when
     * both are true.
     */
    public volatile boolean newLoaded = false;
    /**
     * Counts failed connection checks and picks the retry wording in showResult; nothing resets
     * it, so it keeps rising across retries.
     */
    public int retryCount = 0;
    Intent nextIntent= null;
    RelativeLayout splashLayout = null;
    RelativeLayout noInternetLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        context = this;
        activity = this;
        setContentView(R.layout.activity_splash);

        // Registers this activity and loads tables, theme, favourites, recently played and alarms
        // into RadioUtils before anything below reads them.
        RadioUtils.registerActivity(activity);
        RadioUtils.createTables(activity, context);
        RadioUtils.applyTheme(activity);
        RadioUtils.loadFavourites(context);
        RadioUtils.loadRecentlyPlayed(context);
        RadioUtils.loadAlarms(context);

        // These come from string resources and must be set before the loaders build their queries
        // from country, language and state, and before billing reads the SKU and key.
        RadioUtils.country = context.getString(R.string.COUNTRY);
        RadioUtils.language = context.getString(R.string.LANGUAGE);
        RadioUtils.packageId = context.getString(R.string.APP_PACKAGENAME);
        RadioUtils.adUnitId = context.getString(R.string.ADUNIT_ID);
        RadioUtils.videoAdUnitId = context.getString(R.string.VIDEOADUNIT_ID);
        RadioUtils.appId = context.getString(R.string.APP_ID);
        RadioUtils.state = context.getString(R.string.STATE);
        RadioUtils.skuRemoveAds = context.getString(R.string.SKU_REMOVE_ADS);
        RadioUtils.base64EncodedPublicKey = context.getString(R.string.base64EncodedPublicKey);

        splashLayout = (RelativeLayout)findViewById(R.id.splash);
        noInternetLayout = (RelativeLayout)findViewById(R.id.nointernet);

        Log.i(logTag, "CREATE");

        // Waits until both station list requests have answered, then opens the main screen
        final int splashTime = 50000;
        // Runs off the UI thread so the sleep loop does not block the screen; the finally block
        // finishes the splash however the loop ends, including when the budget runs out before
        // both lists answer.
        new Thread() {
            public void run() {
                try {
                    int waited = 0;
                    // Each pass sleeps 700 ms but adds only 100 to waited, so the 50000 budget
                    // allows 500 passes, roughly 350 seconds of real time. The loop also stops
                    // once the activity is finishing.
                    while(waited < splashTime && !isFinishing()) {
                        try {
                            sleep(700);
                            waited += 100;
                            // Both flags must be true; if only one list has answered, the loop
                            // simply sleeps again.
                            if(waited < splashTime && newLoaded && popularLoaded) {

                                // Closes the activity RadioUtils recorded as previous so it does
                                // not stay behind MainActivity.
                                if(RadioUtils.previousActivity != null)
                                    RadioUtils.previousActivity.finish();

                                nextIntent = new Intent(context, MainActivity.class);
                                // A "PLAY" extra equal to "PLAY" means the splash was opened to
                                // play a specific station, so its station and alarm extras are
                                // forwarded to MainActivity. Any other intent opens MainActivity
                                // without extras.
                                if(getIntent().getStringExtra("PLAY") != null && getIntent().getStringExtra("PLAY").equals("PLAY")) {

                                    nextIntent.putExtra("PLAY",getIntent().getStringExtra("PLAY"));
                                    nextIntent.putExtra("fmname",
                                            getIntent().getStringExtra("fmname"));
                                    nextIntent.putExtra("fmurl",
                                            getIntent().getStringExtra("fmurl"));
                                    nextIntent.putExtra("fmimage",
                                            getIntent().getStringExtra("fmimage"));
                                    nextIntent.putExtra("fmgenre",
                                            getIntent().getStringExtra("fmgenre"));
                                    nextIntent.putExtra("fmid",
                                            getIntent().getStringExtra("fmid"));
                                    nextIntent.putExtra("fmcity",
                                            getIntent().getStringExtra("fmcity"));
                                    nextIntent.putExtra("fmcountry",
                                            getIntent().getStringExtra("fmcountry"));

                                    nextIntent.putExtra("fmlanguage",
                                            getIntent().getStringExtra("fmlanguage"));

                                    nextIntent.putExtra("alarmid",
                                            getIntent().getStringExtra("alarmid"));

                                    // The new-task flag is added only in this station-playing
                                    // branch.
                                    nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Log.e("MyScheduledReceiver", getIntent().getStringExtra("alarmid"));
                                    // The alarm that fired is deleted by its id and the alarm list
                                    // reloaded so the in-memory copy reflects the deletion.
                                    RadioUtils.deleteNoRepeatAlarm(context, getIntent().getStringExtra("alarmid"));
                                    RadioUtils.loadAlarms(context);

                                }
                                startActivity(nextIntent);
                                finish();
                                // Setting waited to the budget makes the loop condition fail, so
                                // the thread exits after starting MainActivity.
                                waited = splashTime;
                            }
                        } catch(Exception e) {
                            // ignored, keep waiting
                        }
                    }
                } finally {
                    // Runs on every exit from the thread; when the activity was already finished
                    // above, this is a second finish call.
                    finish();
                }
            }
        }.start();

        // executeOnExecutor exists from API 11; there the task runs on the shared thread pool
        // instead of the default serial executor, and older devices fall back to execute().
        SplashActivity.InternetCheckTask internetCheckTask = new SplashActivity.InternetCheckTask(this);
        if (Build.VERSION.SDK_INT >= 11) {
            internetCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            internetCheckTask.execute();
        }
    }

    /**
     * Checks connectivity on a background thread, then on the UI thread either starts the two
     * station requests or shows the retry screen. An AsyncTask instance runs only once, so every
     * retry builds a new task.
     */
    public class InternetCheckTask extends AsyncTask<String, Void, String> {

        private final Context context;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask orders those two calls,
         * so no extra synchronization is used.
         */
        boolean connected=false;
        Activity activity=null;

        @Override
        protected String doInBackground(String... strings) {
            // The returned string is always "success"; the real outcome travels in connected.
            return checkConnection(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        public InternetCheckTask(Activity a) {
            context=a;
            activity=a;
        }

        /**
         * Resets the screen to the splash view before each check, so a retry hides the no-internet
         * layout while it runs.
         */
        protected void onPreExecute() {
            splashLayout.setVisibility(View.VISIBLE);
            noInternetLayout.setVisibility(View.GONE);
        }

        protected String checkConnection(String... strings) {

            try
            {
                // hasInternet performs a DNS lookup, which Android does not allow on the main
                // thread, so it runs here in the background. An exception leaves connected false.
                connected = hasInternet();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return "success";
        }

        protected void showResult(String s) {

            try
            {
                if(connected) {
                    loadPopularStations();
                    loadNewStations();
                }
                else {
                    Button retryButton = (Button) findViewById(R.id.retry);
                    TextView tvText = (TextView)findViewById(R.id.retry_text);
                    // With retryCount 0 the layout's own texts stay; at 1 or 2 the button shows
                    // the count with a retry-failed message; from 3 on it asks the user to check
                    // settings. For example the third failure sees retryCount 2 and shows "RETRY
                    // AGAIN (2)".
                    if(retryCount > 0 && retryCount < 3) {
                        retryButton.setText("RETRY AGAIN (" + retryCount + ")");
                        tvText.setText("No internet connection. Retry failed :(");
                    }
                    if(retryCount >= 3) {
                        retryButton.setText("RETRY AGAIN (" + retryCount + ")");
                        tvText.setText("No internet connection. Please check your internet settings !!");
                    }
                    // Incremented after the texts are chosen, so the number shown is one less than
                    // the failures so far.
                    retryCount++;
                    splashLayout.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);

                    // Replaces any earlier listener, so each press starts exactly one new check.
                    retryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            InternetCheckTask internetCheckTask = new InternetCheckTask(activity);
                            if (Build.VERSION.SDK_INT >= 11) {
                                internetCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                internetCheckTask.execute();
                            }
                        }
                    });
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Requests the first ten stations for the configured country, language and state, sorted by
     * listen count descending, and replaces RadioUtils.popularStations with them. The request is
     * asynchronous, so this method returns before the data arrives.
     */
    public void loadPopularStations() {
        try
        {
            // query is a shared field also rebuilt by loadNewStations; each method reads it into
            // its URL right away, and the two are called one after the other on the same thread.
            query = "?page=1";
            query += "&pagesize=10";
            query += "&sortby=true";
            query += "&sorttype=DESC";
            query += "&sortcolumn=fm_listen_count";
            query += "&groupcolumn=";
            query += "&fm_country_name=" + RadioUtils.country;
            query += "&fm_genre_name=";
            query += "&fm_language_name=" + RadioUtils.language;
            query += "&fm_city_name=";
            query += "&fm_state_name=" + RadioUtils.state;
            query += "&fm_name=";
            query += "&fm_id=";

            AsyncHttpClient client = new AsyncHttpClient();
            Log.i(logTag, RadioUtils.baseUrl + "api/fmcolumn" + query);

            client.get(RadioUtils.baseUrl + "api/fmcolumn" + query, new AsyncHttpResponseHandler()
            {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
                {
                    // A failed request still counts as answered, so the splash moves on with
                    // popularStations left as it was instead of waiting out the budget.
                    popularLoaded = true;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response)
                {
                    try
                    {
                        // Decodes the body with the platform default charset.
                        String str = new String(response);
                        JSONObject jsonResponse = new JSONObject(str);
                        // The list is cleared before the result field is checked, so a response
                        // whose result is not "success" leaves it empty.
                        RadioUtils.popularStations.clear();
                        if(jsonResponse.getString("result").equals("success")) {

                            JSONArray timelineArray = jsonResponse
                                    .getJSONArray("data");
                            for (int i = 0; i < timelineArray.length(); i++) {
                                JSONObject timelineElement = timelineArray.getJSONObject(i);

                                // optString returns an empty string for a missing key, so an
                                // incomplete entry still produces an FmStation.
                                String fmId = timelineElement.optString("fm_id");
                                String fmName = timelineElement.optString("fm_name");
                                String fmRegionName = timelineElement.optString("fm_region_name");
                                String fmCountryName = timelineElement.optString("fm_country_name");
                                String fmCity = timelineElement.optString("fm_city_name");
                                String fmGenre = timelineElement.optString("fm_genre");
                                String fmGenreId = timelineElement.optString("fm_genre_id");
                                String fmRegionId = timelineElement.optString("fm_region_id");
                                String fmCountryId = timelineElement.optString("fm_country_id");
                                String fmCityId = timelineElement.optString("fm_city_id");
                                String fmImage = timelineElement.optString("fm_image");
                                String fmUrl = timelineElement.optString("fm_url");
                                String fmStream = timelineElement.optString("fm_stream");
                                String fmLanguage = timelineElement.optString("fm_language_name");
                                String fmListenCount = timelineElement.optString("fm_listen_count");
                                String fmFavCount = timelineElement.optString("fm_fav_count");
                                RadioUtils.popularStations.add(new FmStation(true,fmId, fmName, fmRegionName, fmCountryName,
                                        fmCity, fmGenre, fmGenreId, fmRegionId, fmCountryId, fmCityId,
                                        fmImage, fmUrl, fmStream, fmLanguage, fmListenCount, fmFavCount, false));
                            }
                        }
                        // Set here and in the catch below, so a malformed body also lets the
                        // splash continue.
                        popularLoaded = true;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        popularLoaded = true;
                    }
                }

                @Override
                public void onRetry(int statusCode) {
                }

            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same request as loadPopularStations but sorted by fm_list_new.id descending; it fills
     * RadioUtils.newStations and sets newLoaded.
     */
    public void loadNewStations() {
        try
        {
            query = "?page=1";
            query += "&pagesize=10";
            query += "&sortby=true";
            query += "&sorttype=DESC";
            query += "&sortcolumn=fm_list_new.id";
            query += "&groupcolumn=";
            query += "&fm_country_name=" + RadioUtils.country;
            query += "&fm_genre_name=";
            query += "&fm_language_name=" + RadioUtils.language;
            query += "&fm_city_name=";
            query += "&fm_state_name=" + RadioUtils.state;
            query += "&fm_name=";
            query += "&fm_id=";

            AsyncHttpClient client = new AsyncHttpClient();
            Log.i(logTag, RadioUtils.baseUrl + "api/fmcolumn" + query);

            client.get(RadioUtils.baseUrl + "api/fmcolumn" + query, new AsyncHttpResponseHandler()
            {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
                {
                    // Failure marks the request answered, as in the popular loader, and leaves
                    // newStations unchanged.
                    newLoaded = true;
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response)
                {
                    try
                    {
                        String str = new String(response);
                        JSONObject jsonResponse = new JSONObject(str);
                        // Cleared before the result check, so a non-success response leaves the
                        // new list empty.
                        RadioUtils.newStations.clear();
                        if(jsonResponse.getString("result").equals("success")) {
                            JSONArray timelineArray = jsonResponse
                                    .getJSONArray("data");
                            for (int i = 0; i < timelineArray.length(); i++) {
                                JSONObject timelineElement = timelineArray.getJSONObject(i);

                                String fmId = timelineElement.optString("fm_id");
                                String fmName = timelineElement.optString("fm_name");
                                String fmRegionName = timelineElement.optString("fm_region_name");
                                String fmCountryName = timelineElement.optString("fm_country_name");
                                String fmCity = timelineElement.optString("fm_city_name");
                                String fmGenre = timelineElement.optString("fm_genre");
                                String fmGenreId = timelineElement.optString("fm_genre_id");
                                String fmRegionId = timelineElement.optString("fm_region_id");
                                String fmCountryId = timelineElement.optString("fm_country_id");
                                String fmCityId = timelineElement.optString("fm_city_id");
                                String fmImage = timelineElement.optString("fm_image");
                                String fmUrl = timelineElement.optString("fm_url");
                                String fmStream = timelineElement.optString("fm_stream");
                                String fmLanguage = timelineElement.optString("fm_language_name");
                                String fmListenCount = timelineElement.optString("fm_listen_count");
                                String fmFavCount = timelineElement.optString("fm_fav_count");
                                RadioUtils.newStations.add(new FmStation(true, fmId, fmName, fmRegionName, fmCountryName,
                                        fmCity, fmGenre, fmGenreId, fmRegionId, fmCountryId, fmCityId,
                                        fmImage, fmUrl, fmStream, fmLanguage, fmListenCount, fmFavCount, false));
                            }
                        }
                        // Together with the catch, every response path sets newLoaded, which the
                        // polling thread needs to open the main screen.
                        newLoaded = true;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        newLoaded = true;
                    }
                }

                @Override
                public void onRetry(int statusCode) {
                }

            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again on each resume so RadioUtils holds this activity after another screen
        // has been in front.
        RadioUtils.registerActivity(activity);
    }

    /**
     * Resolves google.com by name; the result is true when the lookup returns an address and false
     * when it throws, for example with no network. Only name resolution is tested, not a
     * connection to the station server.
     */
    public boolean hasInternet() {
        try {
            InetAddress ipAddr = InetAddress.getByName("google.com");
            return !ipAddr.equals("");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
