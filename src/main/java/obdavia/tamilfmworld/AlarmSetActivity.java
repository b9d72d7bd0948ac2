/*
 * Saves a radio alarm and schedules it with AlarmManager. Tapping a favourite in the
 * AlarmFmAdapter list fills the public station fields. The save button then passes the picker's
 * hour and minute, the spinner position and the repeat box to saveAlarm. saveAlarm stores the row
 * through RadioUtils.addAlarm, builds a broadcast to MyScheduledReceiver that carries the station
 * and row ID, and sets the first trigger and the repeat interval.
 */
package obdavia.tamilfmworld;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TimePicker;

import obdavia.ethiopiafmworld.R;
import obdavia.tamilfmworld.adapter.AlarmFmAdapter;

import java.util.Calendar;

/**
 * Sets an alarm: a favourite station (AlarmFmAdapter fills the station fields when one is tapped),
 * a time, a day (0 every day, 1 to 7 Sunday to Saturday) and whether it repeats.
 */
public class AlarmSetActivity extends AppCompatActivity {
    /**
     * These stay null until a favourite is tapped, and they go unchanged into the stored row and
     * the broadcast extras.
     */
    public String stationId;
    public String stationName;
    public String stationStreamUrl;
    public String stationGenre;
    public String stationCity;
    public String stationCountry;
    public String stationLanguage;
    public String stationImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_set);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AlarmFmAdapter(this, RadioUtils.favourites, "alarm"));
        final TimePicker timePicker = (TimePicker) findViewById(R.id.time_picker);
        final Spinner daySpinner = (Spinner) findViewById(R.id.alarm_day);
        final CheckBox repeatBox = (CheckBox) findViewById(R.id.alarm_repeat);
        findViewById(R.id.save_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner position is used as the day itself. Position 0 means every day, and
                // positions 1 to 7 must line up with Calendar.DAY_OF_WEEK (1 Sunday to 7
                // Saturday).
                saveAlarm(timePicker.getCurrentHour(), timePicker.getCurrentMinute(), daySpinner.getSelectedItemPosition(), repeatBox.isChecked());
            }
        });
    }

    /**
     * Stores the alarm and schedules it for its next time under its row ID, with the intent that
     * RadioUtils.loadAlarms and cancelAlarm look up. Nothing is scheduled when addAlarm fails.
     */
    public void saveAlarm(int hour, int minute, int day, boolean repeat) {
        long alarmId = RadioUtils.addAlarm(this, stationId, stationName, stationStreamUrl, stationGenre, stationCity,
                stationCountry, stationLanguage, stationImageUrl, String.valueOf(hour), String.valueOf(minute),
                String.valueOf(day), String.valueOf(repeat));
        // On -1 the method returns before scheduling and before finish, so the screen stays open.
        if (alarmId == -1) return;

        Intent intent = new Intent(this, MyScheduledReceiver.class);
        intent.putExtra("fmname", stationName);
        intent.putExtra("fmurl", stationStreamUrl);
        intent.putExtra("fmimage", stationImageUrl);
        intent.putExtra("fmgenre", stationGenre);
        intent.putExtra("fmid", stationId);
        intent.putExtra("fmcity", stationCity);
        intent.putExtra("fmcountry", stationCountry);
        intent.putExtra("fmlanguage", stationLanguage);
        intent.putExtra("alarmid", String.valueOf(alarmId));
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // Using the row ID as the request code gives each alarm its own PendingIntent, so
        // FLAG_UPDATE_CURRENT refreshes only this alarm's extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, (int) alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar time = Calendar.getInstance();
        long now = time.getTimeInMillis();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // Moves ahead to the chosen weekday. For Monday (2) on a Wednesday (4), (2 - 4 + 7) % 7 =
        // 5 days; on a Monday the offset is 0. The + 7 keeps the dividend from going negative.
        if (day > 0) time.add(Calendar.DAY_OF_MONTH, (day - time.get(Calendar.DAY_OF_WEEK) + 7) % 7);
        // A time not after now moves on one period: a week for a weekday alarm (Monday 07:30 saved
        // on a Monday at 09:00 goes to the next Monday), and a day for an every-day alarm.
        if (time.getTimeInMillis() <= now) time.add(Calendar.DAY_OF_MONTH, day > 0 ? 7 : 1);

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (repeat) {
            // The repeat period matches the step above: 7 * INTERVAL_DAY for a weekday and
            // INTERVAL_DAY for every day. RTC_WAKEUP counts wall-clock time and wakes the device.
            long interval = day > 0 ? 7 * AlarmManager.INTERVAL_DAY : AlarmManager.INTERVAL_DAY;
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), interval, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
        }
        finish();
    }
}
