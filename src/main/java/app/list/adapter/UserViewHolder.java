/*
 * Caches the views of one explore row so UserAdapter.getView can rebind recycled rows without
 * repeated lookups. As getView uses them, item1_tv holds the name, item2_tv the country, item3_tv
 * the age, icon1 the VIP mark and icon2 the verified mark.
 */
package app.list.adapter;

import android.view.View;
import android.widget.TextView;

import com.google.android.ads.nativetemplates.TemplateView;
import com.multiplatform.cheshmak.R;
import com.multiplatform.helper.CircleImageView;

class UserViewHolder {

    public TextView nameView;
    public TextView countryView;
    public TextView ageView;
    public CircleImageView avatar;
    public TextView dateView;
    public View vipIcon;
    public View verifiedIcon;
    public View container;
    public TemplateView adView;
    public TextView undoButton;

    public UserViewHolder(View base) {
        this.nameView = base.findViewById(R.id.item1_tv);
        this.countryView = base.findViewById(R.id.item2_tv);
        this.ageView = base.findViewById(R.id.item3_tv);
        this.avatar = base.findViewById(R.id.image);
        this.dateView = base.findViewById(R.id.date_tv);
        this.vipIcon = base.findViewById(R.id.icon1);
        this.verifiedIcon = base.findViewById(R.id.icon2);
        this.container = base.findViewById(R.id.container);
        this.adView = base.findViewById(R.id.ads_view);
        this.undoButton = base.findViewById(R.id.undo_btn);
    }
}
