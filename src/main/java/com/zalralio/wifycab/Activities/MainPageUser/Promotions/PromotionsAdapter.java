/*
 * Fills a list of promotion rows from PromotionsModel objects and animates each row. getView
 * inflates a new row on every call, copies the item's title, amount and validity text into it,
 * fades it in over 500 ms, and attaches a touch listener. The listener shrinks the row while it is
 * pressed and springs it back to full size when the press ends or is cancelled.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Promotions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalralio.wifycab.R;

import java.util.ArrayList;

/**
 * Reads from the caller's list without copying it, so changes to that list are seen on the next
 * getCount or getView.
 */
public class PromotionsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PromotionsModel> list;
    LayoutInflater inflater ;

    public PromotionsAdapter(Context context, ArrayList<PromotionsModel> list) {
        this.context = context;
        this.list = list;
        // The inflater is taken once here and reused by every getView call.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PromotionsModel getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id of 0.
        return 0;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // The recycled view argument is ignored, so each call builds a fresh row and its own touch
        // listener.
        final View itemView = inflater.inflate(R.layout.promo_offers_list_item,null);

        TextView title = itemView.findViewById(R.id.promo_list_item_title);
        TextView amount_info = itemView.findViewById(R.id.promo_list_item_amount_info);
        TextView validity = itemView.findViewById(R.id.promo_list_item_validity_info);

        // The validity line is always drawn in a fixed soft red, whatever the item holds.
        validity.setTextColor(Color.rgb(220,120,120));

        title.setText(getItem(i).getTitle());
        amount_info.setText(getItem(i).getAmount_info());
        validity.setText(getItem(i).getValidity_info());

        // Starting at alpha 0 and animating to 1 makes each newly built row fade in over half a
        // second.
        itemView.setAlpha(0f);
        itemView.animate().alpha(1f).setDuration(500).start();

        itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // Pressing shrinks the row to 80% on both axes, slowing as it nears that
                        // size.
                        itemView.animate().scaleX(.8f).scaleY(.8f).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        itemView.animate().scaleX(1f).scaleY(1f).setDuration(500).setInterpolator(new BounceInterpolator()).start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        itemView.animate().scaleX(1f).scaleY(1f).setDuration(500).setInterpolator(new BounceInterpolator()).start();
                        break;
                }
                // Returning true for every event claims the whole gesture, so the UP or CANCEL
                // that follows a DOWN reaches this listener and restores the scale.
                return true;
            }
        });
        return itemView;
    }
}
