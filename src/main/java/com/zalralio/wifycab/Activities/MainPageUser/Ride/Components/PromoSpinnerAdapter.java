/*
 * Adapts a list of PromoSpinnerItem to spinner rows and may put an extra row in front. The
 * constructor decides from the first item's type alone whether that row exists. getCount and
 * getItem offset positions by it, and getView fills the promo_spinner_item layout with either the
 * item's texts or the no-promo strings.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Ride.Components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalralio.wifycab.R;

import java.util.List;

/**
 * Rows of the promo spinner. Unless the list is made of invitation promos, row 0 is "no promo" and
 * row i shows item i-1, as RideRequestInitializer's selection listener reads them.
 */
public class PromoSpinnerAdapter extends BaseAdapter {

    Context context;
    List<PromoSpinnerItem> items;
    boolean noPromoRow;

    public PromoSpinnerAdapter(Context context, List<PromoSpinnerItem> items) {
        this.context = context;
        this.items = items;
        // Only item 0's type is compared, case-insensitively, with app_invite. The list must be
        // non-empty, or get(0) throws.
        noPromoRow = !items.get(0).getType().equalsIgnoreCase(RideRequestInitializer.app_invite);
    }

    @Override
    public int getCount() {
        // Example: three ordinary promos give four rows, while three invitation promos give three.
        return noPromoRow ? items.size() + 1 : items.size();
    }

    @Override
    public PromoSpinnerItem getItem(int position) {
        // Row 0 maps to null, which getView renders with the no-promo strings.
        if (noPromoRow) return position == 0 ? null : items.get(position - 1);
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when the spinner offers one. All three texts are set below, with info
        // cleared to "" for the no-promo row, so no text from a previous row survives.
        View v = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.promo_spinner_item, parent, false);
        TextView title = v.findViewById(R.id.promo_item_title);
        TextView details = v.findViewById(R.id.promo_item_details);
        TextView info = v.findViewById(R.id.promo_item_info);
        PromoSpinnerItem item = getItem(position);
        if (item == null) {
            title.setText(R.string.promo_none_title);
            details.setText(R.string.promo_none_details);
            info.setText("");
        } else {
            title.setText(item.getTitle());
            details.setText(item.getDetails());
            info.setText(item.getInfo());
        }
        return v;
    }
}
