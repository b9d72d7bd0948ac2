/*
 * Robolectric tests that drive the alarm screens end to end. A station is favourited from "Most
 * Popular", alarms are added through AlarmSetActivity's widgets, and the results are checked in
 * the list rows and the shadow AlarmManager. The list activity is kept as an ActivityController
 * and paused and resumed around each add, so its onResume reload runs as on a device. Expected
 * trigger times come from next, which steps a day at a time instead of using the activity's modulo
 * arithmetic, so the two check each other.
 */
package obdavia.tamilfmworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

import obdavia.ethiopiafmworld.R;

/** Alarms: set from a favourite station, listed, fired to play the station, removed. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * Day values as both the spinner position and Calendar.DAY_OF_WEEK use them: 0 is every day, 2
     * Monday and 3 Tuesday.
     */
    private static final int EVERY_DAY = 0, MONDAY = 2, TUESDAY = 3;
    private Device device;
    private MainActivity main;
    private ShadowAlarmManager alarmManager;

    @Before
    public void start() throws Exception {
        device = new Device();
        main = device.launch();
        alarmManager = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void stop() {
        device.stop();
    }

    @Test
    public void savedAlarmIsListedAndScheduledWeeklyForItsDayAndTime() {
        favouriteRiftValleyVoice();
        ActivityController<AlarmListActivity> list = alarmList(main);
        addAlarm(list, true, 7, 30, MONDAY, true);

        View row = row(list.get(), 0);
        assertEquals("Rift Valley Voice", text(row, R.id.fm_name));
        // The row shows a zero-padded 12-hour clock, so 7:30 reads "07 : 30 AM".
        assertEquals("07 : 30 AM", text(row, R.id.alarmhour));
        assertEquals("Monday", text(row, R.id.alarmday));
        assertEquals("Repeat On", text(row, R.id.alarmrepeat));
        ScheduledAlarm alarm = alarmManager.getScheduledAlarms().get(0);
        assertEquals(1, alarmManager.getScheduledAlarms().size());
        assertEquals(next(MONDAY, 7, 30), alarm.triggerAtTime);
        // A repeating weekday alarm recurs every seven days.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.interval);
    }

    @Test
    public void firedAlarmOpensTheMainScreenPlayingItsStationAndOnlyANonRepeatingOneIsDropped() {
        favouriteRiftValleyVoice();
        ActivityController<AlarmListActivity> list = alarmList(main);
        addAlarm(list, true, 7, 30, MONDAY, true);
        addAlarm(list, true, 8, 0, TUESDAY, false);

        // The repeating Monday alarm fires first, so both rows are still listed. Firing the
        // one-shot Tuesday alarm then removes only that row and leaves Monday.
        MainActivity woken = fire(scheduled(true));
        Device.waitFor(() -> text(woken.findViewById(R.id.smallPlayer), R.id.playbackstate_player).equals("Playing"));
        assertEquals("Rift Valley Voice", text(woken.findViewById(R.id.smallPlayer), R.id.fm_name_player));
        assertEquals(2, alarmList(woken).get().adapter.getItemCount());

        MainActivity wokenAgain = fire(scheduled(false));
        AlarmListActivity after = alarmList(wokenAgain).get();
        assertEquals(1, after.adapter.getItemCount());
        assertEquals("Monday", text(row(after, 0), R.id.alarmday));
    }

    @Test
    public void removingAnAlarmCancelsItAndEmptiesTheList() {
        favouriteRiftValleyVoice();
        ActivityController<AlarmListActivity> list = alarmList(main);
        addAlarm(list, true, 7, 30, MONDAY, true);

        row(list.get(), 0).findViewById(R.id.removebutton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.mEmptyView).getVisibility());
    }

    @Test
    public void savingWithoutAStationSavesAndSchedulesNothing() {
        favouriteRiftValleyVoice();
        ActivityController<AlarmListActivity> list = alarmList(main);
        // With no station chosen nothing is stored, so nothing is scheduled and the empty view
        // shows.
        addAlarm(list, false, 7, 30, MONDAY, true);

        assertTrue(alarmManager.getScheduledAlarms().isEmpty());
        assertEquals(View.VISIBLE, list.get().findViewById(R.id.mEmptyView).getVisibility());
    }

    @Test
    public void listShowsTwelveHourTimeEveryDayAndRepeatOffAndAnEveryDayAlarmIsScheduledOnceForItsNextTime() {
        favouriteRiftValleyVoice();
        ActivityController<AlarmListActivity> list = alarmList(main);
        addAlarm(list, true, 15, 5, EVERY_DAY, false);

        View row = row(list.get(), 0);
        // 15:05 reads "03 : 05 PM", and day 0 is shown as "All Day".
        assertEquals("03 : 05 PM", text(row, R.id.alarmhour));
        assertEquals("All Day", text(row, R.id.alarmday));
        assertEquals("Repeat Off", text(row, R.id.alarmrepeat));
        ScheduledAlarm alarm = alarmManager.getScheduledAlarms().get(0);
        assertEquals(next(EVERY_DAY, 15, 5), alarm.triggerAtTime);
        // An interval of 0 marks a one-shot alarm, which is what AlarmManager.set leaves in the
        // shadow.
        assertEquals(0, alarm.interval);
    }

    /** Taps the heart of Rift Valley Voice (fifth in the drawer's "Most Popular"). */
    private void favouriteRiftValleyVoice() {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.most_popular, 0);
        FmListActivity popular = Device.openNext();
        // Position 4 is the fifth row. The name check fails the test if the list order changes.
        View row = Device.row(popular.recyclerView, 4);
        assertEquals("Rift Valley Voice", text(row, R.id.fm_name));
        row.findViewById(R.id.favouritebutton_layout).performClick();
    }

    /** Options menu "Alarm"; the list is kept by its controller so it can pause and resume as on a device. */
    private static ActivityController<AlarmListActivity> alarmList(MainActivity from) {
        shadowOf(from).clickMenuItem(R.id.action_alarm);
        Intent intent = Device.nextStarted();
        assertEquals(AlarmListActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AlarmListActivity> list = Robolectric.buildActivity(AlarmListActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return list;
    }

    /** "Add Alarm", then chooses the first favourite (or none), the time, day and repeat, "Save", and back to the list. */
    private static void addAlarm(ActivityController<AlarmListActivity> list, boolean chooseStation,
                                 int hour, int minute, int day, boolean repeat) {
        list.get().findViewById(R.id.add_alarm).performClick();
        // Pausing the list before the set screen opens and resuming it after the save makes
        // onResume reload the alarms, as on a real return.
        list.pause();
        AlarmSetActivity set = Device.openNext();
        // The first favourite row is the station favourited just before. Skipping the tap leaves
        // the station fields null.
        if (chooseStation) row(set, 0).findViewById(R.id.fm_text_part).performClick();
        TimePicker picker = set.findViewById(R.id.time_picker);
        picker.setHour(hour);
        picker.setMinute(minute);
        ((Spinner) set.findViewById(R.id.alarm_day)).setSelection(day);
        if (repeat) set.findViewById(R.id.alarm_repeat).performClick();
        set.findViewById(R.id.save_alarm).performClick();
        list.resume();
        ShadowLooper.idleMainLooper();
    }

    private ScheduledAlarm scheduled(boolean repeating) {
        List<ScheduledAlarm> all = alarmManager.getScheduledAlarms();
        // Alarms are told apart only by whether they repeat, so the tests schedule at most one of
        // each kind.
        for (ScheduledAlarm alarm : all) if ((alarm.interval > 0) == repeating) return alarm;
        throw new AssertionError("no such alarm in " + all.size());
    }

    /** Fires the alarm as the device would; the receiver starts the splash, which opens the main screen. */
    private MainActivity fire(ScheduledAlarm alarm) {
        alarmManager.fireAlarm(alarm);
        Device.<SplashActivity>openNext();
        return Device.openNext();
    }

    /** The first time at hour:minute after now, on the given day (1 Sunday .. 7 Saturday, 0 any day). */
    private static long next(int day, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        long now = time.getTimeInMillis();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // Steps forward until the time is after now and, for a weekday, falls on that day. For
        // example, Monday 07:30 checked on a Wednesday at 10:00 takes five steps.
        while (time.getTimeInMillis() <= now || (day > 0 && time.get(Calendar.DAY_OF_WEEK) != day)) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        return time.getTimeInMillis();
    }

    private static View row(android.app.Activity activity, int position) {
        return Device.row((RecyclerView) activity.findViewById(R.id.recyclerView), position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
