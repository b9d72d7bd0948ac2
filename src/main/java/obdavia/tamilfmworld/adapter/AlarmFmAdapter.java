/*
 * Lists stations so the user can pick one for an alarm, and highlights the picked row. Tapping a
 * row's text area records its position in selectedPosition and copies that station's fields into
 * public fields of the hosting AlarmSetActivity. It then calls notifyDataSetChanged, so every
 * visible row is bound again. On each bind, bindHolder compares the row's position with
 * selectedPosition and paints it black or transparent, so at most one row appears selected.
 */
package obdavia.tamilfmworld.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import obdavia.ethiopiafmworld.R;
import obdavia.tamilfmworld.AlarmSetActivity;
import obdavia.tamilfmworld.model.FmStation;

import java.util.List;

public class AlarmFmAdapter extends RecyclerView.Adapter<AlarmFmAdapter.AlarmFmHolder> {

    List<FmStation> items ;
    RequestManager imageLoader ;
    Context context ;
    String listType = "" ;
    AlarmFmAdapter adapter ;
    /**
     * -1 matches no row position, so no row is highlighted until the first tap.
     */
    int selectedPosition = -1 ;

    public AlarmFmAdapter(Context context, List<FmStation> itemsList, String listType) {
        this.context = context ;
        items = itemsList ;
        imageLoader = Glide.with(context) ;
        this.listType = listType ;
        adapter = this ;
    }

    @Override
    public AlarmFmHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    // Inflates the cell layout from xml when needed
    public AlarmFmHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.alarm_fm_item, parent, false);
        AlarmFmHolder holder = new AlarmFmHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(AlarmFmHolder holder, int position) {
        bindHolder(holder, position);
    }

    // Binds each station in the list to a view and marks the selected one
    public void bindHolder(AlarmFmHolder holder, final int position) {

        holder.name.setText(items.get(position).fmName);
        holder.city.setText(items.get(position).fmCity);
        holder.genre.setText(items.get(position).fmGenre);

        View.OnClickListener listener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The casts below require the context to be an AlarmSetActivity; any other context
                // throws ClassCastException on the first tap.
                Toast.makeText(context, items.get(position).fmName, Toast.LENGTH_SHORT).show();
                // Stored before the redraw so that the rebinding pass sees the new selection.
                selectedPosition = position ;
                ((AlarmSetActivity)context).stationId = items.get(position).fmId ;
                ((AlarmSetActivity)context).stationName = items.get(position).fmName ;
                ((AlarmSetActivity)context).stationStreamUrl = items.get(position).fmUrl ;
                ((AlarmSetActivity)context).stationGenre = items.get(position).fmGenre ;
                ((AlarmSetActivity)context).stationCity = items.get(position).fmCity ;
                ((AlarmSetActivity)context).stationCountry = items.get(position).fmCountry ;
                ((AlarmSetActivity)context).stationLanguage = items.get(position).fmLanguage ;
                ((AlarmSetActivity)context).stationImageUrl = items.get(position).fmImage ;
                // Rebinds every row, which both clears the old highlight and paints the new one.
                adapter.notifyDataSetChanged() ;
            }
        };
        holder.textPart.setOnClickListener(listener) ;
        // Both branches are needed because holders are recycled: without the transparent reset, a
        // reused holder would keep the black background of a row selected earlier.
        if (selectedPosition == position)
        {
            holder.textPart.setBackgroundColor(Color.BLACK);
        }
        else
        {
            holder.textPart.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Holds the views of one list item
    public class AlarmFmHolder extends RecyclerView.ViewHolder {
        // Provide a reference to the views for each list item
        View rootView;
        TextView name;
        TextView city;
        TextView genre;
        LinearLayout textPart ;

        public AlarmFmHolder(View view) {
            super(view);
            rootView = view ;
            name = (TextView) view.findViewById(R.id.fm_name);
            city = (TextView) view.findViewById(R.id.fm_city);
            genre = (TextView) view.findViewById(R.id.fm_genre);
            // This view is the tap target for selection and also the view whose background marks
            // the selected row.
            textPart = (LinearLayout) view.findViewById(R.id.fm_text_part) ;
        }
    }
}
