package obdavia.tamilfmworld;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start here (the README's start command; not part of the test run): runs the app under
 * Robolectric as a device would, from the splash to the main screen, prints what each screen shows
 * and writes a screenshot of each under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Making the Device first starts the station server and points RadioUtils.baseUrl at it,
        // so the splash's first requests already reach that server.
        Device device = new Device();
        System.out.println("Station server: " + RadioUtils.baseUrl);
        SplashActivity splash = Device.open(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), SplashActivity.class));
        show(splash, "splash");
        MainActivity main = Device.openNext();
        show(main, "main");
        // Stops the station server that the Device started.
        device.stop();
    }

    private static void show(Activity activity, String name) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
        File file = new File("target/screens/" + name + ".png");
        Device.screenshot(activity, file);
        System.out.println("   screenshot: " + file);
    }

    private static void print(View view, String indent) {
        // A view that is hidden or gone is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        // Each RecyclerView is marked once, however many rows it holds.
        if (view instanceof RecyclerView) System.out.println(indent + "[row]");
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Children of a RecyclerView are indented one step further, so each row's texts print
            // under its "[row]" marker.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + (view instanceof RecyclerView ? "  " : ""));
        }
    }
}
