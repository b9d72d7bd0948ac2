/*
 * Shows stations in a horizontal strip, each with its name and an image loaded by Glide. A tap
 * shows the station name and calls playStation on the hosting MainActivity. The call passes the
 * row position together with the listTag given at construction.
 */
package obdavia.tamilfmworld.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import obdavia.ethiopiafmworld.R;
import obdavia.tamilfmworld.MainActivity;
import obdavia.tamilfmworld.model.FmStation;

import java.util.List;

public class HorizontalFmAdapter extends RecyclerView.Adapter<HorizontalFmAdapter.HorizontalFmHolder> {

    List<FmStation> items ;
    RequestManager imageLoader ;
    Context context ;
    /**
     * Passed through unchanged to MainActivity.playStation along with the tapped position.
     */
    String listTag ;

    public HorizontalFmAdapter(Context context, List<FmStation> itemsList, String listTag) {
        this.context = context ;
        items = itemsList ;
        this.listTag = listTag ;
        imageLoader = Glide.with(context) ;
    }

    @Override
    public HorizontalFmHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    // Inflates the cell layout from xml when needed
    public HorizontalFmHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.horizontal_fm_item, parent, false);
        HorizontalFmHolder holder = new HorizontalFmHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(HorizontalFmHolder holder, int position) {
        bindHolder(holder, position);
    }

    // Binds each station in the list to a view
    public void bindHolder(HorizontalFmHolder holder, final int position) {

        holder.name.setText(items.get(position).fmName);

        // Glide loads the image asynchronously; loading into the same ImageView replaces any
        // earlier request made for a recycled holder.
        imageLoader.load(items.get(position).fmImage).into(holder.image);

        // The cast inside requires the context to be a MainActivity; any other context throws
        // ClassCastException on tap.
        holder.itemView.setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        Toast.makeText(context,items.get(position).fmName,Toast.LENGTH_SHORT).show() ;
                        ((MainActivity)context).playStation(true,position,listTag) ;
                    }
                }
        );

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Holds the views of one list item
    public class HorizontalFmHolder extends RecyclerView.ViewHolder {
        // Provide a reference to the views for each list item

        TextView name;
        ImageView image;

        public HorizontalFmHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.fm_name);
            image = (ImageView) view.findViewById(R.id.fm_image);

        }
    }
}
