/*
 * Shows languages with their station counts and opens the station list for a tapped language.
 * bindHolder fills in the count and name of the Language at each position and puts a click
 * listener on the whole row. When RadioUtils.country is "India" or "india", the count is hidden
 * and the launch intent gets an empty fm_country_name extra. The click starts FmListActivity with
 * the type "language_fmlist", the language id, and the upper-cased name as the page title.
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
import obdavia.tamilfmworld.RadioUtils;
import obdavia.tamilfmworld.model.Language;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageHolder> {

    List<Language> items ;
    RequestManager imageLoader ;
    Context context ;
    String listType = "" ;
    LanguageAdapter adapter ;

    public LanguageAdapter(Context context, List<Language> itemsList, String listType) {
        this.context = context ;
        items = itemsList ;
        imageLoader = Glide.with(context) ;
        this.listType = listType ;
        adapter = this ;
    }

    @Override
    public LanguageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    // Inflates the cell layout from xml when needed
    public LanguageHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.language_item, parent, false);
        LanguageHolder holder = new LanguageHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(LanguageHolder holder, int position) {
        bindHolder(holder, position);
    }

    // Binds each language in the list to a view
    public void bindHolder(LanguageHolder holder, final int position) {


        // The count text is set before the country check. Only the exact spellings "India" and
        // "india" match, so "INDIA" still shows the count.
        holder.stationCount.setText(items.get(position).stationCount + " Stations");
            // The station count is hidden when the country is India
            if (RadioUtils.country != null && (RadioUtils.country.equals("India") || RadioUtils.country.equals("india")))
                holder.stationCount.setVisibility(View.GONE);
            holder.languageName.setText(items.get(position).name);


        View.OnClickListener listener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(context, FmListActivity.class);
                intent.putExtra("type","language_fmlist");
                // The null check comes first, so equals is never called on a null country. For any
                // other country, or a null one, the fm_country_name extra is left out altogether.
                if (RadioUtils.country != null && (RadioUtils.country.equals("India") || RadioUtils.country.equals("india")))
                    intent.putExtra("fm_country_name","");
                intent.putExtra("fm_language_id",items.get(position).id) ;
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
    public class LanguageHolder extends RecyclerView.ViewHolder {
        // Provide a reference to the views for each list item
        View rootView ;
        TextView stationCount;
        TextView languageName;

        public LanguageHolder(View view) {
            super(view);
            rootView = view ;
            stationCount = (TextView) view.findViewById(R.id.fm_columncount);
            languageName = (TextView) view.findViewById(R.id.fm_genre);

        }
    }
}
