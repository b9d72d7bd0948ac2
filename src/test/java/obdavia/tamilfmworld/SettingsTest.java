/*
 * Checks favourites, recently played, the list background theme, sharing, the exit prompt and the
 * rate prompt. Most tests launch through a fresh Device and open list screens from the drawer with
 * list, which waits until the screen's adapter exists. Rows are then read through Device.row, and
 * a heart or a background is identified by the drawable resource it was created from. The storage
 * tests call RadioUtils directly without launching. After each test the server stops and the
 * in-memory favourites and recents lists are emptied, so no test sees another's stations.
 */
package obdavia.tamilfmworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import obdavia.ethiopiafmworld.R;

/** Settings and lists: favourites, recently played, themes, share/exit and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Device device;

    @Before
    public void start() throws Exception {
        device = new Device();
    }

    @After
    public void stop() {
        device.stop();
        RadioUtils.favourites.clear();
        RadioUtils.recentlyPlayed.clear();
    }

    @Test
    public void heartAddsFavouriteAndTappingAgainRemovesIt() {
        MainActivity main = device.launch();
        FmListActivity popular = list(main, R.id.most_popular);
        String name = text(row(popular, 0), R.id.fm_name);
        // The id comes from the screen's station list, and the server's favourite count is taken
        // before the tap. The tap is reported in the background, and the wait below looks for
        // exactly one more.
        String id = popular.fmList.get(0).fmId;
        long favs = favCount(id);
        tapHeart(popular, 0);
        assertEquals("Added to Favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.heart_filled, heart(popular, 0));
        Device.waitFor(() -> favCount(id) == favs + 1);

        FmListActivity favourites = list(popular, R.id.favourites);
        assertEquals(Collections.singletonList(name), names(favourites));
        // Most Liked orders the stations differently, so the row is found by name. Its filled
        // heart shows the favourite carries across list screens, and removing it there also
        // empties Favourites.
        FmListActivity liked = list(favourites, R.id.most_liked);
        int row = names(liked).indexOf(name);
        assertEquals(R.drawable.heart_filled, heart(liked, row));
        tapHeart(liked, row);
        assertEquals("Removed from Favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.heart_empty, heart(liked, row));
        assertEquals(Collections.emptyList(), names(list(liked, R.id.favourites)));
    }

    @Test
    public void favouriteIsStoredOnce() {
        Context app = RuntimeEnvironment.getApplication();
        // No activity runs in this test, so the tables are created here before the first add.
        RadioUtils.createTables(null, app);
        // The first add returns true. The same station again returns false with a toast, and
        // reloading finds one favourite.
        assertTrue(RadioUtils.addFavourite(app, "3", "Entoto Hills Radio", "u", "News", "Addis Ababa", "Ethiopia", "Amharic", "i"));
        assertFalse(RadioUtils.addFavourite(app, "3", "Entoto Hills Radio", "u", "News", "Addis Ababa", "Ethiopia", "Amharic", "i"));
        assertEquals("Already added to Favourites", ShadowToast.getTextOfLatestToast());
        RadioUtils.loadFavourites(app);
        assertEquals(1, RadioUtils.favourites.size());
    }

    @Test
    public void recentlyPlayedListsNewestFirstWithoutRepeats() {
        MainActivity main = device.launch();
        FmListActivity popular = list(main, R.id.most_popular);
        String first = text(row(popular, 1), R.id.fm_name);
        String second = text(row(popular, 2), R.id.fm_name);
        // Plays rows 1, 2 and 1 again. The replay moves the first station back to the front
        // instead of adding a second entry, giving first, then second.
        for (int pos : new int[] {1, 2, 1}) row(popular, pos).findViewById(R.id.fm_text_part).performClick();
        List<String> recent = names(list(popular, R.id.recently_played));
        assertEquals(Arrays.asList(first, second), recent.subList(0, 2));
        assertEquals(1, Collections.frequency(recent, first));
    }

    @Test
    public void recentlyPlayedKeepsTheLatestTwenty() {
        Context app = RuntimeEnvironment.getApplication();
        RadioUtils.createTables(null, app);
        // Adds stations 1 to 21 in order. The store keeps 20, newest first, so 21 heads the list,
        // 2 ends it at index 19 and 1 is gone.
        for (int i = 1; i <= 21; i++) {
            RadioUtils.addRecentlyPlayed(app, "" + i, "Station " + i, "u", "g", "c", "k", "l", "i", false);
        }
        RadioUtils.loadRecentlyPlayed(app);
        assertEquals(20, RadioUtils.recentlyPlayed.size());
        assertEquals("21", RadioUtils.recentlyPlayed.get(0).fmId);
        assertEquals("2", RadioUtils.recentlyPlayed.get(19).fmId);
    }

    @Test
    public void themeSwatchesSetAndKeepTheListBackground() {
        FmListActivity list = list(device.launch(), R.id.favourites);
        int[] swatches = {R.id.bg_1, R.id.bg_2, R.id.bg_3, R.id.bg_4, R.id.bg_5, R.id.bg_6, R.id.bg_7, R.id.bg_8, R.id.bg_9};
        int[] backgrounds = {R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5,
                R.drawable.bg_6, R.drawable.bg_7, R.drawable.bg_8, R.drawable.bg_9};
        // For each of the nine swatches, the tap closes the dialog and changes the background at
        // once, and a newly opened Favourites screen shows it too. That new screen is used for the
        // next round.
        for (int i = 0; i < 9; i++) {
            shadowOf(list).clickMenuItem(R.id.action_theme);
            Dialog swatchDialog = ShadowDialog.getLatestDialog();
            swatchDialog.findViewById(swatches[i]).performClick();
            assertFalse(swatchDialog.isShowing());
            assertEquals(backgrounds[i], background(list, R.id.main_layout));
            list = list(list, R.id.favourites);
            assertEquals(backgrounds[i], background(list, R.id.main_layout));
        }
    }

    @Test
    public void themeChosenOnMainShowsOnSplashMainAndDrawerAtNextLaunch() {
        MainActivity main = device.launch();
        shadowOf(main).clickMenuItem(R.id.action_theme);
        ShadowDialog.getLatestDialog().findViewById(R.id.bg_7).performClick();
        // A new splash, and the main screen it leads to, show bg_7 on the splash view, the main
        // layout and the drawer's navigation view.
        SplashActivity splash = Device.open(new Intent(main, SplashActivity.class));
        assertEquals(R.drawable.bg_7, background(splash, R.id.splash));
        MainActivity again = Device.openNext();
        assertEquals(R.drawable.bg_7, background(again, R.id.main_layout));
        assertEquals(R.drawable.bg_7, background(again, R.id.nav_view));
    }

    @Test
    public void shareSendsTheStoreLink() {
        MainActivity main = device.launch();
        shadowOf(main).clickMenuItem(R.id.action_share);
        // The share item starts a chooser wrapping a plain-text send whose text names the app and
        // carries its store page.
        Intent chooser = Device.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("FM Radio"));
        assertTrue(text, text.contains("https://play.google.com/store/apps/details?id=obdavia.ethiopiafmworld"));
    }

    @Test
    public void exitMenuAndBackAskBeforeLeaving() {
        MainActivity main = device.launch();
        // The Exit menu item and the back key each raise the Really Exit? dialog, and
        // pressBackground checks that its neutral button moves the task to the back.
        shadowOf(main).clickMenuItem(R.id.action_exit);
        pressBackground(main);
        MainActivity again = Device.open(new Intent(main, MainActivity.class));
        again.onBackPressed();
        pressBackground(again);
    }

    @Test
    public void ratePromptFromThirdLaunchAfterADay() {
        MainActivity main = device.launch();                          // launch 1
        assertNull(launchAgain(main));                                // 2
        assertNull(launchAgain(main));                                // 3, but not a day yet
        SharedPreferences rater = main.getSharedPreferences("apprater", 0);
        // Moves the stored first-launch time back by one day and one second, 86,401,000 ms. The
        // fourth launch is then both past the third and more than a day on.
        rater.edit().putLong("date_firstlaunch", rater.getLong("date_firstlaunch", 0) - 24 * 3600_000L - 1000).commit();
        clickText(launchAgain(main), "Remind me later");              // 4
        // Remind me later closes the prompt, but it returns at the next launch. Choosing Rate FM
        // Radio starts the market intent, and the two launches after that show nothing.
        clickText(launchAgain(main), "Rate FM Radio");                // shows again at the next launch
        assertEquals("market://details?id=obdavia.ethiopiafmworld", Device.nextStarted().getDataString());
        assertNull(launchAgain(main));
        assertNull(launchAgain(main));
    }

    @Test
    public void ratePromptWaitsForTheThirdLaunch() {
        Context app = RuntimeEnvironment.getApplication();
        // The first launch is dated two days back before any launch, so only the launch count
        // holds the prompt back: none on the second launch, shown on the third.
        app.getSharedPreferences("apprater", 0).edit().putLong("date_firstlaunch", System.currentTimeMillis() - 2 * 24 * 3600_000L).commit();
        MainActivity main = device.launch();
        assertNull(launchAgain(main));
        assertNotNull(launchAgain(main));
    }

    /** Runs the rate check as a main screen launch does; returns the prompt it showed, or null. */
    private static Dialog launchAgain(Context context) {
        // Compares the latest dialog before and after the check, so a dialog left over from an
        // earlier step is not taken for a new prompt. A new dialog that is not showing also counts
        // as none.
        Dialog before = ShadowDialog.getLatestDialog();
        RadioUtils.showRateDialogIfDue(context);
        Dialog after = ShadowDialog.getLatestDialog();
        return after != before && after.isShowing() ? after : null;
    }

    private static void clickText(Dialog dialog, String label) {
        // The button is found by its exact text anywhere in the dialog's view tree, and the click
        // must close the dialog.
        View button = find(dialog.getWindow().getDecorView(), label);
        assertNotNull(label, button);
        button.performClick();
        assertFalse(dialog.isShowing());
    }

    private static View find(View view, String label) {
        // Searches depth-first and returns the first TextView, or subclass such as a Button, whose
        // text equals the label, or null.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    private static void pressBackground(Activity activity) {
        // Checks the exit dialog by its title and that the task is not yet in the back. It then
        // presses the neutral button and runs the main thread so the effect can be seen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Really Exit?", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    private static FmListActivity list(Activity from, int drawerItem) {
        FmListActivity list = Device.fromDrawer(from, drawerItem);
        // Rows are read from the adapter next, so the helper returns only after the screen has set
        // it.
        Device.waitFor(() -> list.adapter != null);
        return list;
    }

    private static View row(FmListActivity list, int position) {
        return Device.row(list.recyclerView, position);
    }

    private static List<String> names(FmListActivity list) {
        List<String> names = new ArrayList<>();
        // Reads each row's name through Device.row, which lays the list out tall enough for every
        // row.
        for (int i = 0; i < list.adapter.getItemCount(); i++) names.add(text(row(list, i), R.id.fm_name));
        return names;
    }

    private static void tapHeart(FmListActivity list, int position) {
        row(list, position).findViewById(R.id.favouritebutton_layout).performClick();
    }

    private static int heart(FmListActivity list, int position) {
        ImageView heart = row(list, position).findViewById(R.id.favouritebutton);
        // Robolectric's shadow reports the resource id the drawable was created from, so filled
        // and empty hearts are told apart by resource, not by pixels.
        return shadowOf(heart.getDrawable()).getCreatedFromResId();
    }

    private static int background(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The station's favourite count as the server reports it. */
    private static long favCount(String fmId) {
        // Reads fm_fav_count from the server's current record. optLong gives 0 if the field is
        // absent.
        return Device.station(fmId).optLong("fm_fav_count");
    }
}
