/*
 * Main screen of a radio app: it builds the toolbar search, the navigation drawer, three
 * horizontal station rows (recent, popular, new) and a small player bar, then sets up ads and
 * OneSignal push messages. Station data lives in static lists on RadioUtils. Playback goes through
 * the application's PlaylistManager, which playStation loads, and this activity also takes that
 * manager's playlist and progress callbacks to redraw the player bar. onCreate has to build the
 * recent row before the popular row and bind the player views before attaching click listeners.
 * onResume fetches the manager again, attaches this activity and replays the current state into
 * the callbacks.
 */
package obdavia.tamilfmworld;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import obdavia.ethiopiafmworld.R;
import obdavia.tamilfmworld.adapter.HorizontalFmAdapter;
import obdavia.tamilfmworld.model.FmStation;
import obdavia.tamilfmworld.playlist.PlaylistManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends android.support.v7.app.AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, com.devbrackets.android.playlistcore.listener.PlaylistListener<FmStation>, com.devbrackets.android.playlistcore.listener.ProgressListener {

    /**
     * Both activity and context are set to this same instance in onCreate; the helpers and
     * anonymous listeners use them in place of MainActivity.this.
     */
    public Activity activity;
    public Context context = null;
    public String label = null;
    public Bundle extras = null;
    public String TAG = "MainActivity";
    /**
     * Each row has its own RecyclerView, adapter and empty-state layout, and the three are wired
     * the same way in the setup methods below.
     */
    public RecyclerView popularList = null, newList = null, recentList = null;
    public LinearLayout popularEmptyView = null, newEmptyView = null, recentEmptyView = null;
    AdView adView = null;
    HorizontalFmAdapter popularAdapter = null, newAdapter = null, recentAdapter = null;
    /**
     * Only assigned inside playStation and onResume, so it stays null until one of them has run.
     */
    public PlaylistManager playlistManager = null;

    public ProgressBar loadingProgress;
    public ImageView playerImage;
    public ImageView playButton;
    public RequestManager imageLoader;
    public TextView playerName;
    public TextView playbackStateText;
    EditText searchText;
    ImageButton searchButton;
    public Button closePopupButton;
    public PopupWindow popupWindow;
    public OSNotification notification;
    /**
     * mainLayout is shifted sideways while the drawer slides, and mainContent is the anchor view
     * for the notification popup.
     */
    public RelativeLayout mainLayout;public LinearLayout mainContent;
    /**
     * Set by either OneSignal handler; it keeps the rate dialog from showing in onCreate and makes
     * onAttachedToWindow show the popup.
     */
    public boolean hasNotification = false;

    /**
     * Filled only when the activity is started with the "PLAY" extra, and then holds that single
     * station for the "alarm" branch of playStation.
     */
    public List<FmStation> alarmPlaylist = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        extras = getIntent().getExtras();
        context = this;

        activity = this;
        // Static back-reference so other classes can call into this activity, such as
        // BillingManager calling loadAd.
        RadioUtils.mainActivity = this;

        setContentView(R.layout.activity_main);

        RadioUtils.registerActivity(activity);
        // Runs before MobileAds is set up and before any ad is requested, so the noAdToday flag is
        // current when hideAds, loadBannerAd and onCreateOptionsMenu read it.
        RadioUtils.checkNoAdToday();

        MobileAds.initialize(context, RadioUtils.appId);
        RadioUtils.createTables(activity, context);
        RadioUtils.applyTheme(activity);
        RadioUtils.loadFavourites(context);
        // Called before setupRecentList reads RadioUtils.recentlyPlayed, so the recent row is
        // built from whatever this call leaves there.
        RadioUtils.loadRecentlyPlayed(context);

        RadioUtils.adManager = new BillingManager(activity);
        // The billing helper is created and started here and released in onDestroy;
        // onActivityResult forwards to it as well.
        RadioUtils.adManager.startSetup();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // One Glide request manager, tied to this activity, loads the station artwork into the
        // player bar in onPlaylistItemChanged.
        imageLoader = com.bumptech.glide.Glide.with(this);


        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Toolbar acts as the action bar
        setSupportActionBar(toolbar);

        // The title is hidden because the toolbar holds the search field and button instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        mainLayout = (RelativeLayout) findViewById(R.id.main_layout);
        mainContent = (LinearLayout) findViewById(R.id.main_content);
        // Set behavior of Navigation drawer
        drawer.setScrimColor(Color.TRANSPARENT);

        // Set behavior of Navigation drawer
        android.support.v7.app.ActionBarDrawerToggle toggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            @Override
            public void onDrawerSlide(View view, float slideOffset) {
                super.onDrawerSlide(view, slideOffset);
                // Slide the main content along with the drawer
                float moveFactor = (view.getWidth() * slideOffset);
                mainLayout.setTranslationX(moveFactor);
            }


            @Override
            public void onDrawerOpened(View view) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        searchText = (EditText) toolbar.findViewById(R.id.search_text);
        searchButton = (ImageButton) toolbar.findViewById(R.id.search_button);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A query that is empty or only whitespace is ignored; otherwise the trimmed text,
                // e.g. "  radio one " becoming "radio one", is sent as fm_name for a search list
                // of up to 100 results sorted by listen count, highest first.
                if(!searchText.getText().toString().trim().equals("")) {
                    Intent listIntent = new Intent(context, FmListActivity.class);
                    listIntent.putExtra("type", "search");
                    listIntent.putExtra("sorttype", "DESC");
                    listIntent.putExtra("sortcolumn", "fm_listen_count");
                    listIntent.putExtra("pagesize", "100");
                    listIntent.putExtra("fm_name", searchText.getText().toString().trim());
                    context.startActivity(listIntent);
                }
            }
        });

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same search as the button, but only for the keyboard's search action. Returning
                // true consumes the event; returning false lets the default editor handling run
                // for other actions or a blank query.
                if( actionId == EditorInfo.IME_ACTION_SEARCH && !searchText.getText().toString().trim().equals("")){
                    Intent listIntent = new Intent(context, FmListActivity.class);
                    listIntent.putExtra("type", "search");
                    listIntent.putExtra("sorttype", "DESC");
                    listIntent.putExtra("sortcolumn", "fm_listen_count");
                    listIntent.putExtra("pagesize", "100");
                    listIntent.putExtra("fm_name", searchText.getText().toString().trim());
                    context.startActivity(listIntent);
                    return true;
                }
                return false;
            }
        });

        Log.i(TAG,"CREATE");

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        RadioUtils.openPlayerOnClick(findViewById(R.id.smallPlayer), context);

        // The null check comes first because getStringExtra returns null when the extra is
        // missing, and equals would then throw.
        if(getIntent().getStringExtra("PLAY") != null && getIntent().getStringExtra("PLAY").equals("PLAY")){
            Log.e("MyScheduledReceiver", getIntent().getStringExtra("fmname"));
            // Builds a one-station playlist from the intent extras; a missing extra reaches the
            // FmStation constructor as null.
            alarmPlaylist.add(new FmStation(true,getIntent().getStringExtra("fmid"),getIntent().getStringExtra("fmname"),
                    getIntent().getStringExtra("fmurl"),getIntent().getStringExtra("fmgenre"),
                    getIntent().getStringExtra("fmcity"),getIntent().getStringExtra("fmcountry"),
                    getIntent().getStringExtra("fmlanguage"),getIntent().getStringExtra("fmimage"),true));

            // Plays index 0 of alarmPlaylist right away. The player views are not bound yet at
            // this point, and the listener callbacks are only attached in onResume.
            playStation(true,0,"alarm");
        }

        //RECENT CODE

        recentList = (RecyclerView) findViewById(R.id.recent_list);
        // Each row gets its own horizontal LinearLayoutManager, because a layout manager can
        // belong to only one RecyclerView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recentList.setLayoutManager(layoutManager);
        recentEmptyView = (LinearLayout) findViewById(R.id.recentEmptyView);
        // Must run before setupPopularList: priming from the popular row calls
        // recentAdapter.notifyDataSetChanged, and recentAdapter is created here.
        setupRecentList();

        //RECENT CODE


        //POPULAR CODE
        popularList = (RecyclerView) findViewById(R.id.popular_list);
        // Turns off nested scrolling for the popular row only, so it no longer passes scroll
        // events up to its parents.
        ViewCompat.setNestedScrollingEnabled(popularList, false);

        LinearLayoutManager popularLayoutManager = new LinearLayoutManager(getApplicationContext());
        popularLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        popularLayoutManager.setReverseLayout(false);
        popularLayoutManager.setStackFromEnd(false);

        popularList.setLayoutManager(popularLayoutManager);
        popularEmptyView = (LinearLayout) findViewById(R.id.popularEmptyView);
        setupPopularList();

        //POPULAR CODE






        //NEWLY ADDED CODE

        newList = (RecyclerView) findViewById(R.id.newlyadded_list);

        LinearLayoutManager newLayoutManager = new LinearLayoutManager(getApplicationContext());
        newLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        newList.setLayoutManager(newLayoutManager);
        newEmptyView = (LinearLayout) findViewById(R.id.newEmptyView);
        // The new row never primes playback; only the recent and popular setups may queue a first
        // station.
        setupNewList();

        //NEWLY ADDED CODE



        RadioUtils.configureDrawerMenu(this);
        // Must run before setupClickListeners, which attaches a listener to playButton and would
        // fail on a null field.
        bindPlayerViews();
        setupClickListeners();
        // With the in-focus option set to Notification, a push that arrives while the app is open
        // still shows as a system notification, and the received handler also shows the in-app
        // popup.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationOpenedHandler(new MainActivity.NotificationOpenHandler())
                .setNotificationReceivedHandler(new OneSignal.NotificationReceivedHandler() {
                    @Override
                    public void notificationReceived(OSNotification result) {
                        notification = result;
                        hasNotification = true;
                        showNotificationPopup();
                    }
                })
                .init();
        // Tags this install with the package name string resource, so pushes can be targeted per
        // app.
        OneSignal.sendTag("appid",getString(R.string.APP_PACKAGENAME));
        // The rate prompt is offered only when no push has been received or opened by this point,
        // so it does not compete with the notification popup.
        if(!hasNotification){
            RadioUtils.showRateDialogIfDue(context);
        }

    }

    public void hideAds(){

        // Hides the whole ad container when ads were bought off or a rewarded video earned a no-ad
        // day; otherwise it leaves the layout unchanged.
        if(RadioUtils.adsRemoved || RadioUtils.noAdToday){
            LinearLayout adlayout = (LinearLayout) findViewById(R.id.adlayout);
            adlayout.setVisibility(View.GONE);
        }
    }

    public void loadBannerAd(){

        try{

            // Each call that passes this check creates a fresh AdView, adds it to the ad layout
            // and requests a smart-size banner. Any exception, such as a missing layout, is
            // printed and ignored.
            if(!RadioUtils.adsRemoved && !RadioUtils.noAdToday) {
                LinearLayout adlayout = (LinearLayout) findViewById(R.id.adlayout);
                adView = new AdView(context);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(RadioUtils.adUnitId);
                adlayout.addView(adView);
                Bundle extras = new Bundle();
                // AdMob network extra that restricts served ads to the "G" content rating.
                extras.putString("max_ad_content_rating", "G");
                com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                adView.loadAd(adRequest);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called by BillingManager once it knows whether ads were removed: the banner, and the rewarded
     * video ad whose reward turns ads off for the rest of today.
     */
    public void loadAd() {
        loadBannerAd();
        // The rewarded ad instance is stored statically on RadioUtils, so code elsewhere can show
        // it once it has loaded.
        RadioUtils.rewardedAd = MobileAds.getRewardedVideoAdInstance(context);
        RadioUtils.rewardedAd.setRewardedVideoAdListener(new com.google.android.gms.ads.reward.RewardedVideoAdListener() {
            @Override
            public void onRewarded(com.google.android.gms.ads.reward.RewardItem reward) {
                // Stores today as day, abbreviated month and four-digit year joined by hyphens
                // under "noadday" in the SETTINGS preferences. The month text follows the device's
                // default locale.
                String today = new SimpleDateFormat("dd-MMM-yyyy").format(Calendar.getInstance().getTime());
                getSharedPreferences("SETTINGS", 0).edit().putString("noadday", today).apply();
                RadioUtils.checkNoAdToday();
            }
        });
        RadioUtils.rewardedAd.loadAd(RadioUtils.videoAdUnitId, new com.google.android.gms.ads.AdRequest.Builder().build());
    }

    public void bindPlayerViews() {
        if (activity != null) {
            loadingProgress = (ProgressBar) activity.findViewById(R.id.loading);
            playerImage = (ImageView) activity.findViewById(R.id.fm_image_player);
            playButton = (ImageView) activity.findViewById(R.id.playbutton);
            playerName = (TextView)activity.findViewById(R.id.fm_name_player);
            playbackStateText = (TextView)activity.findViewById(R.id.playbackstate_player);
        }
    }

    public void setupClickListeners() {

        // The popular and recent headers each open the full list screen, with a "type" extra
        // naming which list to show.
        TextView popularmore = (TextView) findViewById(R.id.popular_more);
        TextView recentmore = (TextView) findViewById(R.id.recent_more);

        popularmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    Intent listIntent = new Intent(context, FmListActivity.class);
                    listIntent.putExtra("type", "most_popular");
                    context.startActivity(listIntent);
            }
        });

        recentmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent listIntent = new Intent(context, FmListActivity.class);
                listIntent.putExtra("type", "recent");

                context.startActivity(listIntent);
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // playlistManager is read when the click happens, not when the listener is made,
                // so it uses the manager set by onResume or playStation.
                playlistManager.m();
            }
        });

    }

    /**
     * True shows the pause icon (a station is playing) and false shows the play icon; it also
     * swaps the spinner back for the button.
     */
    public void updatePlayButton(boolean show) {
        showPlayButton();
        setPlayButtonIcon(show);
    }
    public void setPlayButtonIcon(boolean show) {
        int imageResource = show ? R.drawable.playlistcore_ic_pause_black : R.drawable.playlistcore_ic_play_arrow_black;
        playButton.setImageResource(imageResource);
    }

    public void showPlayButton() {
        playButton.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the spinner's space in the layout, so the player bar
        // does not shift when the button and spinner trade places.
        loadingProgress.setVisibility(View.INVISIBLE);
    }

    public void showLoading() {
        playButton.setVisibility(View.INVISIBLE);
        loadingProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the list named by type into the playlist manager, starts at pos, then sets the play or
     * paused state. The type is one of "popular", "new", "recent" or "alarm"; any other value
     * skips loading and only applies the play flag to whatever is already queued. A bad pos,
     * such as an index past the end of the list, is caught and printed here, so this method always
     * returns true.
     */
    public boolean playStation(boolean play,int pos,String type){
        try{


            // The manager is fetched from the App again on every call, so this field is set once
            // the first station is played, even before onResume.
            playlistManager = ((App) getApplicationContext()).getPlaylistManager();

            if (playlistManager != null) {

               if(type.equals("popular")) {

                   playlistManager.a(RadioUtils.popularStations, pos);
                   playlistManager.a(4L);

                   // Start the initially selected media
                   playlistManager.a(pos);

                   // Records the station chosen from the popular list into the recently played
                   // store, using the station's fields in constructor order.
                   RadioUtils.addRecentlyPlayed(context,RadioUtils.popularStations.get(pos).fmId,RadioUtils.popularStations.get(pos).fmName,RadioUtils.popularStations.get(pos).fmUrl,RadioUtils.popularStations.get(pos).fmGenre,
                           RadioUtils.popularStations.get(pos).fmCity,RadioUtils.popularStations.get(pos).fmCountry,
                           RadioUtils.popularStations.get(pos).fmLanguage,RadioUtils.popularStations.get(pos).fmImage,true);

                   // Refreshes the recent row so its observer also updates the empty view. This
                   // needs setupRecentList to have run first; otherwise the null adapter throws
                   // and the exception is caught below.
                   recentAdapter.notifyDataSetChanged();
               }

                if(type.equals("new")) {

                    playlistManager.a(RadioUtils.newStations, pos);
                    playlistManager.a(4L);

                    // Start the initially selected media
                    playlistManager.a(pos);

                    RadioUtils.addRecentlyPlayed(context, RadioUtils.newStations.get(pos).fmId, RadioUtils.newStations.get(pos).fmName, RadioUtils.newStations.get(pos).fmUrl, RadioUtils.newStations.get(pos).fmGenre,
                            RadioUtils.newStations.get(pos).fmCity, RadioUtils.newStations.get(pos).fmCountry,
                            RadioUtils.newStations.get(pos).fmLanguage, RadioUtils.newStations.get(pos).fmImage,true);

                    recentAdapter.notifyDataSetChanged();
                }

                if(type.equals("recent")) {

                    playlistManager.a(RadioUtils.recentlyPlayed, pos);
                    playlistManager.a(4L);

                    // Start the initially selected media
                    playlistManager.a(pos);

                    // Re-records a station picked from the recent list itself, with false as the
                    // last argument where the popular and new branches pass true. This branch does
                    // not refresh the recent adapter; onResume does.
                    RadioUtils.addRecentlyPlayed(context, RadioUtils.recentlyPlayed.get(pos).fmId, RadioUtils.recentlyPlayed.get(pos).fmName, RadioUtils.recentlyPlayed.get(pos).fmUrl, RadioUtils.recentlyPlayed.get(pos).fmGenre,
                            RadioUtils.recentlyPlayed.get(pos).fmCity, RadioUtils.recentlyPlayed.get(pos).fmCountry,
                            RadioUtils.recentlyPlayed.get(pos).fmLanguage, RadioUtils.recentlyPlayed.get(pos).fmImage, false);

                }

                // The alarm branch queues alarmPlaylist and, unlike the others, writes nothing to
                // the recently played list.
                if(type.equals("alarm")) {

                    playlistManager.a(alarmPlaylist, pos);
                    playlistManager.a(4L);

                    // Start the initially selected media
                    playlistManager.a(pos);

                }

                // The play flag only decides the boolean passed with 0L: true sends false and
                // false sends true. It applies even when type matched no branch.
                if(play) {
                    playlistManager.a(0L, false);
                }
                else {
                    playlistManager.a(0L, true);
                }

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return true;

    }

    /**
     * Replays the manager's current item, state and progress through this activity's own
     * callbacks, so the player bar matches playback after the activity returns to the foreground.
     */
    private void updateCurrentPlaybackInformation() {
        com.devbrackets.android.playlistcore.b.d<FmStation> currentItem = playlistManager.j();
        if (currentItem != null) {
            // The three values read from the current entry go into onPlaylistItemChanged in the
            // order of its item, hasNext and hasPrevious parameters.
            onPlaylistItemChanged(currentItem.a(), currentItem.c(), currentItem.b());
        }

        com.devbrackets.android.playlistcore.b.c_2 state = playlistManager.h();
        // A STOPPED state is not forwarded, so the player bar keeps whatever it last showed.
        if (state != com.devbrackets.android.playlistcore.b.c_2.STOPPED) {
            onPlaybackStateChanged(state);
        }

        com.devbrackets.android.playlistcore.b.b_2 progress = playlistManager.i();
        if (progress != null) {
            onProgressUpdated(progress);
        }
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is closed does it ask whether to
        // leave the app.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {

            showExitDialog();
        }

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        RadioUtils.handleNavigationItem(activity,item,context);
        // Returning true tells NavigationView to show the tapped item as selected.
        return true;
    }

    public void setupRecentList(){
        try {

            // Queues the first recent station, paused, only when no manager exists yet or its d()
            // count is zero or less, and only if the list has at least one entry. This way a
            // session already in progress is not replaced.
            if ((playlistManager == null || playlistManager.d()<=0) && RadioUtils.recentlyPlayed.size() > 0) {
                Log.e(TAG,"SET UP FIRST FM RECENT");
                playStation(false, 0, "recent");
            }

            recentAdapter = new HorizontalFmAdapter(context, RadioUtils.recentlyPlayed,"recent");
            recentList.setAdapter(recentAdapter);
            // The empty view is set once here and then again only from the observer's onChanged.
            recentEmptyView.setVisibility(recentAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            // Only onChanged is overridden, so only notifyDataSetChanged updates the empty view;
            // the item-range notify calls leave it as it was.
            recentAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver(){
                @Override
                public void onChanged() {
                    super.onChanged();
                    updateEmptyView();

                }

                void updateEmptyView() {
                    recentEmptyView.setVisibility(recentAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setupPopularList(){
        try {

            // Same priming rule as the recent row. When the recent row has already queued a
            // station, this only runs if the manager's d() value is still zero or less.
            if ((playlistManager == null || playlistManager.d()<=0) && RadioUtils.popularStations.size() > 0) {

                Log.e(TAG,"SET UP FIRST FM");
                playStation(false, 0, "popular");
            }


            popularAdapter = new HorizontalFmAdapter(context, RadioUtils.popularStations,"popular");
            popularList.setAdapter(popularAdapter);
            popularEmptyView.setVisibility(popularAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            popularAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver(){
                @Override
                public void onChanged() {
                    super.onChanged();
                    updateEmptyView();

                }

                void updateEmptyView() {
                    popularEmptyView.setVisibility(popularAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setupNewList(){
        try {
            newAdapter = new HorizontalFmAdapter(context, RadioUtils.newStations,"new");
            newList.setAdapter(newAdapter);
            // Shows the "nothing here" layout when RadioUtils.newStations is empty, and hides it
            // otherwise.
            newEmptyView.setVisibility(newAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            newAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver(){
                @Override
                public void onChanged() {
                    super.onChanged();
                    updateEmptyView();

                }

                void updateEmptyView() {
                    newEmptyView.setVisibility(newAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }
        });
    }
        catch (Exception e){
        e.printStackTrace();
    }

    }

    @Override
    protected void onPause() {
        super.onPause();

        // The casts select which overload of b receives this activity: first as a playlist
        // listener, then as a progress listener. They pair with the two a(...) calls in onResume.
        playlistManager.b((com.devbrackets.android.playlistcore.listener.PlaylistListener) this);
        playlistManager.b((com.devbrackets.android.playlistcore.listener.ProgressListener) this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d("MediaService", "Destroying MediaService.");

        // Stop notification.
        NotificationManager notificationManager = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notification posted under id 100 when the activity is destroyed.
        notificationManager.cancel(100);

        // Releases the billing helper created in onCreate. Any later onActivityResult would still
        // forward to this disposed instance, because the static field is not cleared.
        RadioUtils.adManager.dispose();

        playlistManager.p();

        playlistManager.b((com.devbrackets.android.playlistcore.listener.PlaylistListener) this);
        playlistManager.b((com.devbrackets.android.playlistcore.listener.ProgressListener) this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RadioUtils.registerActivity(activity);
        // Reassigned on every resume, so the field is non-null from here on, even if playStation
        // was never called.
        playlistManager = ((App)getApplicationContext()).getPlaylistManager();
        playlistManager.a((com.devbrackets.android.playlistcore.listener.PlaylistListener) this);
        playlistManager.a((com.devbrackets.android.playlistcore.listener.ProgressListener) this);
        // Runs after the listeners are attached, so the player bar is filled at once instead of
        // waiting for the next state change.
        updateCurrentPlaybackInformation();
        // Recent entries may have been added while another screen was in front, for example from
        // the list activity, so the row is redrawn on return.
        if(recentAdapter != null) {
            recentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onPlaylistItemChanged(FmStation item, boolean hasNext, boolean hasPrevious) {

        if (item != null) {
            // A null item leaves the previous image and name in place.
            imageLoader.load(item.getImageUrl()).into(playerImage);
            playerName.setText(item.getTitle());
        }
        return true;
    }

    @Override
    public boolean onPlaybackStateChanged(com.devbrackets.android.playlistcore.b.c_2 state) {
        switch (state) {
            // The preparing, seeking and retrieving states all show the same "Loading" text and
            // the spinner in place of the play button.
            case PREPARING:
            case SEEKING:
            case RETRIEVING:
                playbackStateText.setText("Loading");
                showLoading();
                break;
            case PLAYING:
                playbackStateText.setText("Playing");
                updatePlayButton(true);
                if(playlistManager != null && playlistManager.c() != null){
                    // Reported on every change to PLAYING, so pausing and resuming the same
                    // station reports a listen again. This only happens when the manager has a
                    // current station.
                    RadioUtils.reportListen(playlistManager.c().fmId);
                }

                break;
            case PAUSED:
                playbackStateText.setText("Paused");
                updatePlayButton(false);
                break;
            case ERROR:
                Log.e(TAG,"PLAYBACK ERROR");
                playbackStateText.setText("Error");
                updatePlayButton(false);

                if(playlistManager != null && playlistManager.c() != null){
                    // Playback errors are reported per station id, and the button goes back to the
                    // play icon so the user can retry.
                    RadioUtils.reportError(playlistManager.c().fmId);
                }

                // State values not listed here fall through without changing the player bar.
                break;
        }
        return true;
    }

    @Override
    public boolean onProgressUpdated(com.devbrackets.android.playlistcore.b.b_2 progress) {
        // Progress is ignored, because live streams have no useful position to show; returning
        // true keeps the callback contract.
        return true;
    }


    public void showExitDialog(){
        try {
            new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle("Really Exit?")
                    .setMessage("Are you sure you want to exit?")
                    .setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {

                            // Ends the whole process, stopping playback together with the
                            // activity.
                            System.exit(0);
                        }
                    })
                    .setNegativeButton("Review",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the store page for RadioUtils.packageId through the market:
                            // scheme. This needs an app on the device that handles that scheme.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + RadioUtils.packageId)));
                        }
                    })
                    .setNeutralButton("Background", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends the task to the background without finishing this activity.
                            moveTaskToBack(true);
                        }
                    })


                    .show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu without the ad item is used when ads are bought off or skipped for today.
        // Because the menu is built only once, it changes later only if it is rebuilt.
        if (RadioUtils.adsRemoved || RadioUtils.noAdToday) {
            getMenuInflater().inflate(R.menu.main_no_ad, menu);
        } else {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        RadioUtils.handleMenuItem(activity,item,context,playlistManager);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (RadioUtils.adManager != null) {
            // Results are handed only to the billing helper; with a null helper they are dropped.
            RadioUtils.adManager.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opening a push only records it and sets the flag; the popup itself is shown later, from
     * onAttachedToWindow, once the activity has a window.
     */
    class NotificationOpenHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            try {
                notification = result.notification;
                Log.e("british", "NotificationOpenHandler");
                hasNotification = true;

            }
            catch (Exception e){
                e.printStackTrace();
            }

        }
    }


    public void showNotificationPopup(){

        try {

            Log.e("british", "NotificationOpenHandler");

            // With no stored notification this throws a NullPointerException, which the catch
            // below prints, and no popup appears.
            String title = notification.payload.title;
            String message = notification.payload.body;

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.notification_popup, null);

            TextView notificationTitle = (TextView) popupView.findViewById(R.id.title);
            notificationTitle.setText(title);
            TextView notificationMessage = (TextView) popupView.findViewById(R.id.message);
            notificationMessage.setText(message);

            if (notification.payload.additionalData != null) {

                JSONObject customKV = notification.payload.additionalData;
                // optString returns the null fallback for a missing key, so the link button is
                // shown only when the push data has both "url" and "button".
                final String url = customKV.optString("url", null);
                String btnTxt = customKV.optString("button", null);
                if (url != null && btnTxt != null) {
                    LinearLayout layout = (LinearLayout) popupView.findViewById(R.id.button_layout);
                    layout.setVisibility(View.VISIBLE);
                    TextView textView = (TextView) popupView.findViewById(R.id.openPopupBtn);
                    textView.setText(btnTxt);
                    ((TextView) popupView.findViewById(R.id.openPopupBtn)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the url with ACTION_VIEW and then closes the popup.
                            // popupWindow is read when the button is clicked, after it has been
                            // assigned below.
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            popupWindow.dismiss();
                        }
                    });

                }
            }

            closePopupButton = (Button) popupView.findViewById(R.id.closePopupBtn);
            // Creating the PopupWindow
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.showAtLocation(mainContent, Gravity.CENTER, 0, 0);

            closePopupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    popupWindow.dismiss();
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG, "onAttachedToWindow");
        // Attaching to the window is the earliest point where the popup can use mainContent as its
        // anchor, so a push that was opened before the window existed is shown here.
        if(hasNotification){
            showNotificationPopup();
        }
    }


}
