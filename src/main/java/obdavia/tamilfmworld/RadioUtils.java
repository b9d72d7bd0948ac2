/*
 * Keeps app-wide settings and station lists in public static fields that every screen shares. It
 * stores favourites, recently played stations and alarms in one private SQLite file, and builds
 * the menus, dialogs and navigation that several activities reuse. Each database method opens the
 * file by name, runs SQL built from strings and closes it again. The load methods clear and refill
 * the matching static list, and favourite changes reload that list afterwards. createTables has to
 * run first, or later queries fail inside their own catch blocks. Counts for listens, errors and
 * favourites go to the server as GET requests whose replies are ignored.
 */
package obdavia.tamilfmworld;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import obdavia.ethiopiafmworld.R;
import obdavia.tamilfmworld.model.FmStation;
import obdavia.tamilfmworld.playlist.PlaylistManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Every member is static, so a value set here is seen by all screens for as long as the process
 * lives.
 */
public class RadioUtils {

    /**
     * Request paths such as "api/addlisten" are appended straight after this prefix, so it must
     * end with a slash.
     */
    public static String baseUrl = "http://api-host.example/";

    /**
     * Catalogue filters for this build. configureDrawerMenu reads language and country, and the
     * contact mail subject joins country and language. packageId forms every store link used for
     * rating, sharing and review.
     */
    public static String country;
    public static String city;
    public static String language;
    public static String packageId;
    public static String genre;
    public static String state;

    /**
     * None of these identifiers is read inside this class.
     */
    public static String adUnitId;
    public static String videoAdUnitId;
    public static String appId;
    public static String skuRemoveAds;
    public static String base64EncodedPublicKey;

    /**
     * This class never reads or writes these station details.
     */
    public static String fmName;
    public static String fmId;
    public static String fmUrl;
    public static String fmImage;

    /**
     * Passed as the EXTRA_EMAIL array, so the mail app fills in every address in it as a
     * recipient.
     */
    public static  String[] contactEmails = {"contact@mail.example"};
    /**
     * One file holds all three tables, and every database method opens it by this name. Renaming
     * it leaves data saved earlier behind in the old file.
     */
    public static String databaseName = "appfm4.db";

    /**
     * saveTheme, checkNoAdToday and showRewardedAd use mainActivity without a null check, so it
     * must be assigned before any of them runs.
     */
    public static MainActivity mainActivity;
    public static Activity previousActivity;

    /**
     * noAdToday is recomputed by checkNoAdToday from the stored day; adsRemoved is not touched in
     * this class.
     */
    public static boolean adsRemoved = false;
    public static boolean noAdToday = false;
    /**
     * Used without a null check by the remove-ads and consume-ads menu items, so it must be set
     * before the menu is used.
     */
    public static BillingManager adManager;

    /**
     * Values 1 to 8 pick the matching background in applyTheme, and any other value, including the
     * default 9, falls through to bg_9. applyTheme overwrites this field from preferences each
     * time it runs.
     */
    public static int theme = 9;
    /**
     * showRewardedAd calls isLoaded on this with no null check, so it must be assigned first.
     */
    public static com.google.android.gms.ads.reward.RewardedVideoAd rewardedAd;

    /**
     * These two fields are kept in step by the sleep dialog, and index 0 matches the initial 5 *
     * 60 * 1000 = 300000 ms. They live only in memory, so the choice resets when the process
     * restarts.
     */
    public static int sleepTimerMillis = 5 * 60 * 1000;
    public static int sleepTimerIndex = 0;

    /**
     * favourites, recentlyPlayed and alarms mirror database tables; the load methods clear and
     * refill them in place. The other lists are not touched in this class, and nothing here
     * synchronises access to any of them.
     */
    public static List<FmStation> favourites = new ArrayList<FmStation>();
    public static List<FmStation> recentlyPlayed = new ArrayList<FmStation>();
    public static List<FmStation> cachedStations = new ArrayList<FmStation>();
    public static List<FmStation> searchResults = new ArrayList<FmStation>();
    /**
     * Holds only alarms whose scheduled broadcast still exists; loadAlarms deletes rows without
     * one instead of listing them.
     */
    public static List<FmStation> alarms = new ArrayList<FmStation>();
    public static List<FmStation> popularStations = new ArrayList<FmStation>();
    public static List<FmStation> newStations = new ArrayList<FmStation>();

    /** Records the activity in front, which the splash screen finishes before it opens the main screen. */
    public static void registerActivity(Activity activity) {
        previousActivity = activity;
    }

    /**
     * IF NOT EXISTS lets this run on every start without harm. It never alters a table that
     * already exists, so a column added here will not reach a database created earlier.
     */
    public static void createTables(Activity activity, Context context) {
        try {
            SQLiteDatabase myDatabase = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
            // FMID is not unique in the schema; addFavourite's lookup before its insert is what
            // keeps one row per station.
            myDatabase.execSQL("CREATE TABLE IF  NOT EXISTS  " + "FAVOUR" + " (ID INTEGER PRIMARY KEY   AUTOINCREMENT, "
                    + "FMID TEXT, FMNAME TEXT, FMURL TEXT, FMGENRE TEXT, FMCITY TEXT, FMCOUNTRY TEXT, FMLANGUAGE TEXT, FMIMAGE TEXT);");

            // Every alarm field is TEXT, hour and minute included. ID doubles as the PendingIntent
            // request code, and deleteNoRepeatAlarm compares ALARMREPEAT with the text "false".
            myDatabase.execSQL("CREATE TABLE IF  NOT EXISTS  " + "ALARM" + " (ID INTEGER PRIMARY KEY   AUTOINCREMENT, "
                    + "FMID TEXT, FMNAME TEXT, FMURL TEXT, FMGENRE TEXT, FMCITY TEXT, FMCOUNTRY TEXT, FMLANGUAGE TEXT, FMIMAGE TEXT, " +
                    "ALARMHOUR TEXT, ALARMMINUTE TEXT, ALARMDAY TEXT, ALARMREPEAT TEXT);");

            // Same columns as FAVOUR. The newest play has the highest ID, and addRecentlyPlayed
            // keeps the table near 20 rows.
            myDatabase.execSQL("CREATE TABLE IF  NOT EXISTS  " + "LASTPLAY" + " (ID INTEGER PRIMARY KEY   AUTOINCREMENT, "
                    + "FMID TEXT, FMNAME TEXT, FMURL TEXT, FMGENRE TEXT, FMCITY TEXT, FMCOUNTRY TEXT, FMLANGUAGE TEXT, FMIMAGE TEXT);");

            myDatabase.close();

        } catch (Exception exception) {
            // A failure here only shows a toast; a missing table later makes each query throw
            // inside its own method's catch.
            Toast.makeText(context, "Error in creating database", Toast.LENGTH_LONG).show();

        }
    } // CREATE TABLES

    /**
     * ORDER BY ID DESC puts the most recent play first, since addRecentlyPlayed deletes and
     * reinserts a replayed station under a new, higher ID.
     */
    public static void loadRecentlyPlayed(Context context){
        // The list is cleared before the database is opened, so on any failure it ends up empty
        // rather than stale.
        recentlyPlayed.clear();
        SQLiteDatabase myDatabase = null;
        try {
            myDatabase = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
            Cursor resultSet = myDatabase.rawQuery("SELECT ID, FMID, FMNAME, FMURL, FMGENRE, FMCITY, FMCOUNTRY, FMLANGUAGE, FMIMAGE FROM " + "LASTPLAY" +" ORDER BY ID DESC", null);
            System.out.println("DOWNLOADS COUNT : " + resultSet.getCount());
            if (resultSet.moveToFirst()) {
                do {
                    // The favourite flag comes from the in-memory favourites list, not from the
                    // FAVOUR table. loadFavourites must run first, or every entry is marked as not
                    // a favourite.
                    boolean isFav = false;
                    for(int i = 0; i < favourites.size(); i++){
                        if(favourites.get(i).fmId.equals(resultSet.getString(1))) isFav = true;
                    }
                    // Cursor indexes follow the SELECT order, from 1 = FMID to 8 = FMIMAGE; the
                    // row ID at index 0 is not passed on.
                    FmStation fmStation = new FmStation(true, resultSet.getString(1), resultSet.getString(2), resultSet.getString(3), resultSet.getString(4),
                            resultSet.getString(5), resultSet.getString(6), resultSet.getString(7), resultSet.getString(8), isFav);
                    recentlyPlayed.add(fmStation);
                } while (resultSet.moveToNext());
            }
            resultSet.close();
            // The cursor is closed before the database handle, both here and on the error path
            // below.
            if ((myDatabase != null) && myDatabase.isOpen()) {
                myDatabase.close();
            }
        } catch (final Exception exception) {
            if ((myDatabase != null) && myDatabase.isOpen()) {
                myDatabase.close();
            }
            exception.printStackTrace();
        }
    } // LOAD RECENTLY PLAYED

    /**
     * Every station loaded here is flagged as a favourite. SQLite's default binary collation sorts
     * FMNAME case-sensitively, so "Zeta FM" comes before "alpha FM".
     */
    public static void loadFavourites(Context context){
        favourites.clear();
        SQLiteDatabase myDatabase = null;
        try {
            myDatabase = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
            Cursor resultSet = myDatabase.rawQuery("SELECT ID, FMID, FMNAME, FMURL, FMGENRE, FMCITY, FMCOUNTRY, FMLANGUAGE, FMIMAGE FROM " + "FAVOUR" +" ORDER BY FMNAME ASC", null);
            System.out.println("DOWNLOADS COUNT : " + resultSet.getCount());
            if (resultSet.moveToFirst()) {
                do {
                    FmStation fmStation = new FmStation(true, resultSet.getString(1), resultSet.getString(2), resultSet.getString(3), resultSet.getString(4),
                            resultSet.getString(5), resultSet.getString(6), resultSet.getString(7), resultSet.getString(8), true);
                    favourites.add(fmStation);
                } while (resultSet.moveToNext());
            }
            resultSet.close();
            if ((myDatabase != null) && myDatabase.isOpen()) {
                myDatabase.close();
            }
        } catch (final Exception exception) {
            if ((myDatabase != null) && myDatabase.isOpen()) {
                myDatabase.close();
            }
            exception.printStackTrace();
        }
    }// LOAD FAVOURITES

    /**
     * Rebuilds, for each row, the intent the alarm was scheduled with and asks for its
     * PendingIntent with FLAG_NO_CREATE, which returns null when none exists. PendingIntent
     * matching ignores extras, so the receiver class and the request code (the row ID) decide the
     * match. Rows without a live PendingIntent are deleted, which prunes the table to alarms the
     * system still holds.
     */
    public static void loadAlarms(Context context){
        alarms.clear();
        SQLiteDatabase myDatabase = null;
        try {
            myDatabase = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
            Cursor resultSet = myDatabase.rawQuery("SELECT ID, FMID, FMNAME, FMURL, FMGENRE, FMCITY, FMCOUNTRY, FMLANGUAGE, FMIMAGE," +
                    " ALARMHOUR, ALARMMINUTE, ALARMDAY, ALARMREPEAT FROM " + "ALARM" +" ORDER BY ID DESC", null);
            System.out.println("DOWNLOADS COUNT : " + resultSet.getCount());
            if (resultSet.moveToFirst()) {
                do {
                    Intent intent = new Intent(context, MyScheduledReceiver.class);
                    intent.putExtra("fmname", resultSet.getString(2));
                    intent.putExtra("fmurl", resultSet.getString(3));
                    intent.putExtra("fmimage", resultSet.getString(8));
                    intent.putExtra("fmgenre", resultSet.getString(4));
                    intent.putExtra("fmid", resultSet.getString(1));
                    intent.putExtra("fmcity", resultSet.getString(5));
                    intent.putExtra("fmcountry", resultSet.getString(6));
                    intent.putExtra("fmlanguage", resultSet.getString(7));
                    intent.putExtra("alarmid", String.valueOf(resultSet.getString(0)));
                    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    // The INTEGER PRIMARY KEY is parsed to an int because getBroadcast takes an
                    // int request code. It must equal the ID that addAlarm returned when the alarm
                    // was scheduled.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(resultSet.getString(0)), intent, PendingIntent.FLAG_NO_CREATE);
                    if(pendingIntent != null){
                        Log.e("PENDING ALARM", pendingIntent.toString());
                        // Alarm entries carry the extra hour, minute, day and repeat fields, taken
                        // from columns 9 to 12, plus the row ID at column 0.
                        FmStation fmStation = new FmStation(true, resultSet.getString(1), resultSet.getString(2), resultSet.getString(3), resultSet.getString(4),
                                resultSet.getString(5), resultSet.getString(6), resultSet.getString(7), resultSet.getString(8), true,
                                resultSet.getString(9), resultSet.getString(10), resultSet.getString(11), resultSet.getString(12), resultSet.getString(0));
                        alarms.add(fmStation);
                    }
                    else removeAlarm(context, resultSet.getString(0));
                } while (resultSet.moveToNext());
            }
            resultSet.close();
            if ((myDatabase != null) && myDatabase.isOpen()) {
                myDatabase.close();
            }
        } catch (final Exception exception) {
            if ((myDatabase != null) && myDatabase.isOpen()) {
                myDatabase.close();
            }
            exception.printStackTrace();
        }
    }// LOAD ALARMS

    // Doubles single quotes so a value can sit inside an SQL string literal; null stays null
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replaceAll("'", "''");
    }

    /**
     * Inserts the alarm row and returns its new ID, or -1 on any failure. The caller must use that
     * ID as the request code when scheduling, because loadAlarms and cancelAlarm look the
     * broadcast up by it.
     */
    public static long addAlarm(Context context, String fmId, String fmName, String fmUrl, String fmGenre,
                             String fmCity, String fmCountry, String fmLanguage, String fmImage,
                             String hour, String minute, String day, String repeat) {
        try {
            SQLiteDatabase myDatabase = null;
            // Quotes are doubled so the values can sit inside SQL literals: "Rock 'n' Roll"
            // becomes "Rock ''n'' Roll". A null genre, name, URL, city, country or language throws
            // here and leads to the -1 return. Fields passed through escapeQuotes accept null, but
            // string concatenation then stores the four letters "null".
            String gGenre = fmGenre.replaceAll("'", "''");
            String gName = fmName.replaceAll("'", "''");
            String gPlaylist = fmUrl.replaceAll("'", "''");
            String gCity = fmCity.replaceAll("'", "''");
            String gCountry = fmCountry.replaceAll("'", "''");
            String gLanguage = fmLanguage.replaceAll("'", "''");

            myDatabase = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);
            myDatabase.execSQL("INSERT INTO " + "ALARM"
                    + "(FMID, FMNAME, FMURL, FMGENRE, FMCITY, FMCOUNTRY, FMLANGUAGE, FMIMAGE, " +
                    "ALARMHOUR, ALARMMINUTE, ALARMDAY, ALARMREPEAT) VALUES('" + escapeQuotes(fmId) + "','" + gName + "','"
                    + gPlaylist + "','" + gGenre + "','" + gCity + "','" + gCountry + "','" + gLanguage
                    + "','" + escapeQuotes(fmImage) + "','" + escapeQuotes(hour) + "','" + escapeQuotes(minute) + "','" + escapeQuotes(day)
                    + "','" + escapeQuotes(repeat) + "')");

            // AUTOINCREMENT IDs only grow, so the first row of a descending scan is the one just
            // inserted. For example, with rows 3 and 5 present, the insert gets 6 and 6 is
            // returned.
            Cursor resultSet = myDatabase.rawQuery("SELECT ID, FMID, FMNAME, FMURL, FMGENRE, FMCITY, FMCOUNTRY, FMLANGUAGE, FMIMAGE," +
                    " ALARMHOUR, ALARMMINUTE, ALARMDAY, ALARMREPEAT FROM " + "ALARM" + " ORDER BY ID DESC", null);
            resultSet.moveToFirst();
            long alarmId = resultSet.getLong(0);
            resultSet.close();
            myDatabase.close();
            return alarmId;
        }
        catch (final Exception exception) {
            exception.printStackTrace();
            Toast.makeText(context, "Error Occurred", Toast.LENGTH_LONG).show();
            return -1;
        }
    }// ADD ALARM

    /**
     * Returns true only when a new row is written. It returns false when the station is already a
     * favourite, after showing a toast, and false again if anything fails.
     */
    public static boolean addFavourite(Context context, String fmId, String fmName, String fmUrl, String fmGenre,
                                       String fmCity, String fmCountry, String fmLanguage, String fmImage){
        try {
            SQLiteDatabase myDatabase = null;
            String gGenre = fmGenre.replaceAll("'", "''");
            String gName = fmName.replaceAll("'", "''");
            String gPlaylist = fmUrl.replaceAll("'", "''");
            String gCity = fmCity.replaceAll("'", "''");
            String gCountry = fmCountry.replaceAll("'", "''");
            String gLanguage = fmLanguage.replaceAll("'", "''");
            myDatabase = context.openOrCreateDatabase(databaseName,Context.MODE_PRIVATE,null);

            // The duplicate check is by station ID alone; a second add with different details is
            // refused.
            Cursor resultSet = myDatabase.rawQuery("SELECT* FROM " + "FAVOUR" + " WHERE FMID='"+ escapeQuotes(fmId) +"';", null);

            System.out.println("COUNT : " + resultSet.getCount());

            if (resultSet.getCount() < 1) {
                resultSet.close();
                myDatabase.execSQL("INSERT INTO " + "FAVOUR"
                        + "(FMID, FMNAME, FMURL, FMGENRE, FMCITY, FMCOUNTRY, FMLANGUAGE, FMIMAGE) VALUES('" + escapeQuotes(fmId) + "','" + gName + "','"
                        + gPlaylist + "','" + gGenre + "','" + gCity + "','" + gCountry + "','" + gLanguage + "','"+ escapeQuotes(fmImage) + "')");
                // The handle is closed before loadFavourites, which opens its own connection to
                // refresh the static list.
                myDatabase.close();
                Toast.makeText(context, "Added to Favourites", Toast.LENGTH_SHORT).show();
                loadFavourites(context); // Refresh List
                // The server count goes up only for a newly added favourite. removeFavourite sends
                // nothing to the server.
                addToServerFavourites(fmId);

                return true;
            }
            resultSet.close();
            myDatabase.close();
            Toast.makeText(context, "Already added to Favourites", Toast.LENGTH_SHORT).show();

        }
        catch (final Exception exception) {
            exception.printStackTrace();
            Toast.makeText(context, "Error Occurred", Toast.LENGTH_LONG).show();
        }
        return false;
    }// ADD FAVOURITE

    /**
     * Replaying a station moves it to the top. Its old row is deleted and a fresh row with a
     * higher ID is inserted, after the table is trimmed.
     */
    public static boolean addRecentlyPlayed(Context context, String fmId, String fmName, String fmUrl, String fmGenre,
                                         String fmCity, String fmCountry, String fmLanguage, String fmImage, boolean isRefreshList){
        try {
            SQLiteDatabase myDatabase = null;
            String gGenre = fmGenre.replaceAll("'", "''");
            String gName = fmName.replaceAll("'", "''");
            String gPlaylist = fmUrl.replaceAll("'", "''");
            String gCity = fmCity.replaceAll("'", "''");
            String gCountry = fmCountry.replaceAll("'", "''");
            String gLanguage = fmLanguage.replaceAll("'", "''");
            System.out.println("FMID : " + fmId);
            myDatabase = context.openOrCreateDatabase(databaseName,Context.MODE_PRIVATE,null);

            myDatabase.execSQL("DELETE FROM " + "LASTPLAY" + " where FMID='"+ escapeQuotes(fmId) +"';");

            Cursor resultSet = myDatabase.rawQuery("SELECT* FROM " + "LASTPLAY" + ";", null);

            System.out.println("COUNT : " + resultSet.getCount());
            // The count is taken after this station's old row was removed. For example, 20
            // remaining rows give LIMIT 1, so one row goes and the insert below brings the table
            // back to 20. The subquery has no ORDER BY, so which rows go follows SQLite's scan
            // order.
            if(resultSet.getCount() > 19) {
                myDatabase.execSQL("Delete from " + "LASTPLAY" + " where FMID IN (Select FMID from " +  "LASTPLAY" + " limit  " + (resultSet.getCount() - 19) + " );");
            }
            resultSet.close();
            myDatabase.execSQL("INSERT INTO " + "LASTPLAY"
                    + "(FMID, FMNAME, FMURL, FMGENRE, FMCITY, FMCOUNTRY, FMLANGUAGE, FMIMAGE) VALUES('" + escapeQuotes(fmId) + "','" + gName + "','"
                    + gPlaylist + "','" + gGenre + "','" + gCity + "','" + gCountry + "','" + gLanguage + "','"+ escapeQuotes(fmImage) + "')");
            Log.i("LastPlayed","Added");
            // The reload runs while this handle is still open; loadRecentlyPlayed opens a second
            // connection of its own.
            if(isRefreshList) RadioUtils.loadRecentlyPlayed(context);

            myDatabase.close();
            return true;
        }
        catch (final Exception exception) {
            exception.printStackTrace();
            Toast.makeText(context, "Error Occurred", Toast.LENGTH_LONG).show();
        }
        return false;
    } //ADD RECENTLY PLAYED

    /**
     * Returns false with no toast if context or fmId is null. It checks the row exists first, so a
     * second removal reports "Already removed" instead of silently deleting nothing.
     */
    public static boolean removeFavourite(Context context, String fmId) {
        if(context != null && fmId != null) {
            try {
                SQLiteDatabase myDatabase = context.openOrCreateDatabase(RadioUtils.databaseName, Context.MODE_PRIVATE, null);
                Cursor resultSet = myDatabase.rawQuery("SELECT* FROM " + "FAVOUR" + " WHERE FMID='" + escapeQuotes(fmId) + "';", null);
                System.out.println("COUNT : " + resultSet.getCount());
                if (resultSet != null && resultSet.getCount() < 1) {
                    resultSet.close();
                    myDatabase.close();
                    Toast.makeText(context, "Already removed from favourites", Toast.LENGTH_SHORT).show();
                    return false;
                }
                resultSet.close();
                myDatabase.execSQL("DELETE FROM " + "FAVOUR" + " WHERE FMID = '" + escapeQuotes(fmId) + "';");
                myDatabase.close();

                Toast.makeText(context, "Removed from Favourites", Toast.LENGTH_SHORT).show();
                loadFavourites(context); // Refresh List
                return true;
            } catch (Exception e) {
                Toast.makeText(context, "Error occurred", Toast.LENGTH_SHORT).show();
            }
        } // REMOVE FAVOURITE FROM DATABASE
        return false;
    }

    /**
     * Only the table row is deleted; the scheduled broadcast itself is cancelled through
     * cancelAlarm.
     */
    public static boolean removeAlarm(Context context, String alarmId) {
        if(context != null && alarmId != null) {
            try {
                SQLiteDatabase myDatabase = context.openOrCreateDatabase(RadioUtils.databaseName, Context.MODE_PRIVATE, null);
                // ID is compared with a quoted literal. SQLite's integer affinity on the key
                // column turns the text into a number, so '5' still matches the row with ID 5.
                Cursor resultSet = myDatabase.rawQuery("SELECT* FROM " + "ALARM" + " WHERE ID='" + escapeQuotes(alarmId) + "';", null);
                System.out.println("COUNT : " + resultSet.getCount());
                if (resultSet != null && resultSet.getCount() < 1) {
                    resultSet.close();
                    myDatabase.close();
                    Toast.makeText(context, "Already alarm removed", Toast.LENGTH_SHORT).show();
                    return false;
                }
                resultSet.close();
                myDatabase.execSQL("DELETE FROM " + "ALARM" + " WHERE ID = '" + escapeQuotes(alarmId) + "';");
                myDatabase.close();
                return true;
            } catch (Exception e) {
                Toast.makeText(context, "Error occurred", Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    /**
     * Returns true whenever the row exists, whether or not it was deleted. A null ALARMREPEAT
     * throws inside the equals call, which leads to the error toast and false.
     */
    public static boolean deleteNoRepeatAlarm(Context context, String alarmId) {
        Log.e("DeleteNoRepeatAlarm", "CALLED");
        if(context != null && alarmId != null) {
            try {
                SQLiteDatabase myDatabase = context.openOrCreateDatabase(RadioUtils.databaseName, Context.MODE_PRIVATE, null);
                Cursor resultSet = myDatabase.rawQuery("SELECT* FROM " + "ALARM" + " WHERE ID='" + escapeQuotes(alarmId) + "';", null);
                System.out.println("DeleteNoRepeatAlarm : " + resultSet.getCount());
                if (resultSet != null && resultSet.getCount() < 1) {
                    resultSet.close();
                    myDatabase.close();
                    Toast.makeText(context, "Already alarm removed", Toast.LENGTH_SHORT).show();
                    return false;
                }
                resultSet.moveToFirst();
                // With SELECT *, index 12 is ALARMREPEAT (ID 0, station fields 1 to 8, hour,
                // minute and day 9 to 11). Only the exact text "false" deletes the row; any other
                // value, including a stored "null", keeps it.
                if(resultSet.getString(12).equals("false")){
                    myDatabase.execSQL("DELETE FROM " + "ALARM" + " WHERE ID = '" + escapeQuotes(alarmId) + "';");
                }
                resultSet.close();
                myDatabase.close();
                loadFavourites(context); // Refresh List
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "Error occurred", Toast.LENGTH_SHORT).show();
            }
        } // REMOVE ALARM FROM DATABASE
        return false;
    }

    /**
     * Builds an intent for the same receiver class with the same request code that the alarm was
     * scheduled with. Extras are ignored in PendingIntent matching, so AlarmManager.cancel finds
     * and removes that alarm.
     */
    public static void cancelAlarm(Context context, int alarmId) {
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Activity.ALARM_SERVICE);
        Intent myIntent = new Intent(context,
                MyScheduledReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                alarmId, myIntent, 0);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Maps a drawer item to the screen it opens, passing a "type" extra that the target reads. The
     * drawer then closes for any item, even one not listed. If an argument is null, nothing
     * happens and the drawer stays open.
     */
    public static void handleNavigationItem(final Activity activity, MenuItem menuItem, Context context){
        if(activity != null && menuItem != null && context != null) {

            int id = menuItem.getItemId();
            if (id == R.id.home) {
                context.startActivity(new Intent(context, MainActivity.class));
            } else if (id == R.id.recently_played) {
                Intent intent = new Intent(context, FmListActivity.class);
                intent.putExtra("type", "recent");
                context.startActivity(intent);
            } else if (id == R.id.favourites) {
                Intent intent = new Intent(context, FmListActivity.class);
                intent.putExtra("type", "favourites");
                context.startActivity(intent);
            } else if (id == R.id.now_playing) {
                Log.e("SIDEBAR","NOW PLAYING");
                Intent intent = new Intent(context, AudioPlayerActivity.class);
                intent.putExtra("type", "most_popular");
                context.startActivity(intent);
            } else if (id == R.id.all_stations) {
                Intent intent = new Intent(context, FmListActivity.class);
                intent.putExtra("type", "all_stations");
                intent.putExtra("sorttype", "ASC");
                // All stations are sorted by name ascending, and the page size travels as the text
                // "500", not as an int.
                intent.putExtra("sortcolumn", "fm_name");
                intent.putExtra("pagesize", "500");
                context.startActivity(intent);
            } else if (id == R.id.most_popular) {
                Intent intent = new Intent(context, FmListActivity.class);
                intent.putExtra("type", "most_popular");
                context.startActivity(intent);
            } else if (id == R.id.most_liked) {
                Intent intent = new Intent(context, FmListActivity.class);
                intent.putExtra("type", "most_liked");
                intent.putExtra("sorttype", "DESC");
                // Most liked is sorted by fm_fav_count descending, so the most favourited station
                // comes first.
                intent.putExtra("sortcolumn", "fm_fav_count");
                context.startActivity(intent);
            } else if (id == R.id.genres) {
                Intent intent = new Intent(context, GenresListActivity.class);
                intent.putExtra("type", "genres");
                context.startActivity(intent);
            } else if (id == R.id.languages) {
                Intent intent = new Intent(context, LanguageListActivity.class);
                intent.putExtra("type", "languages");
                context.startActivity(intent);
            } else if (id == R.id.locations) {
                Intent intent = new Intent(context, CityListActivity.class);
                intent.putExtra("type", "city");
                context.startActivity(intent);
            } else if (id == R.id.contact_us) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.setData(Uri.parse("mailto:" + contactEmails));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
                intent.putExtra(android.content.Intent.EXTRA_EMAIL, contactEmails);
                // Country and language are joined with no separator, so "India" and "Tamil" give
                // "Station Request - IndiaTamil".
                intent.putExtra(Intent.EXTRA_SUBJECT, "Station Request - " + country + language);
                intent.setType("plain/text");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "Please fill the below details and send.\n\nRadio Name:\n\nCity:\n\nCountry:\n\nLanguage:\n\nMessage:");
                context.startActivity(intent);
            } else if (id == R.id.rate_us) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + RadioUtils.packageId)));
            }

            // The activity's layout must contain drawer_layout, or this cast returns null and the
            // close call throws.
            DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.START);
        }
    }// NAVIGATION DRAWER ITEMS

    /**
     * Counts calls in the "apprater" preferences and shows the dialog once the count reaches 3 and
     * a day has passed since the first counted call. For example, the first call on day 0 records
     * count 1 and the start time, and a third call on day 2 shows the dialog. After "rated" is
     * set, counting stops.
     */
    public static void showRateDialogIfDue(final Context context){
        final SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        if (!prefs.getBoolean("rated", false)) {
            SharedPreferences.Editor editor = prefs.edit();
            // Increment launch counter
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);
            // Get date of first launch
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }
            // Both conditions must hold. Three calls within the first 24 * 60 * 60 * 1000 =
            // 86400000 ms are counted but show nothing.
            if (launch_count >= 3) {
                if (System.currentTimeMillis() >= date_firstLaunch + (24 * 60 * 60 * 1000)) {
                    showRateDialog(context, editor);
                }
            }
            // The count is committed even when the dialog shows, because the dialog only keeps the
            // editor for a later "rated" write.
            editor.commit();
        }
    } // SHOW RATE DIALOG IF DUE

    /**
     * Builds the dialog's layout in code. If editor is null, tapping Rate opens the store without
     * recording "rated", so the prompt keeps returning.
     */
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor){
        final Dialog dialog = new Dialog(context);
        dialog.setTitle("Rate " + context.getString(R.string.app_name));

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(context);
        tv.setText("We would like to know your feedback for further updates. If you enjoy using " + context.getString(R.string.app_name) + ", please take a moment to rate it with 5 stars. Thanks for your support!");
        // The width is in raw pixels, not density-independent units.
        tv.setWidth(800);
        tv.setPadding(4, 0, 4, 4);
        ll.addView(tv);

        Button b1 = new Button(context);
        b1.setText("Rate " + context.getString(R.string.app_name));
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("rated", true);
                    editor.commit();
                }
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + RadioUtils.packageId)));
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(context);
        b2.setText("Remind me later");
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
                SharedPreferences.Editor edit = prefs.edit();
                // Setting the count to 2 means the next showRateDialogIfDue call raises it to 3.
                // The day has already passed by then, so that next call prompts again.
                edit.putLong("launch_count", 2);
                edit.commit();
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setPadding(50,50,50,50);
        ll.setLayoutParams(layoutParams);

        dialog.setContentView(ll);
        dialog.show();
    }

    /**
     * The value goes into mainActivity's "SETTINGS" store, the same named file that applyTheme
     * reads. apply updates the in-memory copy at once, so an applyTheme call right after sees the
     * new theme.
     */
    public static void saveTheme(int theme, Activity activity) {
        SharedPreferences.Editor editor = mainActivity.getSharedPreferences("SETTINGS", 0).edit();
        editor.putInt("theme", theme);
        editor.apply();
    }

    /**
     * main_layout must exist in the activity, since requestFocus is called on it without a check.
     * The navigation view and splash layout are optional and skipped when absent.
     */
    public static void applyTheme(Activity activity) {
        theme = activity.getSharedPreferences("SETTINGS", 0).getInt("theme", 9);
        RelativeLayout mainLayout = (RelativeLayout) activity.findViewById(R.id.main_layout);
        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
        RelativeLayout splashLayout = (RelativeLayout) activity.findViewById(R.id.splash);

        mainLayout.requestFocus();
        // Themes 1 to 8 each paint the three views with the matching drawable, and anything else
        // gets bg_9.
        if(theme == 1){
            mainLayout.setBackgroundResource((R.drawable.bg_1));
            if(navigationView != null) navigationView.setBackgroundResource(R.drawable.bg_1);
            if(splashLayout != null) splashLayout.setBackgroundResource(R.drawable.bg_1);
        }
        else if(theme == 2){
            mainLayout.setBackgroundResource((R.drawable.bg_2));
            if(navigationView != null) navigationView.setBackgroundResource(R.drawable.bg_2);
            if(splashLayout != null) splashLayout.setBackgroundResource(R.drawable.bg_2);
        }
        else if(theme == 3){
            mainLayout.setBackgroundResource((R.drawable.bg_3));
            if(navigationView != null) navigationView.setBackgroundResource(R.drawable.bg_3);
            if(splashLayout != null) splashLayout.setBackgroundResource(R.drawable.bg_3);
        }
        else if(theme == 4){
            mainLayout.setBackgroundResource((R.drawable.bg_4));
            if(navigationView != null) navigationView.setBackgroundResource(R.drawable.bg_4);
            if(splashLayout != null) splashLayout.setBackgroundResource(R.drawable.bg_4);
        }
        else if(theme == 5){
            mainLayout.setBackgroundResource((R.drawable.bg_5));
            if(navigationView != null) navigationView.setBackgroundResource(R.drawable.bg_5);
            if(splashLayout != null) splashLayout.setBackgroundResource(R.drawable.bg_5);
        }
        else if(theme == 6){
            mainLayout.setBackgroundResource((R.drawable.bg_6));
            if(navigationView != null) navigationView.setBackgroundResource(R.drawable.bg_6);
            if(splashLayout != null) splashLayout.setBackgroundResource(R.drawable.bg_6);
        }
        else if(theme == 7){
            mainLayout.setBackgroundResource((R.drawable.bg_7));
            if(navigationView != null) navigationView.setBackgroundResource(R.drawable.bg_7);
            if(splashLayout != null) splashLayout.setBackgroundResource(R.drawable.bg_7);
        }
        else if(theme == 8){
            mainLayout.setBackgroundResource((R.drawable.bg_8));
            if(navigationView != null) navigationView.setBackgroundResource(R.drawable.bg_8);
            if(splashLayout != null) splashLayout.setBackgroundResource(R.drawable.bg_8);
        }
        else {
            mainLayout.setBackgroundResource((R.drawable.bg_9));
            if(navigationView != null) navigationView.setBackgroundResource(R.drawable.bg_9);
            if(splashLayout != null) splashLayout.setBackgroundResource(R.drawable.bg_9);
        }
    }/// APPLY THEME

    /**
     * Returns true for each item it handles and false otherwise, so the caller can deal with other
     * items itself.
     */
    public static boolean handleMenuItem(final Activity activity, MenuItem item, final Context context, final PlaylistManager playlistManager){
        int id = item.getItemId();
        if(id == R.id.action_sleep) {
            showSleepTimerDialog(activity, context, playlistManager);
            return true;
        }

        if(id == R.id.action_theme) {
            showThemeDialog(context, activity);
            return true;
        }

        // adManager must be set before this item is chosen, since it is used without a check.
        if(id == R.id.action_removeads) {
            context.startActivity(new Intent(context, MainActivity.class));
            adManager.launchPurchase();
            return true;
        }

        if(id == R.id.action_removeadstoday) {
            context.startActivity(new Intent(context, MainActivity.class));
            showRewardedAd();
            return true;
        }

        if(id == R.id.action_alarm) {
            context.startActivity(new Intent(context, AlarmListActivity.class));
            return true;
        }

        if (id == R.id.action_share) {
            shareApp(context);
            return true;
        }

        if(id == R.id.action_exit) {
            confirmExit(context, activity);
            return true;
        }

        // adManager must be set here as well before it is called.
        if(id == R.id.action_consumeads) {
            context.startActivity(new Intent(context, MainActivity.class));
            adManager.consumeAds();
            return true;
        }

        return false;
    }/// HANDLE MENU ITEM

    /**
     * Each position must match the case of the same number in the sleep dialog's switch. For
     * example, position 3, "30 Minutes", maps to 30 * 60 * 1000 = 1800000 ms.
     */
    static final CharSequence[] sleepOptions = {"5 Minutes", "10 Minutes", "15 Minutes", "30 Minutes", "45 Minutes", "1 Hour", "2 Hours"};

    /**
     * The labels sit on swapped button roles: "Set" is the negative button and "Stop" the positive
     * one. A selection updates the static fields at once, so even after Cancel the new choice is
     * kept and preselected next time.
     */
    public static void showSleepTimerDialog(final Activity activity, final Context context, final PlaylistManager playlistManager){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setNegativeButton("Set", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface d, final int n) {
                // The timer uses the current static value, either the last selection or the
                // 5-minute default.
                playlistManager.startSleepTimer(sleepTimerMillis);
                d.cancel();
            }
        });
        builder.setPositiveButton("Stop", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // Stopping resets the choice to the first option and its 5 minutes.
                sleepTimerIndex = 0;
                sleepTimerMillis = 300000;
                // Besides resetting the choice, Stop ends playback at once.
                playlistManager.stopPlayback();
                arg0.cancel();
            }
        });
        builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface d, final int n) {
                d.cancel();
            }
        });
        builder.setTitle("Sleep Timer");
        // Preselecting sleepTimerIndex reopens the dialog on the last choice.
        builder.setSingleChoiceItems(sleepOptions, sleepTimerIndex, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface d, final int n) {
                sleepTimerIndex = n;
                switch (n){
                    case 0: sleepTimerMillis = 300000; break;
                    case 1: sleepTimerMillis = 600000; break;
                    case 2: sleepTimerMillis = 900000; break;
                    case 3: sleepTimerMillis = 1800000; break;
                    case 4: sleepTimerMillis = 2700000; break;
                    case 5: sleepTimerMillis = 3600000; break;
                    case 6: sleepTimerMillis = 7200000; break;
                }
            }
        });
        builder.create().show();
    }// SHOW SLEEP TIMER DIALOG

    /**
     * theme_layout must contain views bg_1 to bg_9, or one of the findViewById calls returns null
     * and setting its listener throws.
     */
    public static void showThemeDialog(Context context, final Activity activity){
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setTitle("Choose Theme");

        View themes = activity.getLayoutInflater().inflate(R.layout.theme_layout, null);

        themes.findViewById(R.id.bg_1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The theme is saved before it is applied because applyTheme reads the number back
                // from preferences rather than taking it as an argument.
                saveTheme(1, activity);applyTheme(activity);
                dialog.dismiss();}
        });

        themes.findViewById(R.id.bg_2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveTheme(2, activity);applyTheme(activity);
                dialog.dismiss(); }
        });
        themes.findViewById(R.id.bg_3).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveTheme(3, activity);applyTheme(activity);
                dialog.dismiss(); }
        });
        themes.findViewById(R.id.bg_4).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveTheme(4, activity);applyTheme(activity);
                dialog.dismiss(); }
        });
        themes.findViewById(R.id.bg_5).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveTheme(5, activity);applyTheme(activity);
                dialog.dismiss(); }
        });
        themes.findViewById(R.id.bg_6).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveTheme(6, activity);applyTheme(activity);
                dialog.dismiss(); }
        });
        themes.findViewById(R.id.bg_7).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveTheme(7, activity);applyTheme(activity);
                dialog.dismiss(); }
        });
        themes.findViewById(R.id.bg_8).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveTheme(8, activity);applyTheme(activity);
                dialog.dismiss(); }
        });
        themes.findViewById(R.id.bg_9).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveTheme(9, activity);applyTheme(activity);
                dialog.dismiss(); }
        });
        dialog.setContentView(themes);
        dialog.show();

    }// SHOW THEME DIALOG

    /**
     * Opens a chooser so the user picks the app to share with; the text carries a Play Store link
     * built from packageId.
     */
    public static void shareApp(Context context){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        sendIntent
                .putExtra(
                        Intent.EXTRA_TEXT,
                        "I use " + context.getString(R.string.app_name) + ". Try it !! "
                                + "https://play.google.com/store/apps/details?id="
                                + RadioUtils.packageId);
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, "Share via"));
    }// SHARE APP

    /**
     * Sends the request and forgets it: every callback is empty, so failures are ignored and
     * nothing waits for the reply. fm_id is appended as given, and each call creates a new client.
     */
    public static void reportError(String fmId){
        com.loopj.android.http.AsyncHttpClient loadDataClient = new com.loopj.android.http.AsyncHttpClient();
        loadDataClient.get(RadioUtils.baseUrl + "api/adderror?fm_id=" + fmId, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int statusCode) {
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
            @Override
            public void onStart() {
            }
        });
    }// REPORT STATION ERROR

    /**
     * Same fire-and-forget pattern as reportError, against the listen counter.
     */
    public static void reportListen(String fmId){
        com.loopj.android.http.AsyncHttpClient loadDataClient = new com.loopj.android.http.AsyncHttpClient();
        loadDataClient.get(RadioUtils.baseUrl + "api/addlisten?fm_id=" + fmId, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int statusCode) {
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
            @Override
            public void onStart() {
            }
        });
    }// REPORT LISTEN

    /**
     * Called only from addFavourite after a new row is written; removing a favourite sends
     * nothing.
     */
    public static void addToServerFavourites(String fmId){
        com.loopj.android.http.AsyncHttpClient loadDataClient = new com.loopj.android.http.AsyncHttpClient();
        loadDataClient.get(RadioUtils.baseUrl + "api/addfav?fm_id=" + fmId, new AsyncHttpResponseHandler() {
            @Override
            public void onRetry(int statusCode) {
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
            @Override
            public void onStart() {
            }
        });
    }// ADD FAVOURITE TO SERVER

    /**
     * Replaces any click listener already on the view, and every click opens the player with the
     * same "most_popular" type.
     */
    public static void openPlayerOnClick(View view, final Context context){
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, AudioPlayerActivity.class);
                intent.putExtra("type", "most_popular");
                context.startActivity(intent);
            }
        });
    }// OPEN PLAYER ON CLICK

    /**
     * rewardedAd must be assigned before this runs. If no ad is loaded, the alert is shown on
     * mainActivity, not on the screen that called.
     */
    public static void showRewardedAd(){
        if (rewardedAd.isLoaded()) {
            rewardedAd.show();
        } else {
            showAlert("Not Available Now", "No promo videos found now. Please try after sometime.", mainActivity);
        }
    }// SHOW REWARDED AD

    /**
     * Compares the stored "noadday" text with today formatted as two-digit day, short month name
     * and four-digit year in the device's default locale. A value stored under another language's
     * month names will not match.
     */
    public static void checkNoAdToday(){
        SharedPreferences prefs = mainActivity.getSharedPreferences("SETTINGS", 0);
        String noAdDay = prefs.getString("noadday", "");

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        Date date = Calendar.getInstance().getTime();
        String today = dateFormat.format(date);
        System.out.println("Current date => " + today);

        // Only an exact text match for today hides the ads; an empty or older stored day leaves
        // noAdToday false.
        if(noAdDay.equals(today)) {
            noAdToday = true;
            mainActivity.hideAds();
        }
        else noAdToday = false;
    }// CHECK NO AD TODAY

    /**
     * The Ok listener is empty; the button closes the dialog by itself.
     */
    public static void showAlert(String title, String message, Context context){
        new android.support.v7.app.AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    } // SHOW ALERT

    /**
     * A language longer than one character hides the languages and locations items; otherwise
     * all_stations is hidden. Country "India" or "india" also hides locations. For example,
     * language "Tamil" and country "India" leave all_stations visible and hide the other two. A
     * null language hides all_stations and keeps languages visible.
     */
    public static void configureDrawerMenu(Activity activity){
        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
        if(navigationView != null) {
            Menu menu = navigationView.getMenu();
            if(menu != null) {
                if (RadioUtils.language != null && RadioUtils.language.length() > 1) {
                    menu.findItem(R.id.languages).setVisible(false);
                    menu.findItem(R.id.locations).setVisible(false);
                }
                else menu.findItem(R.id.all_stations).setVisible(false);

                if(RadioUtils.country != null && (RadioUtils.country.equals("India") || RadioUtils.country.equals("india"))){
                    menu.findItem(R.id.locations).setVisible(false);
                }
            }
        }
    }// CONFIGURE DRAWER MENU

    /**
     * Yes ends the process, Background sends the task behind other apps, and Review opens the
     * store page. The dialog can be dismissed without choosing.
     */
    public static void confirmExit(final Context context, final Activity activity){
        try {
            new android.support.v7.app.AlertDialog.Builder(context).setTitle("Really Exit?").setMessage("Are you sure you want to exit?").setCancelable(true).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    NotificationManager notificationManager = (NotificationManager) activity.getApplicationContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // Notification 100 is cancelled first. System.exit(0) then ends the whole
                    // process, dropping every static list and setting held in this class.
                    notificationManager.cancel(100);

                    System.exit(0);
                }
            }).setNeutralButton("Background", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    activity.moveTaskToBack(true);
                }
            }).setNegativeButton("Review", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + RadioUtils.packageId)));
                }
            }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }// CONFIRM EXIT
}
