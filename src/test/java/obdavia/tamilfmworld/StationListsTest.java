/*
 * Checks what the station lists show and in what order: the main screen's popular, new and recent
 * rows, the splash's offline retries, the drawer's list screens, search, and the genre, language
 * and city groups. Each test starts a fresh Device and navigates with its taps. A screen's title
 * is read from page_title, and its rows through texts, which waits for the list's adapter and lays
 * out every row. Station names are compared with the order the server's data gives, such as
 * BY_LISTENS. Tests that change RadioUtils.language, RadioUtils.country or the JVM's hosts file
 * put them back in finally blocks.
 */
package obdavia.tamilfmworld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import obdavia.ethiopiafmworld.R;

/** The station lists: the main screen's rows, the splash's internet check, the list screens and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class StationListsTest {
    /** Ethiopia's stations by listen count, most first. */
    private static final List<String> BY_LISTENS = List.of("Highland FM", "Stadium Sports FM", "Entoto Hills Radio",
            "Blue Nile Radio", "Rift Valley Voice", "Lake Hawassa Waves", "Morning Chants Radio",
            "Coffee Ceremony Radio", "Tana Lakeside FM", "Sunrise Gospel Radio");

    private Device device;

    @Before
    public void startServer() throws IOException {
        device = new Device();
    }

    @After
    public void stopServer() {
        device.stop();
    }

    @Test
    public void launchShowsPopularAndNewStations() {
        MainActivity main = device.launch();
        // Popular rows follow listen count, and the new row has its own order. Both empty views
        // stay hidden while rows exist.
        assertEquals(BY_LISTENS, names(main.findViewById(R.id.popular_list)));
        assertEquals(List.of("Sunrise Gospel Radio", "Tana Lakeside FM", "Morning Chants Radio", "Coffee Ceremony Radio",
                "Stadium Sports FM", "Lake Hawassa Waves", "Rift Valley Voice", "Entoto Hills Radio", "Highland FM",
                "Blue Nile Radio"), names(main.findViewById(R.id.newlyadded_list)));
        assertEquals(View.GONE, main.findViewById(R.id.popularEmptyView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.newEmptyView).getVisibility());
    }

    @Test
    public void offlineSplashCountsFailedRetriesAndLoadsOnceOnline() throws Exception {
        Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file"));
        byte[] online = Files.readAllBytes(hosts);
        try {
            Files.write(hosts, "127.0.0.1 localhost\n".getBytes());
            SplashActivity splash = Device.open(new Intent(app(), SplashActivity.class));
            View offline = splash.findViewById(R.id.nointernet);
            Device.waitFor(() -> offline.getVisibility() == View.VISIBLE);
            // Offline, the splash shows its no-internet view and hides the splash view.
            assertEquals(View.GONE, splash.findViewById(R.id.splash).getVisibility());
            Button retry = splash.findViewById(R.id.retry);
            TextView text = splash.findViewById(R.id.retry_text);
            String[] messages = {"Retry failed :(", "Retry failed :(", "Please check your internet settings !!"};
            // Each failed retry adds its number to the button. After retries 1 and 2 the text says
            // Retry failed :(, and after retry 3 it asks to check the internet settings,
            // messages[2].
            for (int failed = 1; failed <= 3; failed++) {
                retry.performClick();
                Device.waitFor(() -> offline.getVisibility() == View.VISIBLE);
                assertEquals("RETRY AGAIN (" + failed + ")", retry.getText().toString());
                assertEquals("No internet connection. " + messages[failed - 1], text.getText().toString());
            }
            // With name lookup restored, one more retry goes on to the main screen with the full
            // popular list.
            Files.write(hosts, online);
            retry.performClick();
            MainActivity main = Device.openNext();
            assertEquals(BY_LISTENS, names(main.findViewById(R.id.popular_list)));
        } finally {
            // The hosts file is restored even when an assertion fails, since other tests need the
            // normal file.
            Files.write(hosts, online);
        }
    }

    @Test
    public void drawerMostPopularAndMostLikedListStationsInTheirOrder() {
        Activity popular = Device.fromDrawer(device.launch(), R.id.most_popular);
        assertEquals("Most Popular", title(popular));
        assertEquals(BY_LISTENS, names(popular));
        // Most Liked lists the same ten stations in a different order from Most Popular.
        Activity liked = Device.fromDrawer(popular, R.id.most_liked);
        assertEquals("Most Liked", title(liked));
        assertEquals(List.of("Entoto Hills Radio", "Morning Chants Radio", "Coffee Ceremony Radio", "Rift Valley Voice",
                "Sunrise Gospel Radio", "Blue Nile Radio", "Stadium Sports FM", "Tana Lakeside FM", "Highland FM",
                "Lake Hawassa Waves"), names(liked));
    }

    @Test
    public void allStationsOfTheAppsLanguageAreListedByName() {
        // The current language is saved so it can be put back, because this test changes the
        // shared field.
        String language = RadioUtils.language;
        try {
            Device.open(new Intent(app(), SplashActivity.class));
            // Set after the splash opens and before the main screen is built, so main builds its
            // drawer for Amharic: All Stations shows, while Languages and Cities are hidden.
            RadioUtils.language = "Amharic";
            MainActivity main = Device.openNext();
            Menu menu = menu(main);
            assertTrue(menu.findItem(R.id.all_stations).isVisible());
            assertFalse(menu.findItem(R.id.languages).isVisible());
            assertFalse(menu.findItem(R.id.locations).isVisible());
            Activity all = Device.fromDrawer(main, R.id.all_stations);
            assertEquals("All Stations", title(all));
            // All Stations lists the six Amharic stations alphabetically, matching the count of 6
            // that Amharic has on the Languages screen.
            assertEquals(List.of("Blue Nile Radio", "Entoto Hills Radio", "Highland FM", "Morning Chants Radio",
                    "Stadium Sports FM", "Tana Lakeside FM"), names(all));
        } finally {
            RadioUtils.language = language;
        }
    }

    @Test
    public void toolbarSearchListsMatchingStations() {
        MainActivity main = device.launch();
        EditText text = main.findViewById(R.id.search_text);
        View button = main.findViewById(R.id.search_button);
        // A query of only spaces starts no screen, whether sent by the button or by the keyboard's
        // search action.
        text.setText("   ");
        button.performClick();
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(Device.nextStarted());

        // Surrounding spaces are dropped, as the title Search - radio shows, and matching ignores
        // case. Matches keep listen-count order, for example Entoto Hills Radio (third by listens)
        // before Blue Nile Radio (fourth).
        text.setText(" radio ");
        button.performClick();
        Activity found = Device.openNext();
        assertEquals("Search - radio", title(found));
        assertEquals(List.of("Entoto Hills Radio", "Blue Nile Radio", "Morning Chants Radio", "Coffee Ceremony Radio",
                "Sunrise Gospel Radio"), names(found));

        text.setText("fm");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        found = Device.openNext();
        assertEquals("Search - fm", title(found));
        assertEquals(List.of("Highland FM", "Stadium Sports FM", "Tana Lakeside FM"), names(found));

        // A query with no matches still opens a result screen, with no rows.
        text.setText("Sports & News");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(List.of(), names(Device.openNext()));
    }

    @Test
    public void genresShowTheirCountsAndOpenTheirStations() {
        Activity genres = Device.fromDrawer(device.launch(), R.id.genres);
        assertEquals("Genres", title(genres));
        // Groups are sorted by name with their station counts. Row 1 is News, whose screen title
        // is upper-case and lists its 3 stations in listen-count order.
        assertEquals(List.of("Music 4 Stations", "News 3 Stations", "Religious 2 Stations", "Sports 1 Stations"), groups(genres));
        Activity news = tapRow(genres, 1);
        assertEquals("NEWS", title(news));
        assertEquals(List.of("Entoto Hills Radio", "Rift Valley Voice", "Tana Lakeside FM"), names(news));
    }

    @Test
    public void languagesShowTheirCountsAndOpenTheirStations() {
        Activity languages = Device.fromDrawer(device.launch(), R.id.languages);
        assertEquals("Languages", title(languages));
        // Row 2 is Oromo, whose two stations appear in listen-count order.
        assertEquals(List.of("Amharic 6 Stations", "English 2 Stations", "Oromo 2 Stations"), groups(languages));
        Activity oromo = tapRow(languages, 2);
        assertEquals("OROMO", title(oromo));
        assertEquals(List.of("Rift Valley Voice", "Coffee Ceremony Radio"), names(oromo));
    }

    @Test
    public void citiesShowTheirCountsAndOpenTheirStations() {
        Activity cities = Device.fromDrawer(device.launch(), R.id.locations);
        assertEquals("Cities", title(cities));
        // Cities are alphabetical, so Addis Ababa is row 1. Its four stations follow listen count,
        // Highland FM first.
        assertEquals(List.of("Adama 2 Stations", "Addis Ababa 4 Stations", "Bahir Dar 2 Stations", "Hawassa 2 Stations"),
                groups(cities));
        Activity addis = tapRow(cities, 1);
        assertEquals("ADDIS ABABA", title(addis));
        assertEquals(List.of("Highland FM", "Stadium Sports FM", "Entoto Hills Radio", "Morning Chants Radio"), names(addis));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndHandTheRestToTheSystem() {
        MainActivity main = device.launch();
        Menu menu = menu(main);
        // With the default language, All Stations is hidden and Languages and Cities show, the
        // reverse of the Amharic case.
        assertFalse(menu.findItem(R.id.all_stations).isVisible());
        assertTrue(menu.findItem(R.id.languages).isVisible());
        assertTrue(menu.findItem(R.id.locations).isVisible());
        // Each entry holds a drawer item, the activity its intent must name, and the page title
        // expected once that activity opens, or null where no title is checked.
        Object[][] items = {
                {R.id.home, MainActivity.class, null},
                {R.id.recently_played, FmListActivity.class, "Recently Played"},
                {R.id.favourites, FmListActivity.class, "Favourites"},
                {R.id.now_playing, AudioPlayerActivity.class, null},
                {R.id.most_popular, FmListActivity.class, "Most Popular"},
                {R.id.most_liked, FmListActivity.class, "Most Liked"},
                {R.id.genres, GenresListActivity.class, "Genres"},
                {R.id.languages, LanguageListActivity.class, "Languages"},
                {R.id.locations, CityListActivity.class, "Cities"},
        };
        for (Object[] item : items) {
            Intent next = select(main, (int) item[0]);
            assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
            if (item[2] != null) assertEquals(item[2], title(Device.open(next)));
        }
        // The contact and rate items hand off to other apps: a send intent carrying the contact
        // address, and a view intent for the market page.
        Intent mail = select(main, R.id.contact_us);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"contact@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Intent rate = select(main, R.id.rate_us);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=obdavia.ethiopiafmworld", rate.getDataString());
    }

    @Test
    public void backClosesAnOpenDrawerBeforeLeaving() {
        MainActivity main = device.launch();
        // Back first closes the open drawer without any dialog, and only the next back asks Really
        // Exit? on the main screen.
        backClosesDrawer(main);
        assertNull(ShadowDialog.getLatestDialog());
        main.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals("Really Exit?", ((TextView) exit.findViewById(R.id.alertTitle)).getText().toString());

        // On a list screen, back after the drawer has closed finishes the screen instead of
        // asking.
        Activity list = Device.fromDrawer(main, R.id.most_popular);
        backClosesDrawer(list);
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void moreLinksOpenMostPopularAndRecentlyPlayed() {
        MainActivity main = device.launch();
        // The more link by the popular row opens Most Popular. The one by recents opens Recently
        // Played, which holds only Highland FM, the station queued at launch.
        main.findViewById(R.id.popular_more).performClick();
        assertEquals("Most Popular", title(Device.openNext()));
        main.findViewById(R.id.recent_more).performClick();
        Activity recent = Device.openNext();
        assertEquals("Recently Played", title(recent));
        assertEquals(List.of("Highland FM"), names(recent));
    }

    @Test
    public void rowsWithoutStationsShowTheirEmptyViews() {
        // The country is saved for restoring. The callback below swaps in a country for which the
        // server lists no stations.
        String country = RadioUtils.country;
        // After the splash's onCreate has set the country, before its internet check answers.
        Application.ActivityLifecycleCallbacks nowhere = new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityPostCreated(Activity activity, Bundle state) {
                if (activity instanceof SplashActivity) RadioUtils.country = "Atlantis";
            }
            @Override public void onActivityCreated(Activity activity, Bundle state) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        };
        // While registered, the callback fires for every activity created but acts only on the
        // splash. It is unregistered in finally.
        app().registerActivityLifecycleCallbacks(nowhere);
        try {
            assertEmptyRows(device.launch());
            // A server that answers each list request with an error leaves the rows empty too.
            RadioUtils.baseUrl += "missing/";
            assertEmptyRows(device.launch());
        } finally {
            app().unregisterActivityLifecycleCallbacks(nowhere);
            // baseUrl needs no restoring here, because each new Device sets it again.
            RadioUtils.country = country;
        }
    }

    private static void assertEmptyRows(MainActivity main) {
        // The popular adapter exists but holds no items, and all three rows show their empty
        // views.
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.popular_list)).getAdapter().getItemCount());
        for (int id : new int[] {R.id.popularEmptyView, R.id.newEmptyView, R.id.recentEmptyView}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Menu menu(Activity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    /** Taps a drawer item and returns the intent it started. */
    private static Intent select(Activity activity, int item) {
        // Performs the item as a tap would, but the started activity is not built; only its intent
        // is returned for inspection.
        menu(activity).performIdentifierAction(item, 0);
        return Device.nextStarted();
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.page_title)).getText().toString();
    }

    private static void backClosesDrawer(Activity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opens the drawer without animation so it is open at once. Back must then close it and
        // leave the activity running.
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        // The frames of the drawer's closing animation (Robolectric draws none itself).
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Lets the drawer carry on settling after the looper time has passed, so that it reaches
        // the closed state.
        drawer.computeScroll();
        ShadowLooper.idleMainLooper();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    /** The list of a list screen, once its stations or groups have come. */
    private static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Callers get the list only once the adapter is set, because every row read goes through
        // it.
        Device.waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static Activity tapRow(Activity activity, int position) {
        // Taps a whole row and returns the activity that the tap started.
        Device.row(list(activity), position).performClick();
        return Device.openNext();
    }

    private static List<String> names(Activity activity) {
        return names(list(activity));
    }

    private static List<String> names(RecyclerView list) {
        return texts(list, R.id.fm_name);
    }

    /** Group rows as "name count Stations". */
    private static List<String> groups(Activity activity) {
        return texts(list(activity), R.id.fm_genre, R.id.fm_columncount);
    }

    private static List<String> texts(RecyclerView list, int... ids) {
        List<String> rows = new ArrayList<>();
        // Reads each row through Device.row, which waits for the row and lays the list out large.
        // The texts of the given views are joined by single spaces, so a genre row reads Music 4
        // Stations.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = Device.row(list, i);
            StringBuilder text = new StringBuilder();
            for (int id : ids) text.append(text.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
            rows.add(text.toString());
        }
        return rows;
    }
}
