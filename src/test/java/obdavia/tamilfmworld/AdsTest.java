/*
 * Robolectric tests of ads that drive the real screens through a fresh Device made before each
 * test and stopped after it. Two helpers read the result. banner returns the first text in the ad
 * area, or "" when that area is hidden or empty. hasAdItems is true only when the toolbar holds
 * all three ad menu items.
 */
package obdavia.tamilfmworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import obdavia.ethiopiafmworld.R;
import obdavia.tamilfmworld.billing.BillingHelper;
import obdavia.tamilfmworld.billing.Purchase;

/** Ads, billing and push: the banner, "Remove Ads", "Consume Ads", "Remove Ads for Today" and the push popup. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Device device;

    @Before
    public void start() throws Exception {
        device = new Device();
    }

    @After
    public void stop() {
        device.stop();
        // These static flags are not cleared along with the activities, so an ad-free state
        // reached in one test would carry into the next.
        RadioUtils.adsRemoved = false;
        RadioUtils.noAdToday = false;
    }

    @Test
    public void bannerShowsOnMainAndListScreens() {
        MainActivity main = device.launch();
        assertEquals("Ad", banner(main));
        // Each of the four drawer entries opens a list screen that must show the same banner.
        for (int item : new int[] {R.id.most_popular, R.id.genres, R.id.languages, R.id.locations}) {
            assertEquals("Ad", banner(Device.fromDrawer(main, item)));
        }
    }

    @Test
    public void removeAdsPurchaseIsRefusedAndBannerStays() {
        MainActivity main = device.launch();
        shadowOf(main).clickMenuItem(R.id.action_removeads);
        Device.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // The purchase fails with an alert whose message starts "Error: Error purchasing:". The
        // banner stays both here and on the next screen opened.
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("Error: Error purchasing:"));
        assertEquals("Ad", banner(main));
        assertEquals("Ad", banner(Device.openNext()));
    }

    @Test
    public void ownedPurchaseHidesAdsUntilConsumed() throws Exception {
        Purchase purchase = new Purchase(RuntimeEnvironment.getApplication().getString(R.string.SKU_REMOVE_ADS), "ANY_PAYLOAD_STRING");
        // The purchase is registered as owned before launch, so the first screen starts with no
        // banner and no ad items.
        BillingHelper.addOwnedPurchase(purchase);
        try {
            MainActivity main = device.launch();
            assertEquals("", banner(main));
            assertFalse(hasAdItems(main));
            // The no-ad menu has no "Consume Ads"; with the real (asynchronous) billing the menu
            // is built before the inventory answers, so the item is there to tap.
            shadowOf(main).clickMenuItem(R.id.action_consumeads);
            // Consuming through the menu brings the banner and ad items back on the next main
            // screen.
            MainActivity next = Device.openNext();
            assertEquals("Ad", banner(next));
            assertTrue(hasAdItems(next));
        } finally {
            try {
                // Cleanup consumes the purchase so it does not stay owned for later tests. When
                // the app has already consumed it, the BillingException is expected and ignored.
                new BillingHelper(null, null).consume(purchase, (p, r) -> { });
            } catch (BillingHelper.BillingException alreadyConsumed) {
                // the test consumed it through the app
            }
        }
    }

    @Test
    public void rewardedAdRemovesAdsForToday() {
        MainActivity main = device.launch();
        assertTrue(hasAdItems(main));
        shadowOf(main).clickMenuItem(R.id.action_removeadstoday);
        // The ad area is hidden at once, before any new screen opens.
        assertEquals(View.GONE, main.findViewById(R.id.adlayout).getVisibility());
        MainActivity next = Device.openNext();
        assertEquals("", banner(next));
        assertFalse(hasAdItems(next));
        Activity list = Device.fromDrawer(next, R.id.most_popular);
        assertEquals("", banner(list));
        assertFalse(hasAdItems(list));
    }

    @Test
    public void adFreeDayOfAnotherDateShowsAds() {
        // 24 * 3600_000L is 86,400,000 ms, so this is yesterday's date in dd-MMM-yyyy form. Stored
        // as "noadday" in SETTINGS, a date other than today must leave the ads on.
        String yesterday = new SimpleDateFormat("dd-MMM-yyyy").format(new Date(System.currentTimeMillis() - 24 * 3600_000L));
        RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", 0).edit().putString("noadday", yesterday).commit();
        MainActivity main = device.launch();
        assertEquals("Ad", banner(main));
        assertTrue(hasAdItems(main));
    }

    @Test
    public void pushShowsPopupWithOptionalLinkButton() throws Exception {
        MainActivity main = device.launch();
        // When the data has both "url" and "button", the popup shows a link button labelled with
        // "button". Tapping it starts ACTION_VIEW on the url and dismisses the popup.
        OneSignal.deliver("News", "New stations added", new JSONObject().put("url", "https://radio.example/new").put("button", "See them"));
        PopupWindow popup = main.popupWindow;
        View content = popup.getContentView();
        assertTrue(popup.isShowing());
        assertEquals("News", text(content, R.id.title));
        assertEquals("New stations added", text(content, R.id.message));
        TextView button = content.findViewById(R.id.openPopupBtn);
        assertTrue(button.isShown());
        assertEquals("See them", button.getText().toString());
        button.performClick();
        Intent opened = Device.nextStarted();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://radio.example/new", opened.getDataString());
        assertFalse(popup.isShowing());

        // With empty data the link button stays hidden, and only the close button dismisses the
        // popup.
        OneSignal.deliver("Hello", "Just a note", new JSONObject());
        popup = main.popupWindow;
        content = popup.getContentView();
        assertTrue(popup.isShowing());
        assertEquals("Hello", text(content, R.id.title));
        assertFalse(content.findViewById(R.id.openPopupBtn).isShown());
        content.findViewById(R.id.closePopupBtn).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void openedPushStartsTheAppAndShowsItsPopupInsteadOfTheRatePrompt() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Setting the launch count to 5 and the first launch to two days ago makes the launch look
        // like one from an established user. The null dialog check then shows that the push popup
        // came without a rate dialog.
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 5)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 2 * 24 * 3600_000L).commit();
        // Opening a push starts the app from outside: first the splash screen, then MainActivity
        // carrying the popup.
        OneSignal.open(app, "News", "New stations added", new JSONObject().put("url", "https://radio.example/new").put("button", "See them"));
        assertTrue(Device.openNext() instanceof SplashActivity);
        MainActivity main = Device.openNext();
        assertNull(ShadowDialog.getLatestDialog());
        View content = main.popupWindow.getContentView();
        assertTrue(main.popupWindow.isShowing());
        assertEquals("News", text(content, R.id.title));
        assertEquals("New stations added", text(content, R.id.message));
        TextView button = content.findViewById(R.id.openPopupBtn);
        assertEquals("See them", button.getText().toString());
        button.performClick();
        assertEquals("https://radio.example/new", Device.nextStarted().getDataString());
        assertFalse(main.popupWindow.isShowing());
    }

    /** The banner's text, or "" when the ad area shows none. */
    private static String banner(Activity activity) {
        ViewGroup ads = activity.findViewById(R.id.adlayout);
        // A hidden or childless ad area means no banner. Otherwise the first child is read as a
        // TextView.
        if (!ads.isShown() || ads.getChildCount() == 0) return "";
        return ((TextView) ads.getChildAt(0)).getText().toString();
    }

    private static boolean hasAdItems(Activity activity) {
        // The toolbar menu can fill after the activity starts, so the check waits until it has
        // items before looking for the three entries.
        Device.waitFor(() -> ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size() > 0);
        android.view.Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        return menu.findItem(R.id.action_removeads) != null && menu.findItem(R.id.action_removeadstoday) != null
                && menu.findItem(R.id.action_consumeads) != null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
