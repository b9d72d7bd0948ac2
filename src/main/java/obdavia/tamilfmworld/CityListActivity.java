/*
 * Shows a list of cities fetched from a web API, alongside a station search box, a navigation
 * drawer, an optional banner ad and a small player bar that follows the app-wide PlaylistManager.
 * onCreate finds the views and sets up their listeners, then calls loadCities, which builds a
 * query string from the intent extras, requests it asynchronously and fills a CityAdapter from the
 * JSON reply. In onResume the activity takes the shared PlaylistManager from App, passes itself to
 * its a(...) calls and replays the current item and state into the player bar; onPause passes it
 * to the matching b(...) calls. Playback callbacks then swap the play button between an icon and a
 * spinner and set the state text.
 */
package obdavia.tamilfmworld;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.devbrackets.android.playlistcore.b.b_2;
import com.devbrackets.android.playlistcore.b.c_2;
import com.devbrackets.android.playlistcore.b.d;
import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.listener.ProgressListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import obdavia.ethiopiafmworld.R;
import obdavia.tamilfmworld.adapter.CityAdapter;
import obdavia.tamilfmworld.playlist.PlaylistManager;
import obdavia.tamilfmworld.model.City;
import obdavia.tamilfmworld.model.FmStation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityListActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, PlaylistListener<FmStation>, ProgressListener {
    public Context context = null;
    /**
     * Built up only by loadCities, which onCreate calls once, so each instance builds the string
     * once: the first parameter gets a "?" prefix and each later one an "&".
     */
    public String query = null;
    /**
     * The activity must be started with an Intent that carries extras, because the getString calls
     * on this bundle run without a null check.
     */
    public Bundle intentExtras = null;
    public String tag = "CityListActivity";

    public RecyclerView recyclerView = null;
    public LinearLayout emptyView = null;
    AdView adView = null;
    CityAdapter adapter = null;
    /**
     * Cleared and refilled on each successful response, and passed as the list behind each new
     * CityAdapter.
     */
    List<City> cities = new ArrayList();
    public RequestManager imageLoader;

    public ProgressBar playerLoading;
    public ProgressBar listLoading;
    public ImageView playerImage;
    public ImageView playButton;
    public TextView playerName;
    public TextView playerState;
    public Activity activity;
    /**
     * Passed to CityAdapter; it is "FM LIST" when the intent gives no "type".
     */
    public String type;
    public ImageView backButton;
    EditText searchText;
    ImageButton searchButton;
    /**
     * Stays null until onResume, so the play button listener and the playback callbacks read it at
     * use time, not when they are set up.
     */
    public PlaylistManager playlistManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentExtras = getIntent().getExtras();
        type = intentExtras.getString("type", "FM LIST");
        context = this;
        activity = this;
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_fmlist);
        RadioUtils.applyTheme(activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        imageLoader = com.bumptech.glide.Glide.with(this);
        listLoading = findViewById(R.id.listloading);
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        final RelativeLayout relativeLayout = findViewById(R.id.main_layout);
        // A transparent scrim stops the content from being dimmed, because the content slides
        // aside instead.
        drawer.setScrimColor(Color.TRANSPARENT);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float alpha) {
                super.onDrawerSlide(drawerView, alpha);
                // Push the main content aside and shrink the back button while the drawer opens
                float moveFactor = (drawerView.getWidth() * alpha);
                relativeLayout.setTranslationX(moveFactor);
                backButton.setScaleX(1 - alpha);
                backButton.setScaleY(1 - alpha);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        };
        drawer.addDrawerListener(toggle);
        // Matches the toggle's icon to the drawer's current open or closed state.
        toggle.syncState();
        searchText = toolbar.findViewById(R.id.search_text);
        searchButton = toolbar.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text that is empty or only whitespace starts nothing; otherwise FmListActivity
                // opens in search mode, sorted by listen count descending, 100 per page, with the
                // trimmed text as fm_name.
                if (!searchText.getText().toString().trim().equals(""))
                    startActivity(new Intent(context, FmListActivity.class).putExtra("type", "search").putExtra("sorttype", "DESC").putExtra("sortcolumn", "fm_listen_count").putExtra("pagesize", "100").putExtra("fm_name", searchText.getText().toString().trim()));
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME search action is handled, and handled stays false for other actions
                // or blank text, so the system's default handling still applies to them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!searchText.getText().toString().trim().equals("")) {
                        startActivity(new Intent(context, FmListActivity.class).putExtra("type", "search").putExtra("sorttype", "DESC").putExtra("sortcolumn", "fm_listen_count").putExtra("pagesize", "100").putExtra("fm_name", searchText.getText().toString().trim()));
                        handled = true;
                    }

                }
                return handled;
            }
        });
        RadioUtils.openPlayerOnClick(findViewById(R.id.smallPlayer), context);


        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // recyclerView, emptyView and listLoading must all be found before loadCities runs,
        // because its response callbacks use them.
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getApplicationContext());

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        emptyView = (LinearLayout) findViewById(R.id.mEmptyView);
        TextView pageTitle = findViewById(R.id.page_title);
        // The title is fixed to "Cities", whatever the "type" extra holds.
        pageTitle.setText("Cities");

        loadCities();

        try {
            // The banner is added only when neither RadioUtils.adsRemoved nor RadioUtils.noAdToday is set.
            // The same check picks the menu in onCreateOptionsMenu. Any exception during ad setup
            // is caught, so the list and player still work.
            if (!RadioUtils.adsRemoved && !RadioUtils.noAdToday) {
                LinearLayout layout = findViewById(R.id.adlayout);
                adView = new AdView(context);
                // SMART_BANNER sizes the ad to the screen width.
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(RadioUtils.adUnitId);
                layout.addView(adView);
                Bundle extras = new Bundle();
                // Asks AdMob to serve only ads rated G, passed as network extras for AdMobAdapter.
                extras.putString("max_ad_content_rating", "G");


                AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

                adView.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        RadioUtils.configureDrawerMenu(this);

        // initViews must run before setupPlayButton, because it assigns the playButton that
        // setupPlayButton uses.
        initViews();
        setupPlayButton();
    }

    /**
     * Looks up the player bar views that the playback callbacks below update.
     */
    public void initViews() {
        playerLoading = findViewById(R.id.loading);
        playerImage = findViewById(R.id.fm_image_player);
        playButton = findViewById(R.id.playbutton);
        playerName = findViewById(R.id.fm_name_player);
        playerState = findViewById(R.id.playbackstate_player);
    }

    public void setupPlayButton() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the manager from the latest onResume, since the field is read when the
                // click happens.
                playlistManager.m();
            }
        });
    }

    /**
     * Passing true shows the pause icon and false the play icon, and either way the spinner is
     * hidden.
     */
    public void updatePlaybackState(boolean play) {
        showPlayButton();
        setPlayIcon(play);
    }


    public void setPlayIcon(boolean play) {
        // The icon shows the action the button offers: pause while playing, play otherwise.
        int resourceId = play ? R.drawable.playlistcore_ic_pause_black : R.drawable.playlistcore_ic_play_arrow_black;
        playButton.setImageResource(resourceId);
    }


    public void showPlayButton() {
        playButton.setVisibility(View.VISIBLE);
        playerLoading.setVisibility(View.INVISIBLE);
    }


    public void showLoading() {
        playButton.setVisibility(View.INVISIBLE);
        playerLoading.setVisibility(View.VISIBLE);
    }


    /**
     * Feeds the manager's current values through this activity's own callbacks, so the player bar
     * shows playback that began on another screen.
     */
    private void restorePlaybackState() {

        d<FmStation> currentItem = playlistManager.j();
        if (currentItem != null) {
            onPlaylistItemChanged(currentItem.a(), currentItem.c(), currentItem.b());
        }

        c_2 currentState = playlistManager.h();
        // A STOPPED state is not replayed, so the bar keeps what the layout or an earlier callback
        // set.
        if (currentState != c_2.STOPPED) {
            onPlaybackStateChanged(currentState);
        }

        b_2 currentInfo = playlistManager.i();
        // The progress value is forwarded only when present, and onProgressUpdated ignores it
        // anyway.
        if (currentInfo != null) {
            onProgressUpdated(currentInfo);
        }
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; only when it is already closed does it leave the
        // activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning true marks the tapped item as selected in the drawer.
        RadioUtils.handleNavigationItem(activity, item, context);

        return true;
    }

    /**
     * Worked example with no extras: query becomes
     * "?page=1&pagesize=500&sortby=true&sorttype=ASC&sortcolumn=fm_city.city&groupcolumn=fm_city_id"
     * followed by the country, genre, language, city, state, name and id keys in that order.
     */
    public void loadCities() {
        try {
            // Each request parameter falls back to its default when the intent does not supply it
            if (query == null)
                query = "?page=" + intentExtras.getString("page", "1");
            else
                query += "&page=" + intentExtras.getString("page", "1");

            // After the page step the query is never null, so from here on only the else branches
            // run.
            if (query == null)
                query = "?pagesize=" + intentExtras.getString("pagesize", "500");
            else
                query += "&pagesize=" + intentExtras.getString("pagesize", "500");

            if (query == null)
                query = "?sortby=" + intentExtras.getString("sortby", "true");
            else
                query += "&sortby=" + intentExtras.getString("sortby", "true");

            if (query == null)
                query = "?sorttype=" + intentExtras.getString("sorttype", "ASC");
            else
                query += "&sorttype=" + intentExtras.getString("sorttype", "ASC");

            if (query == null)
                query = "?sortcolumn=" + intentExtras.getString("sortcolumn", "fm_city.city");
            else
                query += "&sortcolumn=" + intentExtras.getString("sortcolumn", "fm_city.city");

            if (query == null)
                query = "?groupcolumn=" + intentExtras.getString("groupcolumn", "fm_city_id");
            else
                query += "&groupcolumn=" + intentExtras.getString("groupcolumn", "fm_city_id");

            // Country, language and state fall back to the values held in RadioUtils. Genre, city, name
            // and id fall back to "", which still sends the key with an empty value.
            if (query == null)
                query = "?fm_country_name=" + intentExtras.getString("fm_country_name", RadioUtils.country);
            else
                query += "&fm_country_name=" + intentExtras.getString("fm_country_name", RadioUtils.country);

            if (query == null)
                query = "?fm_genre_name=" + intentExtras.getString("fm_genre_name", "");
            else
                query += "&fm_genre_name=" + intentExtras.getString("fm_genre_name", "");

            if (query == null)
                query = "?fm_language_name=" + intentExtras.getString("fm_language_name", RadioUtils.language);
            else
                query += "&fm_language_name=" + intentExtras.getString("fm_language_name", RadioUtils.language);

            if (query == null)
                query = "?fm_city_name=" + intentExtras.getString("fm_city_name", "");
            else
                query += "&fm_city_name=" + intentExtras.getString("fm_city_name", "");

            if (query == null)
                query = "?fm_state_name=" + intentExtras.getString("fm_state_name", RadioUtils.state);
            else
                query += "&fm_state_name=" + intentExtras.getString("fm_state_name", RadioUtils.state);

            if (query == null)
                query = "?fm_name=" + intentExtras.getString("fm_name", "");
            else
                query += "&fm_name=" + intentExtras.getString("fm_name", "");

            if (query == null)
                query = "?fm_id=" + intentExtras.getString("fm_id", "");
            else
                query += "&fm_id=" + intentExtras.getString("fm_id", "");

            // A new client is made on each call; its callbacks arrive later, after onCreate has
            // finished.
            com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
            Log.i(tag, RadioUtils.baseUrl + "api/fmcolumn" + query);
            client.get(RadioUtils.baseUrl + "api/fmcolumn" + query, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response) {

                    try {
                        // The bytes are decoded with the platform's default charset.
                        String resStr = new String(response);
                        System.out.println("response::::" + resStr);
                        JSONObject jObject = new JSONObject(resStr);

                        // The list is cleared before the result is checked, so a reply whose
                        // result is not "success" shows an empty list and the empty view.
                        cities.clear();
                        // A reply without a "result" key throws here; the catch below hides the
                        // spinner but leaves the old adapter in place.
                        if (jObject.getString("result").equals("success")) {
                            JSONArray dataObj = jObject.getJSONArray("data");
                            for (int i = 0; i < dataObj.length(); i++) {
                                JSONObject jo = dataObj.getJSONObject(i);
                                Log.i(tag, "_response " + jo.optString("fm_name"));

                                // optString gives "" for missing keys, so an entry is still added
                                // when its city fields are absent.
                                String city = jo.optString("fm_city_name");
                                String cityID = jo.optString("fm_city_id");
                                String columnCount = jo.optString("columncount");

                                cities.add(new City(city, cityID, columnCount));
                            }

                        }
                        // Each successful reply builds a fresh adapter, and the observer below is
                        // registered on that new instance.
                        adapter = new CityAdapter(context, cities, type);
                        recyclerView.setAdapter(adapter);
                        // The empty view is set directly here, because the observer only reacts to
                        // later changes.
                        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                            @Override
                            public void onChanged() {
                                super.onChanged();
                                updateEmptyView();
                            }

                            void updateEmptyView() {
                                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                            }
                        });
                        listLoading.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listLoading.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] response, Throwable error) {
                    // On failure only the spinner is hidden; the list and empty view keep their
                    // earlier state.
                    listLoading.setVisibility(View.GONE);
                }

                @Override
                public void onRetry(int p) {
                }

                @Override
                public void onStart() {
                    // Shows the list spinner when the request starts; each outcome path above
                    // hides it again.
                    listLoading.setVisibility(View.VISIBLE);
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    protected void onPause() {
        super.onPause();

        // Paired with the a(...) calls in onResume, so the activity is handed to the manager only
        // between resume and pause.
        playlistManager.b((PlaylistListener) this);
        playlistManager.b((ProgressListener) this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The theme is applied again on each resume as well as in onCreate.
        RadioUtils.applyTheme(activity);
        // Requires the application object to be an App; the cast fails otherwise.
        playlistManager = ((App) getApplicationContext()).getPlaylistManager();
        playlistManager.a((PlaylistListener) this);
        playlistManager.a((ProgressListener) this);
        restorePlaybackState();
        // Favourites and recently played are reloaded, and then the adapter, if one exists yet, is
        // told to rebind its rows.
        RadioUtils.loadFavourites(context);
        RadioUtils.loadRecentlyPlayed(context);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }


    @Override
    public boolean onPlaylistItemChanged(final FmStation item, boolean hasNext, boolean hasPrevious) {
        // A null item leaves the player image and name as they were.
        if (item != null) {
            imageLoader.load(item.getImageUrl()).into(playerImage);
            playerName.setText(item.getTitle());
        }
        return true;
    }


    @Override
    public boolean onPlaybackStateChanged(c_2 currentState) {
        switch (currentState) {
            case PLAYING:
                playerState.setText("Playing");
                updatePlaybackState(true);
                // The current item from c() is checked for null before its fmId is read, both here
                // and in the ERROR case.
                if (playlistManager != null && playlistManager.c() != null)
                    RadioUtils.reportListen(playlistManager.c().fmId);
                break;
            case PAUSED:
                playerState.setText("Paused");
                updatePlaybackState(false);
                break;
            case PREPARING:
            // Preparing, retrieving and seeking all fall through to the same "Loading" text and
            // spinner.
            case RETRIEVING:
            case SEEKING:
                playerState.setText("Loading");
                showLoading();
                break;

            case ERROR:
                playerState.setText("Error");
                updatePlaybackState(false);
                if (playlistManager != null && playlistManager.c() != null)
                    RadioUtils.reportError(playlistManager.c().fmId);
                break;
            // STOPPED and any other state leave the player bar unchanged.
            default:
                break;
        }

        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (!RadioUtils.adsRemoved && !RadioUtils.noAdToday)
            getMenuInflater().inflate(R.menu.main, menu);
        else
            getMenuInflater().inflate(R.menu.main_no_ad, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item goes to RadioUtils along with the current manager, and true is returned
        // whatever the item.
        RadioUtils.handleMenuItem(activity, item, context, playlistManager);
        return true;
    }


    @Override
    public boolean onProgressUpdated(b_2 currentInfo) {

        return true;
    }


}
