/*
 * Shows the stored alarms in a RecyclerView list and lets the user delete one. RecyclerView calls
 * onCreateViewHolder and onBindViewHolder, which hand off to createHolder and bindHolder.
 * bindHolder fills one row from the FmStation at that position, turning its string alarm fields
 * into a 12-hour time, a day name and a repeat label. The remove icon opens a confirmation dialog
 * whose YES button cancels the scheduled alarm through RadioUtils, deletes the stored record,
 * reloads the alarms and redraws the list.
 */
package obdavia.tamilfmworld.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import obdavia.ethiopiafmworld.R;
import obdavia.tamilfmworld.RadioUtils;
import obdavia.tamilfmworld.model.FmStation;

import java.util.List;

public class AlarmAdapter extends RecyclerView.Adapter<AlarmAdapter.AlarmHolder> {

    /**
     * Holds the caller's list reference, so changes the caller makes to that list show up after
     * the next notify call; getItemCount reads its size.
     */
    List<FmStation> items ;
    RequestManager imageLoader ;
    Context context ;
    String listType = "" ;
    AlarmAdapter adapter ;
    int selectedPosition = -1 ;

    /**
     * Indexed by the parsed alarmDay: 0 gives "All Day", 1 gives "Sunday", and so on up to 7,
     * which gives "Saturday".
     */
    final String days[] = { "All Day" , "Sunday" , "Monday" , "Tuesday" , "Wednesday" , "Thursday" , "Friday" , "Saturday" } ;

    /**
     * The context builds the confirmation dialog and is passed to every RadioUtils call, so it has
     * to be one that can show a dialog, such as an Activity.
     */
    public AlarmAdapter(Context context, List<FmStation> itemsList, String listType) {
        this.context = context ;
        items = itemsList ;
        imageLoader = Glide.with(context) ;
        this.listType = listType ;
        adapter = this ;
    }

    @Override
    public AlarmHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    // Inflates the cell layout from xml when needed
    public AlarmHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.alarm_item, parent, false);
        AlarmHolder holder = new AlarmHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(AlarmHolder holder, int position) {
        bindHolder(holder, position);
    }

    // Binds each alarm in the list to a view
    public void bindHolder(AlarmHolder holder, final int position) {

        holder.name.setText(items.get(position).fmName);
        holder.city.setText(items.get(position).fmCity);
        holder.genre.setText(items.get(position).fmGenre);

        // alarmHour is a 24-hour string; e.g. "9" shows "09 : 05 AM", "15" shows "03 : 05 PM",
        // "0" shows "12 : 05 AM" and "12" shows "12 : 05 PM". A non-numeric hour throws
        // NumberFormatException.
        if (Integer.parseInt(items.get(position).alarmHour) < 12)
        {
            // The expression (h + 11) % 12 + 1 folds 24-hour values into 1 to 12: hour 0 gives 11
            // % 12 + 1 = 12, and hour 11 gives 22 % 12 + 1 = 11. The minute is zero-padded the
            // same way, so "5" becomes "05".
            holder.hour.setText(String.format("%02d",(Integer.parseInt(items.get(position).alarmHour) + 11) % 12 + 1) + " : " + String.format("%02d",Integer.parseInt(items.get(position).alarmMinute)) + " AM");
        }
        else
            holder.hour.setText(String.format("%02d",(Integer.parseInt(items.get(position).alarmHour) + 11) % 12 + 1) + " : " +String.format("%02d",Integer.parseInt(items.get(position).alarmMinute)) + " PM");
        // A day value outside 0 to 7 throws ArrayIndexOutOfBoundsException, and a non-numeric one
        // throws NumberFormatException.
        holder.day.setText(days[Integer.parseInt(items.get(position).alarmDay)]);
        // Only the exact string "true" counts as repeating; "True", "1" or any other value shows
        // Repeat Off.
        if (items.get(position).alarmRepeat.equals("true"))
            holder.repeat.setText("Repeat On");
        else
            holder.repeat.setText("Repeat Off");

            // The listener is set again on every bind because holders are reused, and each
            // listener captures the position it was bound with.
            holder.removeButton.setOnClickListener(

                    new View.OnClickListener() {
                        public void onClick(View v) {

                            new android.support.v7.app.AlertDialog.Builder(context)
                                    .setTitle("Remove Alarm")
                                    .setMessage("Do you really want to remove alarm?")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton("YES", new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    // The alarm id is parsed to an int to cancel the
                                                    // scheduled alarm, but it is passed as the raw
                                                    // string to delete the stored record.
                                                    RadioUtils.cancelAlarm(context, Integer.parseInt(items.get(position).alarmId));
                                                    RadioUtils.removeAlarm(context,items.get(position).alarmId);
                                                    // Runs before notifyDataSetChanged, so the redraw
                                                    // comes after the alarms have been reloaded.
                                                    RadioUtils.loadAlarms(context);
                                                    notifyDataSetChanged() ;
                                                }

                                            })
                                    .setNegativeButton("NO", null)
                                    .show();

                        }
                    }

            );

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Holds the views of one list item
    public class AlarmHolder extends RecyclerView.ViewHolder {
        // Provide a reference to the views for each list item
        View rootView;
        TextView name;
        TextView city;
        TextView genre;
        TextView hour ;
        TextView day ;
        TextView repeat ;
        LinearLayout textPart ;
        ImageView removeButton ;

        /**
         * Each child view is looked up once, when the row is created, so bindHolder only has to
         * set values.
         */
        public AlarmHolder(View view) {
            super(view);
            rootView = view ;
            name = (TextView) view.findViewById(R.id.fm_name);
            city = (TextView) view.findViewById(R.id.fm_city);
            genre = (TextView) view.findViewById(R.id.fm_genre);
            hour = (TextView) view.findViewById(R.id.alarmhour);
            day = (TextView) view.findViewById(R.id.alarmday);
            repeat = (TextView) view.findViewById(R.id.alarmrepeat);
            textPart = (LinearLayout) view.findViewById(R.id.fm_text_part) ;
            removeButton = (ImageView) view.findViewById(R.id.removebutton) ;
        }
    }
}
