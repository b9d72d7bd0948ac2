/*
 * Shows the list of station languages for the configured country, with a search bar, a navigation
 * drawer, an optional banner ad and a small player bar. onCreate wires the views and calls
 * fetchFmList, which builds a query string from the intent extras and asks the server
 * asynchronously; the response handler fills fmList and installs a new LanguageAdapter. The shared
 * PlaylistManager is fetched from App in onResume, given this activity as both listener types, and
 * pushed through syncPlayerState; onPause makes the matching calls on it. The playback callbacks
 * drive the player bar, and searches open FmListActivity.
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
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import obdavia.ethiopiafmworld.R;
import obdavia.tamilfmworld.adapter.LanguageAdapter;
import obdavia.tamilfmworld.model.FmStation;
import obdavia.tamilfmworld.model.Language;
import obdavia.tamilfmworld.playlist.PlaylistManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LanguageListActivity extends android.support.v7.app.AppCompatActivity
        implements
        NavigationView.OnNavigationItemSelectedListener,
        com.devbrackets.android.playlistcore.listener.PlaylistListener<FmStation>,
        com.devbrackets.android.playlistcore.listener.ProgressListener {
    /**
     * Both context and activity are set to this in onCreate, so the anonymous listeners and
     * callbacks can reach the activity without qualified this.
     */
    public Context context = null;
    public Activity activity;
    /**
     * Starts null so fetchFmList knows to open the string with "?"; it is a field, so the built
     * string outlives the call.
     */
    public String query = null;
    public TextView playbackStateText;
    public TextView fmNameText;
    ImageButton searchButton;
    EditText searchText;
    public PlaylistManager player;
    public Bundle extras = null;
    public String logTag = "LanguageListActivity";
    public RecyclerView recyclerView = null;
    public LinearLayout emptyView = null;
    AdView adView = null;
    LanguageAdapter adapter = null;
    /**
     * Reused across responses: each successful response clears it and refills it before a new
     * adapter is built over it.
     */
    List<Language> fmList = new ArrayList<>();
    public RequestManager imageLoader;
    /**
     * Read from the "type" extra, defaulting to "FM LIST", and handed unchanged to every
     * LanguageAdapter this screen creates.
     */
    public String listType;
    public ProgressBar listLoadingProgress;
    public ImageView backButton;
    public ImageView fmImage;
    public ProgressBar loadingProgress;
    public ImageView playButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        extras = getIntent().getExtras();
        // Every string the request needs is read from extras later in fetchFmList, each with its
        // own default when the key is absent.
        listType = extras.getString("type","FM LIST");
        context = this;
        activity = this;
        setContentView(R.layout.activity_fmlist);

        RadioUtils.applyTheme(activity);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Glide is bound to this activity, so image loads into the player bar follow the
        // activity's lifecycle.
        imageLoader = com.bumptech.glide.Glide.with(this);
        listLoadingProgress = (ProgressBar) findViewById(R.id.listloading);
		backButton = (ImageView) findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.onBackPressed();
			}
		});
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Drawer menu
        final DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        // A transparent scrim keeps the page uncovered; instead of dimming, the page slides along
        // with the drawer below.
        drawerLayout.setScrimColor(Color.TRANSPARENT);

        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close){
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // The page moves by the open fraction of the drawer's width, e.g. a 300 px drawer
                // at slideOffset 0.5 shifts the page by 150 px.
                float moveFactor = (drawerView.getWidth() * slideOffset);
                mainLayout.setTranslationX(moveFactor);

				// The back button shrinks as the drawer opens: scale 1 when closed, 0.5 half open,
				// 0 fully open, so it vanishes under the toggle.
				backButton.setScaleX(1 - slideOffset);
				backButton.setScaleY(1 - slideOffset);
            }

            @Override
            public void onDrawerOpened(View view) {

            }

            @Override
            public void onDrawerClosed(View view) {

            }
        };
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        searchText = (EditText) toolbar.findViewById(R.id.search_text);
        searchButton = (ImageButton) toolbar.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text that is empty after trimming starts nothing; otherwise the trimmed text,
                // e.g. "  abc " becoming "abc", is sent as fm_name, ordered by listen count, 100
                // per page.
                if(!searchText.getText().toString().trim().equals("") ){
                    Intent intent = new Intent(context,FmListActivity.class);
                    intent.putExtra("type","search");
                    intent.putExtra("sorttype","DESC");
                    intent.putExtra("sortcolumn","fm_listen_count");
                    intent.putExtra("pagesize","100");
                    intent.putExtra("fm_name",searchText.getText().toString().trim());
                    context.startActivity(intent);
                }
            }
        });

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the keyboard's search action is handled, building the same intent as the
                // search button.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ) {

                    if(!searchText.getText().toString().trim().equals("") ){
                        Intent intent = new Intent(context,FmListActivity.class);
                        intent.putExtra("type","search");
                        intent.putExtra("sorttype","DESC");
                        intent.putExtra("sortcolumn","fm_listen_count");
                        intent.putExtra("pagesize","100");
                        intent.putExtra("fm_name",searchText.getText().toString().trim());
                        context.startActivity(intent);
                        return true;
                    }
                }
                // Returning false for other actions, or for blank text, leaves the event to the
                // default editor handling.
                return false;
            }
        });



        RadioUtils.openPlayerOnClick(findViewById(R.id.smallPlayer),context);

        // Drawer menu item click listener
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        recyclerView =  findViewById(R.id.recyclerView);
        final LinearLayoutManager llm = new LinearLayoutManager (getApplicationContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        emptyView =  findViewById(R.id.mEmptyView);

        TextView pageTitle = (TextView) findViewById(R.id.page_title);
        pageTitle.setText("Languages");
        fetchFmList();

        //region admob
        try {
            // The banner is built only when neither ad flag is set; the options menu below uses
            // the same two flags to pick its layout.
            if(!RadioUtils.adsRemoved && !RadioUtils.noAdToday){
                LinearLayout adlayout = (LinearLayout)findViewById(R.id.adlayout);
                adView = new AdView(context);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(RadioUtils.adUnitId);
                adlayout.addView(adView);

                // This local bundle shadows the extras field, so the intent extras used by
                // fetchFmList are untouched.
                Bundle extras = new Bundle();
                // The "G" content rating is passed to the AdMob adapter as a network extras bundle
                // attached to this request only.
                extras.putString("max_ad_content_rating", "G");
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
                adView.loadAd(adRequest);
            }

        } catch (Exception e) {
            // Any failure while building or loading the ad is only printed, so the rest of
            // onCreate still runs.
            e.printStackTrace();
        }

        //endregion

        RadioUtils.configureDrawerMenu(this);

        //region player

        initViews();
        // Must follow initViews, which looks up playButton; player itself is still null here and
        // is only read when the button is clicked, after onResume has set it.
        setPlayButtonListener();
        //endregion
    }

    public void initViews() {
        loadingProgress = (ProgressBar) findViewById(R.id.loading);
        fmImage = (ImageView) findViewById(R.id.fm_image_player);
        playButton = (ImageView) findViewById(R.id.playbutton);
        fmNameText = (TextView) findViewById(R.id.fm_name_player);
        playbackStateText = (TextView) findViewById(R.id.playbackstate_player);
    }

    public void setPlayButtonListener() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.m();
            }
        });
    }

    public void showPlaybackState(boolean shouldShowPlay) {
        showPlayButton();
        setPlayIcon(shouldShowPlay);
    }

    public void setPlayIcon(boolean shouldShowPlay) {
        // The flag selects the pause icon when true: PLAYING passes true and shows pause, PAUSED
        // and ERROR pass false and show the play arrow.
        int resourceId = shouldShowPlay ? R.drawable.playlistcore_ic_pause_black : R.drawable.playlistcore_ic_play_arrow_black;
        playButton.setImageResource(resourceId);
    }

    public void showPlayButton() {
        playButton.setVisibility(View.VISIBLE);
        loadingProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * playButton and loadingProgress share one slot; showLoading and showPlayButton each make
     * exactly one of them visible.
     */
    public void showLoading() {
        playButton.setVisibility(View.INVISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Pushes the manager's current item, state and progress through the same callbacks that live
     * updates use. STOPPED is skipped, so a stopped player leaves the views as laid out.
     */
    private void syncPlayerState() {
        com.devbrackets.android.playlistcore.b.d<FmStation> currentItem = player.j();
        if (currentItem != null) {
            onPlaylistItemChanged(currentItem.a(), currentItem.c(), currentItem.b());
        }

        // Syncs the playback state
        com.devbrackets.android.playlistcore.b.c_2 currentState = player.h();
        if (currentState != com.devbrackets.android.playlistcore.b.c_2.STOPPED) {
            onPlaybackStateChanged(currentState);
        }

        com.devbrackets.android.playlistcore.b.b_2 progress = player.i();
        if (progress != null) {
            onProgressUpdated(progress);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer consumes the first back press; only a back press with the drawer closed
        // leaves the activity.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        RadioUtils.handleNavigationItem(activity,item,context);
        // Returning true marks the item as handled for NavigationView, whatever RadioUtils did
        // with it.
        return true;
    }

    public void fetchFmList(){
        try {

            if(query == null){
                // With no extras this starts as "?page=1", giving
                // "api/fmcolumn?page=1&pagesize=150&sortby=true&sorttype=ASC...".
                query = "?page="+extras.getString("page","1");
            }else{
                query += "&page="+extras.getString("page","1");
            }
            // By this point query has just been given its "?page=" start, so from here on only the
            // else branches run and each later parameter is appended with "&".
            if(query == null){
                query = "?pagesize="+extras.getString("pagesize","150");
            }else{
                query += "&pagesize="+extras.getString("pagesize","150");
            }
            if(query == null){
                query = "?sortby="+extras.getString("sortby","true");
            }else{
                query += "&sortby="+extras.getString("sortby","true");
            }
            if(query == null){
                query = "?sorttype="+extras.getString("sorttype","ASC");
            }else{
                query += "&sorttype="+extras.getString("sorttype","ASC");
            }
            if(query == null){
                query = "?sortcolumn="+extras.getString("sortcolumn","fm_language.language");
            }else{
                query += "&sortcolumn="+extras.getString("sortcolumn","fm_language.language");
            }
            if(query == null){
                query = "?groupcolumn="+extras.getString("groupcolumn","fm_language_id");
            }else{
                query += "&groupcolumn="+extras.getString("groupcolumn","fm_language_id");
            }
            if(query == null){
                query = "?fm_country_name="+extras.getString("fm_country_name", RadioUtils.country);
            }else{
                query += "&fm_country_name="+extras.getString("fm_country_name", RadioUtils.country);
            }
            if(query == null){
                query = "?fm_genre_name="+extras.getString("fm_genre_name","");
            }else{
                query += "&fm_genre_name="+extras.getString("fm_genre_name","");
            }
            if(query == null){
                query = "?fm_language_name="+extras.getString("fm_language_name",RadioUtils.language);
            }else{
                query += "&fm_language_name="+extras.getString("fm_language_name",RadioUtils.language);
            }
            if(query == null){
                query = "?fm_city_name="+extras.getString("fm_city_name","");
            }else{
                query += "&fm_city_name="+extras.getString("fm_city_name","");
            }
            if(query == null){
                query = "?fm_state_name="+extras.getString("fm_state_name", RadioUtils.state);
            }else{
                query += "&fm_state_name="+extras.getString("fm_state_name", RadioUtils.state);
            }
            if(query == null){
                query = "?fm_name="+extras.getString("fm_name","");
            }else{
                query += "&fm_name="+extras.getString("fm_name","");
            }
            if(query == null){
                query = "?fm_id="+extras.getString("fm_id","");
            }else{
                query += "&fm_id="+extras.getString("fm_id","");
            }


            com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();

            Log.i(logTag, RadioUtils.baseUrl + "api/fmcolumn"+query);
            // The call returns at once; the handler methods below run later on the calling
            // thread's looper, so they can touch views directly.
            client.get(RadioUtils.baseUrl + "api/fmcolumn"+query, new com.loopj.android.http.AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    // The spinner shown here is hidden on every path that follows: success, the
                    // success-path catch, and onFailure.
                    listLoadingProgress.setVisibility(View.VISIBLE);
                }
                @Override
                public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
                    try {
                        // Decodes with the platform default charset. A malformed body, or a
                        // missing "result" or "data" key, throws into the catch below, which
                        // hides the loading spinner.
                        String responseString = new String(responseBody);
                        System.out.println("response::::" + responseString);
                        JSONObject jsonObj  = new JSONObject(responseString);
                        // Clearing before the result check means a reply whose result is not
                        // "success" still leaves an empty list, so the empty view is shown.
                        fmList.clear();
                        if(jsonObj.getString("result").equals("success")){
                            JSONArray jsonArray = jsonObj.getJSONArray("data");
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject _response = jsonArray.getJSONObject(i);
                                Log.i(logTag,"_response "+_response.optString("fm_name"));
                                String fm_language_name =_response.optString("fm_language_name");
                                String fm_language_id =_response.optString("fm_language_id");
                                String columncount =_response.optString("columncount");
                                // optString returns an empty string for a missing key, so a row
                                // lacking a field still becomes a Language rather than throwing.
                                fmList.add(new Language(fm_language_name,fm_language_id,columncount));
                            }

                        }
                        // A new adapter is created for each response, so the observer below is
                        // attached to the fresh adapter, not to an earlier one.
                        adapter = new LanguageAdapter(context,fmList,listType);
                        recyclerView.setAdapter(adapter);

                        // Set once right away because the observer only reacts to later changes,
                        // not to the initial fill.
                        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

                        // Only onChanged is overridden, so only full-change notifications such as
                        // the notifyDataSetChanged in onResume recheck the empty state; range
                        // notifications do not.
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

                        listLoadingProgress.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        listLoadingProgress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                   // A failed request only hides the spinner; the previous list and adapter, if
                   // any, stay on screen.
                   listLoadingProgress.setVisibility(View.GONE);
                }

                @Override
                public void onRetry(int retryNo) {}
            });

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The casts pick which overload of player.b receives this activity, which implements both
        // listener interfaces; onResume makes the matching calls on player.a.
        player.b((com.devbrackets.android.playlistcore.listener.PlaylistListener<FmStation>) this);
        player.b((com.devbrackets.android.playlistcore.listener.ProgressListener) this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RadioUtils.applyTheme(activity);
        // player is fetched again on every resume from the App instance, so it is set before the
        // casts below and before syncPlayerState reads it.
        player = ((App)getApplicationContext()).getPlaylistManager();
        player.a((com.devbrackets.android.playlistcore.listener.PlaylistListener<FmStation>)this);
        player.a((com.devbrackets.android.playlistcore.listener.ProgressListener)this);
        // Runs after the listener calls so the player bar reflects the current item and state
        // right away instead of waiting for the next callback.
        syncPlayerState();
        RadioUtils.loadFavourites(context);
        RadioUtils.loadRecentlyPlayed(context);
        // adapter stays null until the first successful response; once it exists, its rows are
        // redrawn after the favourites and recently played lists are reloaded above.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onPlaylistItemChanged(FmStation currentItem, boolean hasNext, boolean hasPrevious) {
        // A null item leaves the image and title as they were; the method reports true either way.
        if (currentItem != null) {
            imageLoader.load(currentItem.getImageUrl()).into(fmImage);
            fmNameText.setText(currentItem.getTitle());
        }
        return true;
    }

    @Override
    public boolean onPlaybackStateChanged(com.devbrackets.android.playlistcore.b.c_2 playbackState) {
        switch (playbackState) {
            case PLAYING:
                playbackStateText.setText("Playing");
                showPlaybackState(true);
                // Only when player.c() returns non-null is its fmId passed to
                // RadioUtils.reportListen; the ERROR branch reports the same way through
                // reportError.
                if (player != null && player.c() != null) {
                    RadioUtils.reportListen(player.c().fmId);
                }
                break;
            case ERROR:
                playbackStateText.setText("Error");
                showPlaybackState(false);
                if (player != null && player.c() != null) {
                    RadioUtils.reportError(player.c().fmId);
                }
                break;
            case PAUSED:
                playbackStateText.setText("Paused");
                showPlaybackState(false);
                break;
            // These three states share one path: "Loading" text and the spinner in place of the
            // play button.
            case SEEKING:
            case PREPARING:
            case RETRIEVING:
                playbackStateText.setText("Loading");
                showLoading();
                break;
            // STOPPED and any other state change nothing, matching syncPlayerState, which skips
            // STOPPED before calling here.
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(!RadioUtils.adsRemoved && !RadioUtils.noAdToday){
            // The menu layout follows the same two ad flags as the banner in onCreate, so ads and
            // their menu appear together.
            getMenuInflater().inflate(R.menu.main, menu);
        }else{
            getMenuInflater().inflate(R.menu.main_no_ad, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // player is passed as it stands; it is set in onResume, which runs before the menu can be
        // used.
        RadioUtils.handleMenuItem(activity,item,context,player);

        return true;
    }

    @Override
    public boolean onProgressUpdated(com.devbrackets.android.playlistcore.b.b_2 progress) {
        // Progress is accepted and ignored; syncPlayerState still calls this, so adding progress
        // display here would cover both live and resumed updates.
        return true;
    }
}
