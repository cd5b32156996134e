/*
 * Turns the emergency contact list into grid cells showing name, number and photo, with no click
 * handling. Each getView call inflates a new cell, and photos load asynchronously.
 */
package com.zalralio.wifycab.Activities.MainPageUser.EmergencyContacts;

import android.annotation.SuppressLint;
import android.content.Context;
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

public class EmergencyContactsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<EmergencyContactsModel> list;
    LayoutInflater inflater;

    public EmergencyContactsAdapter(Context context, ArrayList<EmergencyContactsModel> list) {
        this.context = context;
        this.list = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public EmergencyContactsModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All cells return id 0.
        return 0;
    }

    /**
     * The ViewHolder lint warning is suppressed because convertView is never reused.
     */
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = inflater.inflate(R.layout.emergency_contacts_grid_item, null);
        TextView name, number;
        final CircleImageView image;
        name = (TextView) v.findViewById(R.id.sos_contact_grid_item_contact_name);
        number = (TextView) v.findViewById(R.id.sos_contact_grid_item_contact_number);
        image = (CircleImageView) v.findViewById(R.id.sos_contact_grid_item_contact);

        name.setText(getItem(position).getName());
        number.setText(getItem(position).getNumber());
        // A null photo keeps the layout's default image; anything else is treated as a URI, and if
        // loading fails the profile placeholder is shown. There is no "police" check here, so that
        // value would go to the image loader as a URI.
        if (getItem(position).getPhoto() != null) {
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
        return v;
    }
}
