/*
 * Lists radio stations and lets the user play one or mark it as a favourite. bindHolder fills in
 * name, city and genre, swapping in the language for some list types. It loads the station image
 * with Glide unless listType is "all_stations", and draws a filled or empty heart from
 * isFavourite. Tapping the heart adds or removes the favourite through RadioUtils, flips the
 * in-memory flag and redraws; tapping the image or text asks the hosting FmListActivity to play
 * that position. FmHolder also reads listType, hiding the image for "all_stations".
 */
package obdavia.tamilfmworld.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import obdavia.ethiopiafmworld.R;
import obdavia.tamilfmworld.FmListActivity;
import obdavia.tamilfmworld.RadioUtils;
import obdavia.tamilfmworld.model.FmStation;

import java.util.List;

public class FmAdapter extends RecyclerView.Adapter<FmAdapter.FmHolder> {

    List<FmStation> items ;
    RequestManager imageLoader ;
    Context context ;
    /**
     * Chooses the display variant: bindHolder and FmHolder check for "city_fmlist",
     * "genre_fmlist", "search" and "all_stations". Any other value, including the default empty
     * string, shows city, genre and image.
     */
    String listType = "" ;
    FmAdapter adapter ;

    public FmAdapter(Context context, List<FmStation> itemsList, String listType) {
        this.context = context ;
        items = itemsList ;
        imageLoader = Glide.with(context) ;
        this.listType = listType ;
        adapter = this ;
    }

    @Override
    public FmHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    // Inflates the cell layout from xml when needed
    public FmHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fm_item, parent, false);
        FmHolder holder = new FmHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(FmHolder holder, int position) {
        bindHolder(holder, position);
    }

    // Binds each station in the list to a view
    public void bindHolder(FmHolder holder, final int position) {

        holder.name.setText(items.get(position).fmName);
        holder.city.setText(items.get(position).fmCity);
        // For "city_fmlist", the city text set just above is overwritten with the station's
        // language.
        if (listType.equals("city_fmlist"))
        {
            holder.city.setText(items.get(position).fmLanguage);
        }
        holder.genre.setText(items.get(position).fmGenre);
        // For "genre_fmlist" and "search", the genre text is overwritten with the language in the
        // same way.
        if (listType.equals("genre_fmlist") || listType.equals("search"))
        {
            holder.genre.setText(items.get(position).fmLanguage);
        }

        // "all_stations" rows skip image loading, which matches FmHolder hiding the image view for
        // that type.
        if (!listType.equals("all_stations"))
        {
            imageLoader.load(items.get(position).fmImage).into(holder.image);
        }

        // The icon is set in both states on every bind, so a recycled row never keeps another
        // station's heart.
        if (items.get(position).isFavourite)
        {
            ((ImageView)holder.rootView.findViewById(R.id.favouritebutton)).setImageResource(R.drawable.heart_filled);
        }
        else
        {
            ((ImageView)holder.rootView.findViewById(R.id.favouritebutton)).setImageResource(R.drawable.heart_empty);
        }

        ((RelativeLayout) holder.rootView.findViewById(R.id.favouritebutton_layout)).setOnClickListener(
                new View.OnClickListener()
                {
                    public void onClick(View v)
                    {


                        // If the station is not yet a favourite, every station field is stored
                        // through RadioUtils.addFavourite and the flag is set. Otherwise the flag
                        // is cleared and the favourite is removed by fmId, so the flag and the
                        // stored favourites change together.
                        if (!items.get(position).isFavourite)
                        {
                            RadioUtils.addFavourite(context,items.get(position).fmId, items.get(position).fmName, items.get(position).fmUrl, items.get(position).fmGenre,
                                    items.get(position).fmCity, items.get(position).fmCountry, items.get(position).fmLanguage, items.get(position).fmImage);
                            items.get(position).isFavourite = true ;
                        }
                        else
                        {
                            items.get(position).isFavourite = false ;
                            RadioUtils.removeFavourite(context,items.get(position).fmId) ;
                        }
                        // Rebinds the rows so the heart icon follows the new isFavourite value.
                        adapter.notifyDataSetChanged() ;

                    }
                }
        );

        View.OnClickListener listener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The cast on the next line requires the context to be an FmListActivity;
                // otherwise a tap throws ClassCastException.
                Toast.makeText(context, items.get(position).fmName, Toast.LENGTH_SHORT).show();
                ((FmListActivity)context).playAt(true,position) ;
            }
        };
        // The image and the text part share one listener, so either starts playback; the heart has
        // its own listener.
        holder.imageContainer.setOnClickListener(listener) ;
        holder.textPart.setOnClickListener(listener) ;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Holds the views of one list item
    public class FmHolder extends RecyclerView.ViewHolder {
        // Provide a reference to the views for each list item
        View rootView;
        TextView name;
        TextView city;
        TextView genre;
        ImageView image;
        CardView imageContainer ;
        LinearLayout textPart ;

        public FmHolder(View view) {
            super(view);
            rootView = view ;
            name = (TextView) view.findViewById(R.id.fm_name);
            city = (TextView) view.findViewById(R.id.fm_city);
            genre = (TextView) view.findViewById(R.id.fm_genre);
            image = (ImageView) view.findViewById(R.id.fm_image);
            imageContainer = (CardView) view.findViewById(R.id.fm_image_part) ;
            textPart = (LinearLayout) view.findViewById(R.id.fm_text_part) ;
            // Applied once, when the holder is created. setMargins takes pixel values, so 16 means
            // 16 raw pixels.
            if (listType.equals("all_stations"))
            {
                image.setVisibility(View.GONE);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)imageContainer.getLayoutParams();
                lp.setMargins(16, 0, 16, 0);
            }
        }
    }
}
