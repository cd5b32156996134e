/*
 * Parcelable record of one past ride with all fields as strings: ride code, pickup and drop
 * coordinates as "lat,lng" text, time, date, fare, operator, a cancelled flag and who cancelled.
 * Fields default to empty text, and isCancelled defaults to "no", which the adapter reads as not
 * cancelled. The Parcel constructor reads the nine fields in the same order writeToParcel writes
 * them, so both must change together.
 */
package com.zalralio.wifycab.Activities.MainPageUser.PastRidesDriver;

import android.os.Parcel;
import android.os.Parcelable;

public class PastRideListModel implements Parcelable {
    /**
     * Used to build a record through the setters, starting from the field defaults.
     */
    public PastRideListModel() {
    }

    /**
     * Field initialisers run before this body, so parcelled values overwrite the defaults; a null
     * that was written comes back as null, not as the default.
     */
    protected PastRideListModel(Parcel in) {
        ride_code = in.readString();
        pick_coors = in.readString();
        drop_coors = in.readString();
        time = in.readString();
        date = in.readString();
        money = in.readString();
        operator = in.readString();
        isCancelled = in.readString();

        cancelledBy = in.readString();
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild records and arrays from a Parcel.
     */
    public static final Creator<PastRideListModel> CREATOR = new Creator<PastRideListModel>() {
        @Override
        public PastRideListModel createFromParcel(Parcel in) {
            return new PastRideListModel(in);
        }

        @Override
        public PastRideListModel[] newArray(int size) {
            return new PastRideListModel[size];
        }
    };

    public String getIsCancelled() {
        return isCancelled;
    }

    public void setIsCancelled(String isCancelled) {
        this.isCancelled = isCancelled;
    }

    public String getCancelledBy() {
        return cancelledBy;
    }

    public void setCancelledBy(String cancelledBy) {
        this.cancelledBy = cancelledBy;
    }

    /**
     * The adapter compares this with "yes" ignoring case; any other value counts as not cancelled.
     */
    String isCancelled = "no";
    String cancelledBy = "";

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    String operator = "";
    String ride_code = "";
    /**
     * The adapter splits this on a comma into latitude and longitude.
     */
    String pick_coors = "";

    public String getRide_code() {
        return ride_code;
    }

    public void setRide_code(String ride_code) {
        this.ride_code = ride_code;
    }

    public String getPick_coors() {
        return pick_coors;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPick_coors(String pick_coors) {
        this.pick_coors = pick_coors;
    }

    public String getDrop_coors() {
        return drop_coors;
    }

    public void setDrop_coors(String drop_coors) {
        this.drop_coors = drop_coors;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    /**
     * Same "lat,lng" format as the pickup coordinates; the adapter reads both.
     */
    String drop_coors = "";
    String time = "";
    String date = "";
    String money = "";


    @Override
    public int describeContents() {
        // Zero, since the record holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Nine strings in a fixed order that the Parcel constructor reads back one for one.
        parcel.writeString(ride_code);
        parcel.writeString(pick_coors);
        parcel.writeString(drop_coors);
        parcel.writeString(time);
        parcel.writeString(date);
        parcel.writeString(money);
        parcel.writeString(operator);
        parcel.writeString(isCancelled);
        parcel.writeString(cancelledBy);
    }
}
