/*
 * Drives playback through the app's screens: each test gets a fresh Device, so the station server
 * runs and streams play, then launches to the main screen and taps rows, the play button and menu
 * items. Results are read from the player bar's two text views, the station name and the state
 * text, and from RadioUtils.recentlyPlayed. Counters the app reports are read back from the server
 * with Device.station. Starting a stream and reporting to the server happen in the background, so
 * those checks go through Device.waitFor, while pause, resume and the sleep timer are checked at
 * once.
 */
package obdavia.tamilfmworld;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.devbrackets.android.playlistcore.b.c_2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import obdavia.ethiopiafmworld.R;
import obdavia.tamilfmworld.model.FmStation;

/** Playback: the queued station at launch, the player bar, the now-playing screen, recents and the sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private Device device;

    @Before
    public void start() throws Exception {
        device = new Device();
    }

    @After
    public void stop() {
        device.stop();
        // The sleep-timer tests change these shared fields. Resetting them to 300,000 ms (five
        // minutes) and the first option gives the next test the same starting choice in the
        // dialog.
        RadioUtils.sleepTimerMillis = 5 * 60 * 1000;
        RadioUtils.sleepTimerIndex = 0;
    }

    @Test
    public void launchQueuesTheFirstRecentElseTheFirstPopularStationPaused() {
        MainActivity main = device.launch();
        // With no recents yet, the first popular station is queued. Once Stadium Sports FM
        // (popular row 1) has played, a fresh launch queues it instead as the first recent, still
        // paused.
        assertBar(main, "Highland FM", "Paused");

        tapPopular(main, 1);
        Device.waitFor(() -> state(main).equals("Playing"));
        MainActivity again = device.launch();
        assertBar(again, "Stadium Sports FM", "Paused");
    }

    @Test
    public void tappingAPopularStationPlaysItPutsItFirstInRecentsAndReportsTheListen() throws Exception {
        MainActivity main = device.launch();
        tapPopular(main, 1);
        Device.waitFor(() -> state(main).equals("Playing"));
        assertBar(main, "Stadium Sports FM", "Playing");
        assertEquals("Stadium Sports FM", text(Device.row(main.recentList, 0), R.id.fm_name));
        // The listen is reported in the background. The test waits for any change from 7300 and
        // then asserts 7301, which checks that the tap counted as one listen.
        Device.waitFor(() -> Device.station("6").optLong("fm_listen_count") != 7300);
        assertEquals(7301, Device.station("6").optLong("fm_listen_count"));
    }

    @Test
    public void playButtonTogglesPausedAndPlaying() {
        MainActivity main = device.launch();
        main.findViewById(R.id.playbutton).performClick();
        // Only the first start waits, since the stream opens in the background. Pausing and
        // resuming the opened stream take effect at once.
        Device.waitFor(() -> state(main).equals("Playing"));
        main.findViewById(R.id.playbutton).performClick();
        assertEquals("Paused", state(main));
        main.findViewById(R.id.playbutton).performClick();
        assertEquals("Playing", state(main));
    }

    @Test
    public void aStreamTheDeviceCannotPlayShowsErrorAndIsReported() throws Exception {
        MainActivity main = device.launch();
        // ShadowMediaPlayer throws this exception when a player is given the stream URL of popular
        // row 1, so the tap ends in Error. The server then records one error for station 6, the
        // same station the listen test counts.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RadioUtils.popularStations.get(1).fmUrl),
                new IOException("stream unreachable"));
        tapPopular(main, 1);
        Device.waitFor(() -> state(main).equals("Error"));
        Device.waitFor(() -> Device.station("6").optLong("fm_error_count") == 1);
    }

    @Test
    public void tappingAStationInAListPlaysItAndRecordsAllItsFieldsInRecents() throws Exception {
        MainActivity main = device.launch();
        FmListActivity list = Device.fromDrawer(main, R.id.most_popular);
        // Row 4 of Most Popular is Rift Valley Voice, station 4, and tapping the row's text part
        // plays it. Its recent entry must carry every server field, which is checked here and then
        // again as shown on the Recently Played screen.
        Device.row(list.recyclerView, 4).findViewById(R.id.fm_text_part).performClick();
        Device.waitFor(() -> state(list).equals("Playing"));
        assertBar(list, "Rift Valley Voice", "Playing");
        assertRecentIs("4");

        FmListActivity recents = Device.fromDrawer(list, R.id.recently_played);
        View recent = Device.row(recents.recyclerView, 0);
        assertEquals("Rift Valley Voice", text(recent, R.id.fm_name));
        assertEquals("Adama", text(recent, R.id.fm_city));
        assertEquals("News", text(recent, R.id.fm_genre));
    }

    @Test
    public void replayingFromRecentlyPlayedAndFavouritesRecordsAllTheStationsFields() throws Exception {
        MainActivity main = device.launch();
        FmListActivity popular = Device.fromDrawer(main, R.id.most_popular);
        // Favourites Rift Valley Voice (row 4) and plays Entoto Hills Radio (row 2). Recently
        // Played then lists Entoto Hills Radio first and Highland FM, queued at launch, second.
        Device.row(popular.recyclerView, 4).findViewById(R.id.favouritebutton_layout).performClick();
        Device.row(popular.recyclerView, 2).findViewById(R.id.fm_text_part).performClick();

        FmListActivity recent = Device.fromDrawer(popular, R.id.recently_played);
        // Replaying row 1 moves Highland FM, station 2, to the front of the recents.
        Device.row(recent.recyclerView, 1).findViewById(R.id.fm_text_part).performClick();
        Device.waitFor(() -> state(recent).equals("Playing"));
        assertEquals("Highland FM", text(recent, R.id.fm_name_player));
        // The recents screen is opened again before each check, while assertRecentIs itself reads
        // RadioUtils.recentlyPlayed.
        Device.fromDrawer(recent, R.id.recently_played);
        assertRecentIs("2");

        FmListActivity favourites = Device.fromDrawer(recent, R.id.favourites);
        // Row 0 of Favourites is the only favourite, Rift Valley Voice. The wait is on the bar's
        // name because the state already reads Playing from Highland FM.
        Device.row(favourites.recyclerView, 0).findViewById(R.id.fm_text_part).performClick();
        Device.waitFor(() -> text(favourites, R.id.fm_name_player).equals("Rift Valley Voice"));
        Device.fromDrawer(favourites, R.id.recently_played);
        assertRecentIs("4");
    }

    @Test
    public void nowPlayingScreenShowsTheStationAndItsButtonToggles() {
        MainActivity main = device.launch();
        // The small player bar opens the now-playing screen. Starting play there must also change
        // the main screen's bar, and the drawer's Now Playing item opens a screen showing the same
        // station and state.
        main.findViewById(R.id.smallPlayer).performClick();
        AudioPlayerActivity player = Device.openNext();
        assertBar(player, "Highland FM", "Paused");
        player.findViewById(R.id.playbutton).performClick();
        Device.waitFor(() -> state(player).equals("Playing"));
        assertEquals("Playing", state(main));

        AudioPlayerActivity fromDrawer = Device.fromDrawer(main, R.id.now_playing);
        assertBar(fromDrawer, "Highland FM", "Playing");
        fromDrawer.findViewById(R.id.playbutton).performClick();
        assertEquals("Paused", state(fromDrawer));
        assertEquals("Paused", state(main));
    }

    @Test
    public void sleepTimerStopsPlaybackOnceFiveMinutesHavePassed() {
        MainActivity main = device.launch();
        AudioPlayerActivity player = playAndOpenNowPlaying(main);
        // Option 0 is 5 Minutes and the negative button sets the timer. After 299 simulated
        // seconds the stream still plays, and the 300th second stops it.
        sleepTimer(main, 0, DialogInterface.BUTTON_NEGATIVE);
        ShadowLooper.idleMainLooper(299, TimeUnit.SECONDS);
        assertEquals("Playing", state(player));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("Stopped", state(player));
    }

    @Test
    public void aNewSleepTimerReplacesTheEarlierOneAndStopStopsAtOnceDroppingTheTimer() {
        MainActivity main = device.launch();
        AudioPlayerActivity player = playAndOpenNowPlaying(main);
        sleepTimer(main, 0, DialogInterface.BUTTON_NEGATIVE);
        // A 5-minute timer is set, then after 3 minutes a 10-minute one. At 12 minutes the first
        // deadline has passed with play going on, so it was replaced. The stop comes at 13
        // minutes, ten after the second timer was set.
        ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
        sleepTimer(main, 1, DialogInterface.BUTTON_NEGATIVE);
        ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
        assertEquals("Playing", state(player));
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals("Stopped", state(player));

        player.findViewById(R.id.playbutton).performClick();
        Device.waitFor(() -> state(player).equals("Playing"));
        sleepTimer(main, 0, DialogInterface.BUTTON_NEGATIVE);
        // The positive button stops playback at once. The later 10 minutes of uninterrupted play
        // show that it also dropped the 5-minute timer just set.
        sleepTimer(main, 1, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Stopped", state(player));
        player.findViewById(R.id.playbutton).performClick();
        Device.waitFor(() -> state(player).equals("Playing"));
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);
        assertEquals("Playing", state(player));

        // Stop put the dialog back on 5 minutes, and Set without a choice uses them.
        sleepTimer(main, -1, DialogInterface.BUTTON_NEGATIVE);
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertEquals("Stopped", state(player));
    }

    @Test
    public void anErrorWithNoCurrentStationShowsOnTheGenreAndCityScreens() {
        MainActivity main = device.launch();
        GenresListActivity genres = Device.fromDrawer(main, R.id.genres);
        CityListActivity cities = Device.fromDrawer(main, R.id.locations);
        ((App) main.getApplication()).getPlaylistManager().a(new ArrayList<>(), 0);
        // The error state is handed to each screen's listener directly, and each screen's bar must
        // then read Error.
        genres.onPlaybackStateChanged(c_2.ERROR);
        cities.onPlaybackStateChanged(c_2.ERROR);
        assertEquals("Error", state(genres));
        assertEquals("Error", state(cities));
    }

    private static AudioPlayerActivity playAndOpenNowPlaying(MainActivity main) {
        // Starts the queued station from the main bar and waits until it plays, then opens the
        // now-playing screen from the small player.
        main.findViewById(R.id.playbutton).performClick();
        Device.waitFor(() -> state(main).equals("Playing"));
        main.findViewById(R.id.smallPlayer).performClick();
        return Device.openNext();
    }

    /** Options menu "Sleep Timer": chooses the option at index (none for -1) and presses the button. */
    private static void sleepTimer(MainActivity main, int option, int button) {
        // The list item's label is checked before it is chosen, so an index that no longer means 5
        // or 10 minutes fails here. The final idle runs the main-thread work left pending after
        // the button.
        shadowOf(main).clickMenuItem(R.id.action_sleep);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (option >= 0) {
            assertEquals(option == 0 ? "5 Minutes" : "10 Minutes", dialog.getListView().getAdapter().getItem(option).toString());
            dialog.getListView().performItemClick(null, option, option);
        }
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void tapPopular(MainActivity main, int position) {
        // Taps the whole row, whereas the list-screen tests tap the row's text part.
        Device.row(main.popularList, position).performClick();
    }

    private static void assertBar(Activity activity, String name, String state) {
        assertEquals(name, text(activity, R.id.fm_name_player));
        assertEquals(state, state(activity));
    }

    private static String state(Activity activity) {
        // In these tests the state text is one of Paused, Playing, Error or Stopped.
        return text(activity, R.id.playbackstate_player);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The first recent entry carries every field of the station the server lists under fmId. */
    private static void assertRecentIs(String fmId) throws Exception {
        // Takes the server's current record for the station and compares it field by field with
        // the first recent entry, the newest one.
        JSONObject expected = Device.station(fmId);
        FmStation recent = RadioUtils.recentlyPlayed.get(0);
        assertEquals(fmId, recent.fmId);
        assertEquals(expected.getString("fm_name"), recent.fmName);
        assertEquals(expected.getString("fm_url"), recent.fmUrl);
        assertEquals(expected.getString("fm_genre"), recent.fmGenre);
        assertEquals(expected.getString("fm_city_name"), recent.fmCity);
        assertEquals(expected.getString("fm_country_name"), recent.fmCountry);
        assertEquals(expected.getString("fm_language_name"), recent.fmLanguage);
        assertEquals(expected.getString("fm_image"), recent.fmImage);
    }
}
