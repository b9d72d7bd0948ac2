package obdavia.tamilfmworld;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import obdavia.ethiopiafmworld.R;
import stationserver.StationServer;

/**
 * Does the device's part for the app under Robolectric, and no more: it starts the stand-in station
 * server and points RadioUtils.baseUrl at it, lets every stream play, runs the main thread while
 * the app's background work answers, and builds each activity the app starts. It also holds the
 * user's taps and the server look-ups that several tests share.
 */
public class Device {
    public final StationServer server;

    public Device() throws IOException {
        // Port 0 lets the system pick a free port, and the real port is read back from
        // server.port().
        server = StationServer.start(0);
        RadioUtils.baseUrl = "http://127.0.0.1:" + server.port() + "/";
        // Every data source reports a duration of 24 hours (24 * 60 * 60 * 1000 = 86,400,000 ms)
        // and no preparation delay, so a stream keeps playing for as long as any test runs.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(24 * 60 * 60 * 1000, 0));
    }

    public void stop() {
        server.stop();
    }

    /** Runs the main thread until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time because the app's background work runs on real threads
        // while this loop idles the main looper.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs the tasks posted to the main thread before each check, so results the
            // background work hands back become visible.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // The short sleep gives other threads time to progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            // The intent must name a component; an implicit intent has none, and getComponent()
            // returns null here.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            // Drains the tasks the activity posted during create, start and resume before the
            // caller inspects it.
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the app to start an activity and opens it. */
    public static <T extends Activity> T openNext() {
        // A one-element array lets the lambda pass out the intent it took; getNextStartedActivity
        // removes each intent, so it must not be read twice.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return open(next[0]);
    }

    /** Launches the app as the launcher does and waits for the main screen. */
    public MainActivity launch() {
        open(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        return openNext();
    }

    /** Taps a drawer item and opens the screen it starts. */
    public static <T extends Activity> T fromDrawer(Activity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return openNext();
    }

    /** The row at a position, once the list has it, with the list laid out large enough to hold every row. */
    public static View row(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        // 1080 x 20000 px is far taller than the screen, so rows below the visible area get laid
        // out and bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // A row that lies past the laid-out height has no holder, and this line then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The station as the station server lists it now. */
    public static JSONObject station(String fmId) {
        try (InputStream in = new URL(RadioUtils.baseUrl + "api/fmcolumn?fm_id=" + fmId).openStream()) {
            // Only the first entry of "data" is used; an fm_id the server does not list fails the
            // test.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data").getJSONObject(0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Writes what the activity's window shows as a PNG. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The window must already be laid out, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/screens on first use; the result of mkdirs is not checked.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
