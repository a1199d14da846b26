package app.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * Lists the reasons a user can be reported for, one text row each. Rows and getCount read
 * filteredItems; the caller may point both lists at the same reasons.
 */
public class ReportTypeAdapter extends BaseAdapter {
    public LinkedList<String> items;
    public LinkedList<String> filteredItems;
    Context context;

    public ReportTypeAdapter(LinkedList<String> items, Context context) {
        this.items = items;
        this.filteredItems = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return filteredItems.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        View v = convertView;
        if (v == null)
            v = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parentView, false);
        ((TextView) v).setText(filteredItems.get(position));
        return v;
    }
}
