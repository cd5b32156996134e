/*
 * Places and animates car markers on a Google map. createCar adds a small icon marker centred on a
 * position, runCar glides an existing marker along the great circle to a new point over RUN_MS,
 * and removeCar halts any glide and deletes the marker. The running map ties each marker to its
 * latest animator, so a new move or a removal cancels the earlier one before acting.
 */
package com.zalralio.wifycab.Backend.GoogleMap;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.LinearInterpolator;

import com.zalralio.wifycab.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws the online drivers' cars for MapLoader: one marker per car with its vehicle type's icon,
 * glided to each new position.
 */
public class CarRunner {
    /** Length of a move; drivers report at most every few seconds. */
    static final int RUN_MS = 2000;
    Context context;
    /**
     * Holds the latest animator for each marker; an entry leaves only when the next move or
     * removeCar replaces or drops it, so a finished animation stays listed until then.
     */
    Map<Marker, ValueAnimator> running = new HashMap<>();

    public CarRunner(Context context) {
        this.context = context;
    }

    public Marker createCar(GoogleMap googleMap, String vehicleType, LatLng position) {
        Bitmap icon = ((BitmapDrawable) context.getResources().getDrawable(iconOf(vehicleType))).getBitmap();
        MarkerOptions options = new MarkerOptions();
        options.position(position);
        // The icon is scaled to 50 x 50 bitmap pixels without filtering, whatever size the
        // drawable has.
        options.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(icon, 50, 50, false)));
        Marker car = googleMap.addMarker(options);
        // The default marker anchor is bottom-centre; anchoring at the middle puts the car's
        // centre on the position, which suits an icon seen from above.
        car.setAnchor(0.5f, 0.5f);
        return car;
    }

    /**
     * A move still running is stopped where it is, and the car goes on from there.
     */
    public void runCar(final Marker car, final LatLng to) {
        // Cancelling first freezes the marker wherever the old glide had reached, and from is read
        // only after that, so the new glide starts there instead of jumping.
        stop(car);
        final LatLng from = car.getPosition();
        ValueAnimator run = ValueAnimator.ofFloat(0f, 1f);
        run.setDuration(RUN_MS);
        run.setInterpolator(new LinearInterpolator());
        run.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The timing is linear, so the car covers equal distances in equal times: after
                // 1000 ms of a 2000 ms move, fraction 0.5 places it halfway along the arc.
                car.setPosition(SphericalUtil.interpolate(from, to, animation.getAnimatedFraction()));
            }
        });
        running.put(car, run);
        run.start();
    }

    public void removeCar(Marker car) {
        stop(car);
        car.remove();
    }

    private void stop(Marker car) {
        ValueAnimator run = running.remove(car);
        if (run != null) {
            run.cancel();
        }
    }

    /**
     * Matching ignores case, so "sedan" and "SEDAN" get the same icon; PICKUP maps to the muv
     * icon, and any other type, the empty string included, gets the mini icon.
     */
    private int iconOf(String vehicleType) {
        if (vehicleType.equalsIgnoreCase("MICRO")) {
            return R.drawable.ic_micro_icon;
        } else if (vehicleType.equalsIgnoreCase("SEDAN")) {
            return R.drawable.ic_sedan_icon;
        } else if (vehicleType.equalsIgnoreCase("PICKUP")) {
            return R.drawable.ic_muv_icon;
        } else if (vehicleType.equalsIgnoreCase("SUV")) {
            return R.drawable.ic_suv_icon;
        } else if (vehicleType.equalsIgnoreCase("AMB")) {
            return R.drawable.ic_amb_icon;
        }
        return R.drawable.ic_mini_icon;
    }
}
