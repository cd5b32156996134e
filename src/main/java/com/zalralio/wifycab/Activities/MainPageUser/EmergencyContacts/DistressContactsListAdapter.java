/*
 * Turns a list of emergency contacts into list rows that show name, number and photo; tapping a
 * row opens the phone dialer on that number. Every getView call inflates a fresh row. The two
 * height helpers measure one more freshly inflated row so the list can be sized from outside.
 */
package com.zalralio.wifycab.Activities.MainPageUser.EmergencyContacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalralio.wifycab.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class DistressContactsListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<EmergencyContactsModel> list;
    LayoutInflater inflater;

    public DistressContactsListAdapter(Context context, ArrayList<EmergencyContactsModel> list) {
        this.context = context;
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * measure(0,0) passes UNSPECIFIED for both dimensions, so the row reports its natural
     * wrap-content height with no parent limit.
     */
    public int getItemHeight() {
        View item = inflater.inflate(R.layout.distress_call_list_item, null);
        item.measure(0,0);
        return item.getMeasuredHeight();
    }
    /**
     * Assumes every row is as tall as the one measured row: three contacts with a 120-pixel row
     * give 360.
     */
    public int getTotalHeight(){
        View item = inflater.inflate(R.layout.distress_call_list_item, null);
        item.measure(0,0);
        return (item.getMeasuredHeight())*getCount();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public EmergencyContactsModel getItem(int position) {
        return list.get(position);
    }

    /**
     * Every row reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * convertView is ignored and a new row is inflated each time, which is what the ViewHolder
     * lint suppression covers.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = inflater.inflate(R.layout.distress_call_list_item, null);
        TextView name, number;
        final CircleImageView image;
        name = (TextView) v.findViewById(R.id.dist_call_list_item_name);
        number = (TextView) v.findViewById(R.id.dist_call_list_item_number);
        image = (CircleImageView) v.findViewById(R.id.dist_call_list_item_image);

        name.setText(getItem(position).getName());
        number.setText(getItem(position).getNumber());
        // A photo value of "police", in any letter case, selects the bundled badge instead of
        // being loaded; a null photo leaves the layout's default image.
        if (getItem(position).getPhoto() != null && getItem(position).getPhoto().equalsIgnoreCase("police")) {
            image.setImageResource(R.drawable.police_badge);
        } else if (getItem(position).getPhoto() != null) {
            // Any other non-null photo is parsed as a URI and loaded asynchronously; on failure
            // the profile placeholder is set instead.
            Picasso.with(context).load(Uri.parse(getItem(position).getPhoto())).into(image, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    image.setImageResource(R.drawable.profile_image);
                }
            });
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobile = getItem(position).getNumber();
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Intent mIntent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + mobile);
                mIntent.setData(data);
                context.startActivity(mIntent);
            }
        });
        return v;
    }
}
