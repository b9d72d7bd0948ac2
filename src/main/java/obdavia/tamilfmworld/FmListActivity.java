/*
 * Shows one list of radio stations, chosen by the "type" extra of the launching Intent, together
 * with a search box, a navigation drawer, an optional banner ad and a small player bar. onCreate
 * sets the page title and then does one of two things: it fetches stations from the server's
 * api/fmcolumn endpoint, building the query string from Intent extras, or it shows the favourites
 * or recently played lists held in RadioUtils. playAt hands a list and a position to the app-wide
 * PlaylistManager obtained from App. The activity registers itself as playlist and progress
 * listener in onResume and unregisters in onPause. Between those calls its callbacks keep the
 * player bar's title, image, state text and play/loading views in step with playback.
 */
package obdavia.tamilfmworld;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import obdavia.ethiopiafmworld.R;
import obdavia.tamilfmworld.adapter.FmAdapter;
import obdavia.tamilfmworld.model.FmStation;
import obdavia.tamilfmworld.playlist.PlaylistManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the drawer item listener and both playlist listener interfaces, so the activity
 * itself is what onResume and onPause pass to the manager.
 */
public class FmListActivity extends android.support.v7.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        com.devbrackets.android.playlistcore.listener.PlaylistListener<FmStation>, com.devbrackets.android.playlistcore.listener.ProgressListener {
    public RequestManager imageLoader;
    public TextView fmNamePlayer;
    public TextView playbackStateView;
    public Activity activity;
    /**
     * Decides the page title and the data source in onCreate, and which list playAt reads from;
     * only the strings compared in onCreate load anything.
     */
    public String listType;
    public ImageView backButton;
    EditText searchText;
    ImageButton searchButton;
    public ProgressBar loadingBar;
    public ProgressBar listLoadingBar;
    public ImageView fmImagePlayer;
    public ImageView playButton;
    /**
     * Assigned in onResume and again in playAt from App; the play button's click handler and
     * onPause both depend on onResume having assigned it first.
     */
    public PlaylistManager playlistManager;

    public Context context = null;
    /**
     * Accumulated by fetchFmList; while null no parameter has been appended, so the first one gets
     * "?" and every later one "&".
     */
    public String query = null;
    public Bundle extras = null;
    public String tag = "FmListActivity";
    public RecyclerView recyclerView = null;
    public LinearLayout emptyView = null;
    AdView adView = null;
    FmAdapter adapter = null;
    /**
     * Holds the stations from the last successful fetch and is the source list playAt uses for
     * every type except recent and favourites.
     */
    List<FmStation> fmList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Intent must carry extras, since the next line reads from them directly; a missing
        // "type" defaults to "FM LIST", which matches none of the checks below, so no title is set
        // and no list is loaded.
        extras = getIntent().getExtras();
        listType = extras.getString("type", "FM LIST");
        context = this;
        activity = this;

        setContentView(R.layout.activity_fmlist);
        RadioUtils.applyTheme(activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        this.imageLoader = com.bumptech.glide.Glide.with(this);

        listLoadingBar = findViewById(R.id.listloading);
        backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        final RelativeLayout mainLayout = findViewById(R.id.main_layout);
        drawer.setScrimColor(Color.TRANSPARENT);
        android.support.v7.app.ActionBarDrawerToggle drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            // Slides the main content along with the drawer and shrinks the back button
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // The content moves right by the drawer's visible width; for a 300 px drawer at
                // slideOffset 0.5 it shifts 150 px and the back button shrinks to half size,
                // vanishing at full open.
                float moveFactor = (drawerView.getWidth() * slideOffset);
                mainLayout.setTranslationX(moveFactor);
                backButton.setScaleX(1 - slideOffset);
                backButton.setScaleY(1 - slideOffset);
            }

            @Override
            public void onDrawerOpened(View view) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        };
        drawer.addDrawerListener(drawerToggle);
        // Aligns the toggle's indicator with the drawer's current open or closed state after the
        // listener is attached.
        drawerToggle.syncState();

        searchText = toolbar.findViewById(R.id.search_text);
        searchButton = toolbar.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is ignored; otherwise a new instance of this
                // activity opens as a search sorted by listen count, newest first in DESC order.
                if (!searchText.getText().toString().trim().equals("")) {
                    Intent intent = new Intent(context, FmListActivity.class);
                    intent.putExtra("type", "search");
                    intent.putExtra("sorttype", "DESC");
                    intent.putExtra("sortcolumn", "fm_listen_count");
                    // Passed as a string because fetchFmList reads every extra with getString, so
                    // an int extra here would fall back to the default of 150.
                    intent.putExtra("pagesize", "100");
                    intent.putExtra("fm_name", searchText.getText().toString().trim());
                    context.startActivity(intent);
                }
            }
        });

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same launch as the search button, triggered by the keyboard's search action.
                if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH
                        && !searchText.getText().toString().trim().equals("")) {
                    Intent intent = new Intent(context, FmListActivity.class);
                    intent.putExtra("type", "search");
                    intent.putExtra("sorttype", "DESC");
                    intent.putExtra("sortcolumn", "fm_listen_count");
                    intent.putExtra("pagesize", "100");
                    intent.putExtra("fm_name", searchText.getText().toString().trim());
                    context.startActivity(intent);
                    return true;
                }
                // Returning false for other actions, or for a blank search, leaves the event to
                // the editor's default handling.
                return false;
            }
        });

        RadioUtils.openPlayerOnClick(findViewById(R.id.smallPlayer), context);

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        emptyView = findViewById(R.id.mEmptyView);

        // At most one of these blocks runs because the type strings differ; the seven
        // server-backed types all call fetchFmList and differ only in title and in the extras the
        // caller supplied.
        if (listType.equals("most_popular")) {
            TextView title = findViewById(R.id.page_title);
            title.setText("Most Popular");
            fetchFmList();
        }

        if (listType.equals("most_liked")) {
            TextView title = findViewById(R.id.page_title);
            title.setText("Most Liked");
            fetchFmList();
        }

        if (listType.equals("favourites")) {
            TextView title = findViewById(R.id.page_title);
            title.setText("Favourites");
            showFavourites();
        }

        if (listType.equals("recent")) {
            TextView title = findViewById(R.id.page_title);
            title.setText("Recently Played");
            showRecent();
        }

        if (listType.equals("all_stations")) {
            TextView title = findViewById(R.id.page_title);
            title.setText("All Stations");
            fetchFmList();
        }

        if (listType.equals("search")) {
            TextView title = findViewById(R.id.page_title);
            // The title shows the searched name from the same fm_name extra that fetchFmList sends
            // as a filter.
            title.setText("Search - " + extras.getString("fm_name", ""));
            fetchFmList();
        }

        if (listType.equals("genre_fmlist")) {
            TextView title = findViewById(R.id.page_title);
            title.setText(extras.getString("page_title", "Genre FM List"));
            fetchFmList();
        }

        if (listType.equals("language_fmlist")) {
            TextView title = findViewById(R.id.page_title);
            title.setText(extras.getString("page_title", "Language FM List"));
            fetchFmList();
        }

        if (listType.equals("city_fmlist")) {
            TextView title = findViewById(R.id.page_title);
            title.setText(extras.getString("page_title", "City FM List"));
            fetchFmList();
        }

        try {
            // The banner is added only when both RadioUtils flags are false; onCreateOptionsMenu
            // tests the same pair to pick its menu.
            if (!RadioUtils.adsRemoved && !RadioUtils.noAdToday) {
                LinearLayout layout = findViewById(R.id.adlayout);
                this.adView = new AdView(this.context);
                this.adView.setAdSize(AdSize.SMART_BANNER);
                this.adView.setAdUnitId(RadioUtils.adUnitId);
                layout.addView(this.adView);
                // This local Bundle shadows the extras field, so the field still holds the
                // Intent's extras for fetchFmList's later use.
                Bundle extras = new Bundle();
                extras.putString("max_ad_content_rating", "G");
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                this.adView.loadAd(adRequest);
            }
        } catch (Exception e) {
            // A failure while building or loading the ad is only printed, so the rest of onCreate
            // still runs.
            e.printStackTrace();
        }

        RadioUtils.configureDrawerMenu(this);

        // initViews must come before setupPlayButton, which attaches its listener to the
        // playButton that initViews looks up.
        initViews();
        setupPlayButton();

    }

    /**
     * Looks up the views of the small player in this Activity's layout.
     */
    public void initViews() {
        loadingBar = findViewById(R.id.loading);
        fmImagePlayer = findViewById(R.id.fm_image_player);
        playButton = findViewById(R.id.playbutton);
        fmNamePlayer = findViewById(R.id.fm_name_player);
        playbackStateView = findViewById(R.id.playbackstate_player);
    }

    /* Handles the play/pause click */
    public void setupPlayButton() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onResume always follows onCreate and assigns playlistManager, so the field is
                // set by the time the user can tap.
                playlistManager.m();
            }
        });
    }

    /**
     * Restores the play/pause button to the current playback state.
     *
     * @param playing {@code true} if the item is playing currently
     */
    public void updatePlayingState(boolean playing) {
        // Shows the button first, then sets its icon, so the correct icon is visible as soon as
        // the loading view hides.
        showPlayButton();
        setPlayIcon(playing);
    }

    public void setPlayIcon(boolean playing) {
        // A playing item shows the pause icon and any other state shows the play icon, reflecting
        // what a tap would do next.
        int image = playing ? R.drawable.playlistcore_ic_pause_black : R.drawable.playlistcore_ic_play_arrow_black;
        playButton.setImageResource(image);
    }

    /**
     * Forces the play/pause button to become visible and hides the loading view
     */
    public void showPlayButton() {
        playButton.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the spinner's layout space, so the player bar does not
        // shift when the two views swap.
        loadingBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Forces the play/pause button to be hidden and shows the loading view
     */
    public void showLoadingIndicator() {
        playButton.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Always returns true, whether or not playback was set up; an exception, such as a position
     * outside the chosen list, is printed and swallowed. The three branches make the same manager
     * calls and differ only in the source list and in the last flag passed to addRecentlyPlayed.
     */
    public boolean playAt(boolean forceStart, int position) {

        try {
            // The manager is fetched again here rather than relying on the value stored by
            // onResume.
            playlistManager = ((App) getApplicationContext()).getPlaylistManager();
            if (playlistManager != null) {
                if (listType.equals("recent")) {
                    // position indexes RadioUtils.recentlyPlayed, the same list showRecent gave
                    // the adapter, so the row and the list entry match.
                    playlistManager.a(RadioUtils.recentlyPlayed, position);
                    playlistManager.a(4L);
                    playlistManager.a(position);
                    // This branch passes false as the final argument; the favourites branch and
                    // the fetched-list branch pass true.
                    RadioUtils.addRecentlyPlayed(context, RadioUtils.recentlyPlayed.get(position).fmId, RadioUtils.recentlyPlayed.get(position).fmName,
                            RadioUtils.recentlyPlayed.get(position).fmUrl, RadioUtils.recentlyPlayed.get(position).fmGenre,
                            RadioUtils.recentlyPlayed.get(position).fmCity, RadioUtils.recentlyPlayed.get(position).fmCountry,
                            RadioUtils.recentlyPlayed.get(position).fmLanguage, RadioUtils.recentlyPlayed.get(position).fmImage, false);

                } else if (listType.equals("favourites")) {
                    // position indexes RadioUtils.favourites, the list showFavourites built its
                    // adapter on.
                    playlistManager.a(RadioUtils.favourites, position);
                    playlistManager.a(4L);
                    playlistManager.a(position);
                    RadioUtils.addRecentlyPlayed(context, RadioUtils.favourites.get(position).fmId, RadioUtils.favourites.get(position).fmName,
                            RadioUtils.favourites.get(position).fmUrl, RadioUtils.favourites.get(position).fmGenre,
                            RadioUtils.favourites.get(position).fmCity, RadioUtils.favourites.get(position).fmCountry,
                            RadioUtils.favourites.get(position).fmLanguage, RadioUtils.favourites.get(position).fmImage, true);

                } else {
                    // Every other list type plays from fmList, which onSuccess filled in the order
                    // the server returned.
                    playlistManager.a(this.fmList, position);
                    playlistManager.a(4L);
                    playlistManager.a(position);
                    RadioUtils.addRecentlyPlayed(context, this.fmList.get(position).fmId, this.fmList.get(position).fmName,
                            this.fmList.get(position).fmUrl, this.fmList.get(position).fmGenre, this.fmList.get(position).fmCity,
                            this.fmList.get(position).fmCountry, this.fmList.get(position).fmLanguage, this.fmList.get(position).fmImage, true);
                }
                // forceStart adds one more manager call with 0L and false after the three calls
                // above; without it those three run alone.
                if (forceStart)
                    playlistManager.a(0L, false);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Runs from onResume to bring the player bar up to date. The three values read from
     * playlistManager go through this activity's own onPlaylistItemChanged, onPlaybackStateChanged
     * and onProgressUpdated, so resumed views follow the same rules as live updates.
     */
    private void syncPlayerState() {
        com.devbrackets.android.playlistcore.b.d<FmStation> currentItem = playlistManager.j();
        if (currentItem != null)
            this.onPlaylistItemChanged(currentItem.a(), currentItem.c(), currentItem.b());
        com.devbrackets.android.playlistcore.b.c_2 state = playlistManager.h();
        // A STOPPED state is not replayed, so the state text and buttons keep whatever they show
        // from the layout.
        if (state != com.devbrackets.android.playlistcore.b.c_2.STOPPED)
            onPlaybackStateChanged(state);
        com.devbrackets.android.playlistcore.b.b_2 progress = playlistManager.i();
        if (progress != null)
            onProgressUpdated(progress);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open start drawer first, and only
        // leaves the activity when the drawer is already closed.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Menu handling is delegated; returning true marks the chosen item as selected in the
        // drawer.
        RadioUtils.handleNavigationItem(activity, item, this.context);
        return true;
    }

    /**
     * Called once from onCreate. It appends every parameter to query, then sends one GET and shows
     * the result in the recycler. The query field is never reset, so a second call would append a
     * second full set of parameters.
     */
    public void fetchFmList() {
        try {
            // Every parameter repeats the null check, but the page block always runs first and is
            // the only one to get "?". With no extras beyond type the query begins
            // ?page=1&pagesize=150&sortby=true&sorttype=DESC&sortcolumn=fm_listen_count&groupcolumn=&fm_country_name=
            // and continues with the other filters.
            if (query == null) {
                query = "?page=" + extras.getString("page", "1");
            } else {
                query += "&page=" + extras.getString("page", "1");
            }
            if (query == null) {
                query = "?pagesize=" + extras.getString("pagesize", "150");
            } else {
                query += "&pagesize=" + extras.getString("pagesize", "150");
            }
            if (query == null) {
                query = "?sortby=" + extras.getString("sortby", "true");
            } else {
                query += "&sortby=" + extras.getString("sortby", "true");
            }
            if (query == null) {
                query = "?sorttype=" + extras.getString("sorttype", "DESC");
            } else {
                query += "&sorttype=" + extras.getString("sorttype", "DESC");
            }
            if (query == null) {
                query = "?sortcolumn=" + extras.getString("sortcolumn", "fm_listen_count");
            } else {
                query += "&sortcolumn=" + extras.getString("sortcolumn", "fm_listen_count");
            }
            if (query == null) {
                query = "?groupcolumn=" + extras.getString("groupcolumn","");
            } else {
                query += "&groupcolumn=" + extras.getString("groupcolumn","");
            }
            if (query == null) {
                // Country, language and state default to the RadioUtils values, and the other
                // filters default to empty. Names pass through Uri.encode, while ids and paging
                // values are appended exactly as given.
                query = "?fm_country_name=" + Uri.encode(extras.getString("fm_country_name", RadioUtils.country));
            } else {
                query += "&fm_country_name=" + Uri.encode(extras.getString("fm_country_name", RadioUtils.country));
            }
            if (query == null) {
                query = "?fm_genre_name=" + Uri.encode(extras.getString("fm_genre_name", ""));
            } else {
                query += "&fm_genre_name=" + Uri.encode(extras.getString("fm_genre_name", ""));
            }
            if (query == null) {
                query = "?fm_language_name=" + Uri.encode(extras.getString("fm_language_name", RadioUtils.language));
            } else {
                query += "&fm_language_name=" + Uri.encode(extras.getString("fm_language_name", RadioUtils.language));
            }
            if (query == null) {
                query = "?fm_city_name=" + Uri.encode(extras.getString("fm_city_name", ""));
            } else {
                query += "&fm_city_name=" + Uri.encode(extras.getString("fm_city_name", ""));
            }
            if (query == null) {
                query = "?fm_state_name=" + Uri.encode(extras.getString("fm_state_name", RadioUtils.state));
            } else {
                query += "&fm_state_name=" + Uri.encode(extras.getString("fm_state_name", RadioUtils.state));
            }
            if (query == null) {
                query = "?fm_name=" + Uri.encode(extras.getString("fm_name",""));
            } else {
                query += "&fm_name=" + Uri.encode(extras.getString("fm_name",""));
            }
            if (query == null) {
                query = "?fm_id=" + extras.getString("fm_id","");
            } else {
                query += "&fm_id=" + extras.getString("fm_id","");
            }
            if (query == null) {
                query = "?fm_genre_id=" + extras.getString("fm_genre_id","");
            } else {
                query += "&fm_genre_id=" + extras.getString("fm_genre_id","");
            }
            if (query == null) {
                query = "?fm_city_id=" + extras.getString("fm_city_id","");
            } else {
                query += "&fm_city_id=" + extras.getString("fm_city_id","");
            }
            if (query == null) {
                query = "?fm_language_id=" + extras.getString("fm_language_id","");
            } else {
                query += "&fm_language_id=" + extras.getString("fm_language_id","");
            }

            com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
            // The names are encoded above; the client's own encoding would decode them again.
            client.setURLEncodingEnabled(false);
            Log.i(tag, RadioUtils.baseUrl + "api/fmcolumn" + query);
            // The callbacks below run on completion of the request, after fetchFmList has
            // returned, so nothing after this call can rely on fmList being filled.
            client.get(RadioUtils.baseUrl + "api/fmcolumn" + query, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // Every completion path below hides this spinner again: success, parse error
                    // and failure.
                    listLoadingBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                    try {
                        // Decodes the body with the platform's default charset.
                        String response = new String(responseBody);
                        System.out.println("response::::" + response);
                        JSONObject jsonObj = new JSONObject(response);
                        // The list is cleared before result is checked, so a non-success response
                        // still installs an adapter over an empty list and shows the empty view.
                        fmList.clear();

                        if (jsonObj.getString("result").equals("success")) {
                            JSONArray jsonList = jsonObj.getJSONArray("data");
                            for (int i = 0; i < jsonList.length(); i++) {
                                JSONObject fmObj = jsonList.getJSONObject(i);
                                Log.i(tag, "_response " + fmObj.optString("fm_name"));
                                // optString returns an empty string for any missing key, so an
                                // absent field never throws here.
                                String mFmId = fmObj.optString("fm_id");
                                String mFmName = fmObj.optString("fm_name");
                                String mFmRegionName = fmObj.optString("fm_region_name");
                                String mFmCountryName = fmObj.optString("fm_country_name");
                                String mFmCityName = fmObj.optString("fm_city_name");
                                String mFmGenre = fmObj.optString("fm_genre");
                                String mFmGenreId = fmObj.optString("fm_genre_id");
                                String mFmRegionId = fmObj.optString("fm_region_id");
                                String mFmCountryId = fmObj.optString("fm_country_id");
                                String mFmCityId = fmObj.optString("fm_city_id");
                                String mFmImage = fmObj.optString("fm_image");
                                String mFmUrl = fmObj.optString("fm_url");
                                String mFmLanguage = fmObj.optString("fm_language_name");
                                String mFmStream = fmObj.optString("fm_stream");
                                String mFmListenCount = fmObj.optString("fm_listen_count");
                                String mFmFavCount = fmObj.optString("fm_fav_count");
                                boolean isFav = false;
                                // Linear scan of the favourites for a matching fmId; the loop
                                // keeps going after a match, but the flag stays true, so the
                                // result is the same.
                                for (int j = 0; j < RadioUtils.favourites.size(); j++) {
                                    if (RadioUtils.favourites.get(j).fmId.equals(mFmId)) {
                                        isFav = true;
                                    }
                                }

                                fmList.add(new FmStation(true, mFmId, mFmName, mFmRegionName, mFmCountryName,
                                        mFmCityName, mFmGenre, mFmGenreId, mFmRegionId, mFmCountryId, mFmCityId,
                                        mFmImage, mFmUrl, mFmStream, mFmLanguage, mFmListenCount, mFmFavCount, isFav));
                            }
                        }
                        // A new adapter is made for each response. The empty view is set right
                        // away, and the observer then updates it on full onChanged notifications
                        // from that adapter.
                        adapter = new FmAdapter(context, fmList, listType);
                        recyclerView.setAdapter(adapter);
                        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        adapter.registerAdapterDataObserver(new android.support.v7.widget.RecyclerView.AdapterDataObserver() {
                            @Override
                            public void onChanged() {
                                super.onChanged();
                                updateEmptyView();
                            }

                            void updateEmptyView() {
                                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                            }
                        });
                        listLoadingBar.setVisibility(View.GONE);
                    } catch (Exception e) {
                        // A parse error hides the spinner and installs no adapter, so the recycler
                        // keeps whatever it showed before.
                        e.printStackTrace();
                        listLoadingBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                    // A failed request only hides the spinner; no adapter and no message are
                    // shown.
                    listLoadingBar.setVisibility(View.GONE);
                }

                @Override
                public void onRetry(int retryNo) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showFavourites() {
        try {
            // The adapter is built directly on the RadioUtils favourites list rather than a copy
            // made here, with the same empty-view handling as a fetched list.
            adapter = new FmAdapter(context, RadioUtils.favourites, listType);
            recyclerView.setAdapter(adapter);
            emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            adapter.registerAdapterDataObserver(new android.support.v7.widget.RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    updateEmptyView();
                }

                void updateEmptyView() {
                    emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showRecent() {
        try {
            // Same setup as showFavourites, built on the RadioUtils recently played list.
            adapter = new FmAdapter(context, RadioUtils.recentlyPlayed, listType);
            recyclerView.setAdapter(adapter);
            emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            adapter.registerAdapterDataObserver(new android.support.v7.widget.RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    updateEmptyView();
                }

                void updateEmptyView() {
                    emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        //Stops listening for playback changes
        playlistManager.b((com.devbrackets.android.playlistcore.listener.PlaylistListener) this);
        playlistManager.b((com.devbrackets.android.playlistcore.listener.ProgressListener) this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The theme is applied again on every return, as well as in onCreate.
        RadioUtils.applyTheme(this.activity);

        playlistManager = ((App) getApplicationContext()).getPlaylistManager();

        //Listens for playback changes
        playlistManager.a((com.devbrackets.android.playlistcore.listener.PlaylistListener) this);
        playlistManager.a((com.devbrackets.android.playlistcore.listener.ProgressListener) this);

        //Resyncs the state of the player with the UI
        syncPlayerState();

        // Both shared lists reload on every resume, so changes made in other screens are picked up
        // before the adapter is told to redraw.
        RadioUtils.loadFavourites(this.context);
        RadioUtils.loadRecentlyPlayed(this.context);

        // adapter is still null when no list has been installed yet, for example while the first
        // fetch is in progress.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public boolean onPlaylistItemChanged(FmStation item, boolean hasNext, boolean hasPrevious) {
        // A null item leaves the player bar's image and title as they were.
        if (item != null) {
            imageLoader.load(item.getImageUrl()).into(fmImagePlayer);
            fmNamePlayer.setText(item.getTitle());
        }
        return true;
    }

    @Override
    public boolean onProgressUpdated(com.devbrackets.android.playlistcore.b.b_2 progress) {
        // Progress values are accepted and ignored; the player bar shows no progress here.
        return true;
    }

    @Override
    public boolean onPlaybackStateChanged(com.devbrackets.android.playlistcore.b.c_2 state) {
        // States not listed here, such as STOPPED, fall to default and leave the views untouched.
        switch (state) {
            case RETRIEVING:
            case PREPARING:
            case SEEKING:
                playbackStateView.setText("Loading");
                showLoadingIndicator();
                break;
            case PLAYING:
                playbackStateView.setText("Playing");
                updatePlayingState(true);
                if (playlistManager != null && playlistManager.c() != null) {
                    // Runs on every PLAYING notification with the fmId taken from
                    // playlistManager.c(). Because syncPlayerState replays the current state on
                    // resume, this also runs when the activity returns while a station is playing.
                    RadioUtils.reportListen(playlistManager.c().fmId);
                }
                break;
            case ERROR:
                playbackStateView.setText("Error");
                updatePlayingState(false);
                if (playlistManager != null && playlistManager.c() != null) {
                    // The error report uses the same fmId lookup as the listen report and is
                    // skipped when that value is null.
                    RadioUtils.reportError(playlistManager.c().fmId);
                }
                break;
            case PAUSED:
                playbackStateView.setText("Paused");
                updatePlayingState(false);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Uses the same two flags as the banner in onCreate, so the menu variant matches whether
        // an ad is shown.
        if (!RadioUtils.adsRemoved && !RadioUtils.noAdToday) {
            this.getMenuInflater().inflate(R.menu.main, menu);
        } else {
            this.getMenuInflater().inflate(R.menu.main_no_ad, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // All items go to RadioUtils together with the manager, and returning true means the base
        // class never handles a selection here.
        RadioUtils.handleMenuItem(this.activity, item, this.context, playlistManager);
        return true;
    }
}
