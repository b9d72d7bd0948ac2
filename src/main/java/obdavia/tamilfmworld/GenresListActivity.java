/*
 * Shows a list of radio genres fetched from a web API, together with a navigation drawer, a
 * toolbar search box, an optional banner ad and a small player bar. onCreate wires up the views
 * and calls loadGenres, whose asynchronous callback refills the genres list and installs a new
 * GenreAdapter on the RecyclerView. The player bar is driven by the playlist callbacks: onResume
 * takes the shared PlaylistManager from App, passes this activity to it as both listener types and
 * replays the current item and state through syncPlayer, and onPause passes it back. initViews
 * must have run before any player callback arrives, because those callbacks write into the views
 * it looks up.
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
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import obdavia.ethiopiafmworld.R;
import obdavia.tamilfmworld.adapter.GenreAdapter;
import obdavia.tamilfmworld.playlist.PlaylistManager;
import obdavia.tamilfmworld.model.FmStation;
import obdavia.tamilfmworld.model.Genre;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own navigation, playlist and progress listener, so drawer clicks and player
 * events call straight into the methods below.
 */
public class GenresListActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        com.devbrackets.android.playlistcore.listener.PlaylistListener<FmStation>,
        com.devbrackets.android.playlistcore.listener.ProgressListener {
    public Context context = null;
    public Activity activity;

    /**
     * Query string that loadGenres builds; it starts as null so that the first parameter gets "?"
     * and each later one gets "&".
     */
    public String query = null;
    /**
     * Intent extras from the launching screen, read once in onCreate and then by loadGenres for
     * every query parameter, each with its own default.
     */
    public Bundle extras = null;
    /**
     * Passed unchanged to every GenreAdapter; it is "FM LIST" when the caller gave no "type".
     */
    public String listType;
    public String logTag = "GenresListActivity";
    public RecyclerView recyclerView = null;
    public LinearLayout emptyView = null;
    AdView adView = null;

    GenreAdapter adapter = null;
    /**
     * The same list instance is cleared and refilled on each successful response and handed to
     * each new adapter.
     */
    List<Genre> genres = new ArrayList<>();
    public RequestManager imageLoader;
    public ProgressBar listProgress;
    EditText searchText;
    ImageButton searchButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        extras = getIntent().getExtras();

        listType = extras.getString("type", "FM LIST");
        context = this;
        activity = this;

        setContentView(R.layout.activity_fmlist);

        // The theme is applied here and again in every onResume.
        RadioUtils.applyTheme(activity);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        imageLoader = com.bumptech.glide.Glide.with(this);
        listProgress = (ProgressBar) findViewById(R.id.listloading);

        // Assigned before the drawer toggle is created, because onDrawerSlide scales this view.
        backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);

        // With a transparent scrim, the content that slides aside is not darkened.
        drawer.setScrimColor(Color.TRANSPARENT);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // slideOffset runs from 0 (closed) to 1 (open); with a 300px drawer at 0.5, the
                // main layout shifts 150px right and the back button shrinks to half size, so it
                // vanishes when the drawer is fully open.
                float moveFactor = (drawerView.getWidth() * slideOffset);
                mainLayout.setTranslationX(moveFactor);
                backButton.setScaleX(1 - slideOffset);
                backButton.setScaleY(1 - slideOffset);
            }

        };
        drawer.addDrawerListener(drawerToggle);
        // Makes the toggle icon match whether the drawer is already open.
        drawerToggle.syncState();

        //FOR SEARCH
        searchText = (EditText) toolbar.findViewById(R.id.search_text);
        searchButton = (ImageButton) toolbar.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Input is trimmed, so a blank or whitespace-only box starts nothing; otherwise
                // FmListActivity opens in search mode, sorted by fm_listen_count in descending
                // order, with a page size of "100" passed as a string.
                if (!searchText.getText().toString().trim().equals("")) {
                    Intent searchIntent = new Intent(context, FmListActivity.class);
                    searchIntent.putExtra("type", "search");
                    searchIntent.putExtra("sorttype", "DESC");
                    searchIntent.putExtra("sortcolumn", "fm_listen_count");
                    searchIntent.putExtra("pagesize", "100");
                    searchIntent.putExtra("fm_name", searchText.getText().toString().trim());
                    context.startActivity(searchIntent);
                }
            }
        });
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action counts; true is returned only when a search
                // was started, so any other action or empty text is left to the default editor
                // handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!searchText.getText().toString().trim().equals("")) {
                        Intent searchIntent = new Intent(context, FmListActivity.class);
                        searchIntent.putExtra("type", "search");
                        searchIntent.putExtra("sorttype", "DESC");
                        searchIntent.putExtra("sortcolumn", "fm_listen_count");
                        searchIntent.putExtra("pagesize", "100");
                        searchIntent.putExtra("fm_name", searchText.getText().toString().trim());
                        context.startActivity(searchIntent);
                        return true;
                    }
                }
                return false;
            }
        });

        // Tapping the small player bar hands control to RadioUtils to open the player.
        RadioUtils.openPlayerOnClick(findViewById(R.id.smallPlayer), context);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Shown in place of the list whenever the adapter has no items.
        emptyView = (LinearLayout) findViewById(R.id.mEmptyView);

        TextView pageTitle = (TextView) findViewById(R.id.page_title);
        pageTitle.setText("Genres");

        // Returns at once; the list fills in later from the HTTP callback, and the progress
        // spinner shows until then.
        loadGenres();

        try {
            // The banner is built only when ads are neither removed nor skipped for today;
            // onCreateOptionsMenu checks the same two flags.
            if (!RadioUtils.adsRemoved && !RadioUtils.noAdToday) {
                LinearLayout adlayout = (LinearLayout) findViewById(R.id.adlayout);
                adView = new AdView(context);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(RadioUtils.adUnitId);
                adlayout.addView(adView);

                // This local Bundle shadows the extras field; it carries only the "G"
                // content-rating cap for the AdMob request.
                Bundle extras = new Bundle();
                extras.putString("max_ad_content_rating", "G");
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                adView.loadAd(adRequest);
            }
        } catch (Exception e) {
            // Any failure while building the banner is printed and ignored, so the screen still
            // works without an ad.
            e.printStackTrace();
        }

        RadioUtils.configureDrawerMenu(this);

        // initViews must come before initPlayButton, which sets a listener on the playButton that
        // initViews finds.
        initViews();
        initPlayButton();
    }

    public ImageView backButton;
    public ProgressBar loadingBar;
    public ImageView fmImage;
    public ImageView playButton;
    public TextView fmNameView;
    public TextView stateView;

    public void initViews() {
        loadingBar = (ProgressBar) findViewById(R.id.loading);

        fmImage = (ImageView) findViewById(R.id.fm_image_player);
        playButton = (ImageView) findViewById(R.id.playbutton);
        fmNameView = (TextView) findViewById(R.id.fm_name_player);
        stateView = (TextView) findViewById(R.id.playbackstate_player);
    }

    public void initPlayButton() {

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // playerManager is assigned only in onResume, which runs before the user can tap
                // this button.
                playerManager.m();
            }
        });
    }

    /**
     * Swaps the spinner back for the button and then picks the icon that matches the playing flag.
     */
    public void updatePlayState(boolean playing) {
        showPlayButton();
        setPlayIcon(playing);
    }

    public void setPlayIcon(boolean playing) {
        // A pause icon is shown while playing and a play arrow otherwise, so the button shows the
        // action a tap will take.
        int resId = playing ? R.drawable.playlistcore_ic_pause_black : R.drawable.playlistcore_ic_play_arrow_black;
        playButton.setImageResource(resId);
    }

    public void showPlayButton() {
        playButton.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps both views' space in the layout, so the bar does not
        // shift when they swap.
        loadingBar.setVisibility(View.INVISIBLE);
    }

    public void showLoading() {
        playButton.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Synchronizes the UI with the playlist manager's current item,
     * playback state and progress.
     */
    private void syncPlayer() {
        // Replays the manager's current state through the same callbacks the manager uses, so a
        // screen that resumes mid-playback shows the right station, state and icon at once.
        com.devbrackets.android.playlistcore.b.d<FmStation> item = playerManager.j();
        if (item != null) {
            onPlaylistItemChanged(item.a(), item.c(), item.b());
        }


        com.devbrackets.android.playlistcore.b.c_2 state = playerManager.h();
        // A STOPPED state is skipped, which leaves the bar as the layout first drew it.
        if (state != com.devbrackets.android.playlistcore.b.c_2.STOPPED) {
            onPlaybackStateChanged(state);
        }

        com.devbrackets.android.playlistcore.b.b_2 event = playerManager.i();
        if (event != null) {
            // onProgressUpdated only returns true, so this step has no visible effect.
            onProgressUpdated(event);
        }
    }

    /**
     * Null until the first onResume; it is fetched again from App on every resume.
     */
    public PlaylistManager playerManager;

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        RadioUtils.handleNavigationItem(activity, item, context);

        // Returning true marks the tapped drawer item as handled.
        return true;
    }

    /**
     * Builds the request URL from the intent extras and fetches the genre list asynchronously; the
     * results arrive on the handler below, not as a return value.
     */
    public void loadGenres() {

        try {
            // query is non-null after this first block, so in every later block only the "&"
            // branch runs.
            if (query == null) {
                query = "?page=" + extras.getString("page", "1");
            } else {
                query = query + "&page=" + extras.getString("page", "1");
            }

            if (query == null) {
                query = "?pagesize=" + extras.getString("pagesize", "150");
            } else {
                query = query + "&pagesize=" + extras.getString("pagesize", "150");
            }

            if (query == null) {
                query = "?sortby=" + extras.getString("sortby", "true");
            } else {
                query = query + "&sortby=" + extras.getString("sortby", "true");
            }

            if (query == null) {
                query = "?sorttype=" + extras.getString("sorttype", "DESC");
            } else {
                query = query + "&sorttype=" + extras.getString("sorttype", "DESC");
            }

            if (query == null) {
                query = "?sortcolumn=" + extras.getString("sortcolumn", "columncount");
            } else {
                query = query + "&sortcolumn=" + extras.getString("sortcolumn", "columncount");
            }

            if (query == null) {
                query = "?groupcolumn=" + extras.getString("groupcolumn", "fm_genre_id");
            } else {
                query = query + "&groupcolumn=" + extras.getString("groupcolumn", "fm_genre_id");
            }

            if (query == null) {
                // Country, language and state default to the RadioUtils values, while genre, city,
                // name and id default to empty strings.
                query = "?fm_country_name=" + extras.getString("fm_country_name", RadioUtils.country);
            } else {
                query = query + "&fm_country_name=" + extras.getString("fm_country_name", RadioUtils.country);
            }

            if (query == null) {
                // An empty default still adds the key, giving parameters such as "&fm_genre_name="
                // with no value.
                query = "?fm_genre_name=" + extras.getString("fm_genre_name", "");
            } else {
                query = query + "&fm_genre_name=" + extras.getString("fm_genre_name", "");
            }

            if (query == null) {
                query = "?fm_language_name=" + extras.getString("fm_language_name", RadioUtils.language);
            } else {
                query = query + "&fm_language_name=" + extras.getString("fm_language_name", RadioUtils.language);
            }

            if (query == null) {
                query = "?fm_city_name=" + extras.getString("fm_city_name", "");
            } else {
                query = query + "&fm_city_name=" + extras.getString("fm_city_name", "");
            }

            if (query == null) {
                query = "?fm_state_name=" + extras.getString("fm_state_name", RadioUtils.state);
            } else {
                query = query + "&fm_state_name=" + extras.getString("fm_state_name", RadioUtils.state);
            }

            if (query == null) {
                query = "?fm_name=" + extras.getString("fm_name", "");
            } else {
                query = query + "&fm_name=" + extras.getString("fm_name", "");
            }

            if (query == null) {
                query = "?fm_id=" + extras.getString("fm_id", "");
            } else {
                query = query + "&fm_id=" + extras.getString("fm_id", "");
            }

            // A new client is created on each call, and none is kept for later cancelling.
            com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

            Log.i(logTag, RadioUtils.baseUrl + "api/fmcolumn" + query);

            // With no extras other than "type", the URL ends in
            // "api/fmcolumn?page=1&pagesize=150&sortby=true&sorttype=DESC&sortcolumn=columncount&groupcolumn=fm_genre_id&fm_country_name="
            // followed by RadioUtils.country, and so on for the remaining keys.
            client.get(RadioUtils.baseUrl + "api/fmcolumn" + query, new com.loopj.android.http.AsyncHttpResponseHandler() {

                @Override
                public void onRetry(int retryNo) {

                }

                @Override
                public void onStart() {
                    // Every exit path below hides this spinner again: success, parse error and
                    // failure.
                    listProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                    try {
                        // The body is decoded with the platform's default charset.
                        String response = new String(responseBody);
                        System.out.println("response::::" + response);
                        JSONObject parentObject = new JSONObject(response);

                        // The list is cleared before "result" is checked, so any result other than
                        // "success" leads to an empty list and the empty view.
                        genres.clear();
                        if (parentObject.getString("result").equals("success")) {
                            JSONArray songsArray = parentObject.getJSONArray("data");
                            for (int i = 0; i < songsArray.length(); i++) {
                                JSONObject songObject = songsArray.getJSONObject(i);

                                Log.i(logTag, "_response " + songObject.optString("fm_name"));

                                // optString returns "" for a missing key, so a row lacking a field
                                // still becomes a Genre with empty strings rather than throwing.
                                String fmGenre = songObject.optString("fm_genre");
                                String fmGenreId = songObject.optString("fm_genre_id");
                                String columnCount = songObject.optString("columncount");

                                genres.add(new Genre(fmGenre, fmGenreId, columnCount));
                            }
                        }

                        // A fresh adapter is installed on each successful response instead of the
                        // old one being notified.
                        adapter = new GenreAdapter(context, genres, listType);
                        recyclerView.setAdapter(adapter);


                        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

                        // Keeps the empty view in step with later notifyDataSetChanged calls, such
                        // as the one in onResume; each new adapter gets its own observer.
                        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                            @Override
                            public void onChanged() {
                                super.onChanged();
                                updateEmptyState();
                            }

                            void updateEmptyState() {
                                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                            }
                        });

                        listProgress.setVisibility(View.GONE);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        listProgress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                    // On a network or HTTP failure, only the spinner is hidden; no message is
                    // shown and the list is left as it was.
                    listProgress.setVisibility(View.GONE);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters the listeners from the playlist manager.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // This mirrors onResume, which passes the same activity to the manager as both listener
        // types.
        playerManager.b((com.devbrackets.android.playlistcore.listener.PlaylistListener) this);
        playerManager.b((com.devbrackets.android.playlistcore.listener.ProgressListener) this);
    }

    /**
     * Registers the listeners on the playlist manager,
     * then synchronizes the UI with the player state.
     *
     * @see #syncPlayer()
     */
    @Override
    protected void onResume() {
        super.onResume();

        RadioUtils.applyTheme(activity);

        // The manager comes from the App object, so every screen that does this shares one
        // playlist manager.
        playerManager = ((App) getApplicationContext()).getPlaylistManager();
        //Registers for the player events
        playerManager.a((com.devbrackets.android.playlistcore.listener.PlaylistListener) this);
        playerManager.a((com.devbrackets.android.playlistcore.listener.ProgressListener) this);

        //Synchronizes the UI
        syncPlayer();
        // The favourites and recent lists are reloaded before the existing rows are redrawn;
        // before the first successful load there is no adapter to notify.
        RadioUtils.loadFavourites(context);
        RadioUtils.loadRecentlyPlayed(context);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onPlaylistItemChanged(FmStation currentFM, boolean hasNext, boolean hasPrevious) {
        if (currentFM != null) {
            // A null station is ignored; otherwise Glide loads the station image into the bar and
            // the title is set.
            imageLoader.load(currentFM.getImageUrl()).into(fmImage);
            fmNameView.setText(currentFM.getTitle());

        }
        return true;
    }

    @Override
    public boolean onPlaybackStateChanged(com.devbrackets.android.playlistcore.b.c_2 playbackState) {
        // States not listed here, such as STOPPED, leave the bar unchanged.
        switch (playbackState) {
            case RETRIEVING:
            case PREPARING:
            case SEEKING:
                stateView.setText("Loading");
                showLoading();
                break;
            case PLAYING:
                stateView.setText("Playing");
                updatePlayState(true);

                if (playerManager != null && playerManager.c() != null) {
                    // A listen is reported each time a PLAYING state arrives, guarded against a
                    // missing manager or a null result from c().
                    RadioUtils.reportListen(playerManager.c().fmId);
                }
                break;
            case ERROR:
                stateView.setText("Error");
                updatePlayState(false);
                if (playerManager != null && playerManager.c() != null) {
                    RadioUtils.reportError(playerManager.c().fmId);
                }
                break;
            case PAUSED:
                stateView.setText("Paused");
                updatePlayState(false);
                break;
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The ad flags pick between two menu resources, so the menu matches whether a banner was
        // built in onCreate.
        if (!RadioUtils.adsRemoved && !RadioUtils.noAdToday) {
            getMenuInflater().inflate(R.menu.main, menu);
        } else {
            getMenuInflater().inflate(R.menu.main_no_ad, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // RadioUtils handles every option item, and true is returned for all of them, even ones it
        // does not recognise.
        RadioUtils.handleMenuItem(activity, item, context, playerManager);
        return true;
    }

    @Override
    public boolean onProgressUpdated(com.devbrackets.android.playlistcore.b.b_2 event) {
        // Progress events are accepted and ignored, so the bar shows no progress.
        return true;
    }

}
