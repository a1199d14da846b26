/*
 * Caches the content text view of one notification row so recycled rows are rebound without
 * another lookup.
 */
package app.list.adapter;

import android.view.View;
import android.widget.TextView;

import com.multiplatform.cheshmak.R;

class NotificationViewHolder {

    public TextView contentView;

    public NotificationViewHolder(View base) {
        this.contentView = base.findViewById(R.id.content_tv);
    }
}
