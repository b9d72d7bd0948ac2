/*
 * Shows genres with their station counts and opens the station list for a tapped genre. bindHolder
 * fills in the count and name of the Genre at each position and puts a click listener on the whole
 * row. The click starts FmListActivity with the type "genre_fmlist", the genre id, and the
 * upper-cased genre name as the page title.
 */
package obdavia.tamilfmworld.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import obdavia.ethiopiafmworld.R;
import obdavia.tamilfmworld.FmListActivity;
import obdavia.tamilfmworld.model.Genre;

import java.util.List;

public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreHolder> {

    List<Genre> items ;
    RequestManager imageLoader ;
    Context context ;
    String listType = "" ;
    GenreAdapter adapter ;

    public GenreAdapter(Context context, List<Genre> itemsList, String listType) {
        this.context = context ;
        items = itemsList ;
        imageLoader = Glide.with(context) ;
        this.listType = listType ;
        adapter = this ;
    }

    @Override
    public GenreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    // Inflates the cell layout from xml when needed
    public GenreHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.genre_item, parent, false);
        GenreHolder holder = new GenreHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(GenreHolder holder, int position) {
        bindHolder(holder, position);
    }

    // Binds each genre in the list to a view
    public void bindHolder(GenreHolder holder, final int position) {


        // A count of 3 shows as "3 Stations"; there is no singular form for 1.
        holder.stationCount.setText(items.get(position).stationCount + " Stations");
        holder.genreName.setText(items.get(position).name);


        View.OnClickListener listener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(context, FmListActivity.class);
                // This is the same "genre_fmlist" value that FmAdapter checks when it shows the
                // language in place of the genre.
                intent.putExtra("type","genre_fmlist");
                intent.putExtra("fm_genre_id",items.get(position).id) ;
                // toUpperCase with no argument uses the device's default locale, so the casing of
                // the title follows that locale.
                intent.putExtra("page_title", items.get(position).name.toUpperCase()) ;
                context.startActivity(intent);
            }
        };
        // Set again on every bind because holders are reused, and each listener captures the
        // position it was bound with.
        holder.rootView.setOnClickListener(listener);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Holds the views of one list item
    public class GenreHolder extends RecyclerView.ViewHolder {
        // Provide a reference to the views for each list item
        View rootView ;
        TextView stationCount;
        TextView genreName;

        public GenreHolder(View view) {
            super(view);
            rootView = view ;
            stationCount = (TextView) view.findViewById(R.id.fm_columncount);
            genreName = (TextView) view.findViewById(R.id.fm_genre);

        }
    }
}
