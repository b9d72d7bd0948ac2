package obdavia.tamilfmworld;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives a scheduled alarm and opens the splash screen to play its station; SplashActivity
 * passes the station on to MainActivity and deletes an alarm that does not repeat.
 */
public class MyScheduledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent splashIntent = new Intent(context, SplashActivity.class);
        // Every extra of the alarm, alarmid included, goes on to the splash together with the PLAY
        // marker.
        splashIntent.putExtras(intent);
        splashIntent.putExtra("PLAY", "PLAY");
        // Required because a receiver's context has no task to start an activity in.
        splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(splashIntent);
    }
}
