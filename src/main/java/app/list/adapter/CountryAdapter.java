/*
 * Feeds a list of countries to an Android list view, each row showing a flag image loaded
 * asynchronously, the country name and a highlight for selected entries. getCount, getItem and
 * getView read filteredCountries, while the filter and getSelectedCountry read countries. So the
 * full list lives in countries and the visible subset in filteredCountries. A filter run replaces
 * filteredCountries with a new list and asks the view to redraw. The constructor also configures
 * the image loader whose static options getView passes to every flag load.
 */
package app.list.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.core.content.ContextCompat;

import com.multiplatform.cheshmak.R;
import com.multiplatform.model.CountryObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.LinkedList;

public class CountryAdapter extends BaseAdapter implements Filterable {
    /**
     * These are static, so every adapter instance shares them; each constructor call rebuilds them
     * and the latest one wins.
     */
    static DisplayImageOptions displayOptions;
    static ImageLoaderConfiguration loaderConfig;
    static ImageLoader imageLoader;
    /**
     * The full, unfiltered list. The constructor does not set it, so callers assign it before
     * filtering or calling getSelectedCountry.
     */
    public LinkedList<CountryObject> countries;

    public LinkedList<CountryObject> filteredCountries;

    /**
     * Chooses the row layout: 1 gives row_select_country and any other value gives
     * row_select_country2. It is read only when a row is first inflated, so recycled rows keep the
     * layout they were built with.
     */
    public int layoutType = 1;
    public Context context;

    private Filter filter;
    SharedPreferences prefs;

    public CountryAdapter(LinkedList<CountryObject> filteredContacts, Context context) {

        this.context = context;
        // The given list is kept by reference as the visible list until a filter result replaces
        // it.
        this.filteredCountries = filteredContacts;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        displayOptions = builder.build();
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this.context);
        // A memory cache of 41943040 bytes (40 × 1024 × 1024, i.e. 40 MiB), a 100 MiB disk cache
        // and ten loader threads.
        config.memoryCacheSize(41943040);
        config.diskCacheSize(100 * 1024 * 1024);
        config.threadPoolSize(10);
        loaderConfig = config.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(loaderConfig);

        prefs = this.context.getSharedPreferences("init",
                Context.MODE_PRIVATE);
        prefs.edit();

    }

    @Override
    public int getCount() {
        return filteredCountries.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredCountries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        View v = convertView;
        CountryViewHolder holder;

        // A new row is inflated only when the list view offers no recycled one; the holder is
        // stored as the view's tag so later binds skip the view lookups.
        if (v == null) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (layoutType == 1) {
                v = inflater.inflate(R.layout.row_select_country, null);
            } else {
                v = inflater.inflate(R.layout.row_select_country2, null);
            }

            holder = new CountryViewHolder(v);
            v.setTag(holder);
        } else
            holder = (CountryViewHolder) v.getTag();

            imageLoader.displayImage(filteredCountries.get(position).flag_image, holder.flag, displayOptions);

            holder.title.setText(filteredCountries.get(position).name);

            // Both branches set the icon and the card colour because a recycled row may still show
            // the previous item's selection state.
            if(filteredCountries.get(position).is_selected) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.container.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }
            else
            {
                holder.container.setCardBackgroundColor(ContextCompat.getColor(context, R.color.transparent_white));
                holder.selectedIcon.setVisibility(View.GONE);
            }



        return v;
    }

    /**
     * Scans the full list rather than the filtered one, so a selected country hidden by the
     * current filter is still found. If several are selected the last one wins, and null means
     * none is.
     */
    public CountryObject getSelectedCountry()
    {
        CountryObject selectedCountry=null;
        for (int i=0; i<countries.size(); i++) {
            if (countries.get(i).is_selected)
                selectedCountry=countries.get(i);
        }

        return selectedCountry;
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new CountryFilter();

        return filter;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so only
     * publishResults touches the adapter's visible list.
     */
    public class CountryFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            int count = countries.size();
            final LinkedList<CountryObject> nlist = new LinkedList<CountryObject>();
            // Case-insensitive substring match on the name: the query "ir" keeps both "Iran" and
            // "Ireland". An empty query keeps every country because every string contains "".
            String filterString = constraint.toString().toLowerCase();
            for (int i = 0; i < count; i++) {
                if (countries.get(i).name.toLowerCase().contains(filterString))
                    nlist.add(countries.get(i));

            }

            filterResults.count = nlist.size();
            filterResults.values = nlist;

            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // The result replaces filteredCountries wholesale while countries stays intact, so the
            // next query still searches everything.
            filteredCountries = (LinkedList<CountryObject>) results.values;

            notifyDataSetChanged();
        }

    }


}
