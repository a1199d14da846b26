/*
 * Holds the views of one country row, looked up once when the row is inflated, so
 * CountryAdapter.getView can rebind recycled rows without searching the layout again.
 */
package app.list.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.multiplatform.cheshmak.R;
import com.multiplatform.helper.CircleImageView;

class CountryViewHolder {

    public TextView title;

    public CircleImageView flag;
    public View selectedIcon;
    public CardView container;

    public CountryViewHolder(View base) {
        this.title = base.findViewById(R.id.title_tv);
        this.flag = base.findViewById(R.id.image);
        this.selectedIcon = base.findViewById(R.id.selected_iv);
        this.container = base.findViewById(R.id.container);
    }
}
