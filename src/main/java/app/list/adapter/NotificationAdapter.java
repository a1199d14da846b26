/*
 * Supplies notification rows to a list view, each row showing only the notification's content
 * text. getCount, getItem and getView read notifications, while the filter searches
 * filteredNotifications. Both start as the same list from the constructor. A filter run matches
 * titles, assigns its result to notifications and asks the view to redraw.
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

import com.multiplatform.cheshmak.R;
import com.multiplatform.helper.AppConfig;
import com.multiplatform.model.NotificationObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.LinkedList;

public class NotificationAdapter extends BaseAdapter implements Filterable {
    public LinkedList<NotificationObject> notifications;
    /**
     * Starts as the same list object as notifications. The filter always searches it, so each
     * query narrows from this list instead of from the previous result.
     */
    public LinkedList<NotificationObject> filteredNotifications;
    public Context context;
    static ImageLoaderConfiguration loaderConfig;
    static ImageLoader imageLoader;
    SharedPreferences prefs;
    private Filter filter;

    public NotificationAdapter(LinkedList<NotificationObject> notificationObjects, Context context) {
        this.context = context;

        this.notifications = notificationObjects;
        filteredNotifications = notificationObjects;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);



        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        DisplayImageOptions options = builder.build();

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this.context);
        // A 40 MiB memory cache (41943040 = 40 × 1024 × 1024 bytes), a 100 MiB disk cache and ten
        // loader threads, applied to the image loader singleton returned by
        // ImageLoader.getInstance.
        config.memoryCacheSize(41943040);
        config.diskCacheSize(100 * 1024 * 1024);
        config.threadPoolSize(10);
        loaderConfig = config.build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(loaderConfig);

        prefs = this.context.getSharedPreferences("init",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        AppConfig.getBaseUrl();
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        View v = convertView;
        NotificationViewHolder holder;

        // Inflates only when no recycled row is offered, and keeps the holder in the view's tag
        // for later reuse.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.row_notification, null);

            holder = new NotificationViewHolder(v);
            v.setTag(holder);
        } else
            holder = (NotificationViewHolder) v.getTag();


        // Only content is shown while the filter matches on title, so a row can match a query on
        // text it does not display.
        holder.contentView.setText(notifications.get(position).content);

        return v;
    }

    @Override
    public Filter getFilter() {
        if (filter == null)
            filter = new NotificationFilter();

        return filter;
    }

    /**
     * Filter does the search on a worker thread and hands the result to publishResults on the UI
     * thread.
     */
    public class NotificationFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            final LinkedList<NotificationObject> nlist = new LinkedList<NotificationObject>();
            // Case-insensitive substring test on the title: the query "new" keeps a title "New
            // message", and an empty query keeps every notification.
            String filterString = constraint.toString().toLowerCase();
            for (int i = 0; i < filteredNotifications.size(); i++) {
                if (filteredNotifications.get(i).title.toLowerCase().contains(filterString))
                    nlist.add(filteredNotifications.get(i));
            }

            filterResults.count = nlist.size();
            filterResults.values = nlist;

            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {
            // Replacing notifications changes what getCount and getView report.
            // filteredNotifications is left alone, so a later, shorter query can bring items back.
            notifications = (LinkedList<NotificationObject>) results.values;

            notifyDataSetChanged();
        }

    }
}
