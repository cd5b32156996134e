/*
 * Carries a ride request as twenty strings: route endpoints with their coordinates and place
 * names, the user's own position and place, distance, estimated fare, contact and id, vehicle,
 * ride code, type, date, time and promo code. It implements Android's Parcelable so it can travel
 * between components. writeToParcel writes the fields in one fixed sequence, and the Parcel
 * constructor reads them back in that same sequence. CREATOR uses that constructor to rebuild
 * instances. Every field defaults to "" and is kept as text.
 */
package com.zalralio.wifycab.Backend.DataModels;

import android.os.Parcel;
import android.os.Parcelable;

public class RideRequestModel implements Parcelable {
    /**
     * The User_Latitude, User_Longitude and User_Place fields are separate from the From_ fields,
     * so nothing here ties the user's position to the pickup point. As in the other models, the
     * setters assign without "this." because each parameter name differs from its field only in
     * letter case.
     */
    private String Ride_ID = "", From_Latitude = "", From_Longitude = "", To_Latitude = "", To_Longitude = "", Distance = "",
            Estimated_Fare = "", User_Mobile = "", User_Latitude = "", User_Longitude = "", Vehicle = "",
            From_PLace = "", To_Place = "", User_Place = "", User_ID = "", Ride_OTP = "", Ride_Type = "",
            Ride_Date = "", Ride_Time = "", Promo_Code = "";

    /**
     * The no-argument constructor leaves all twenty fields at "". It is used when filling a
     * request through setters rather than from a Parcel.
     */
    public RideRequestModel() {
    }

    /**
     * Values are matched purely by position, so this sequence must equal writeToParcel's. For
     * example, Ride_OTP is the sixteenth string in both methods. If User_ID were dropped from one
     * method only, the ride code would land in User_ID and every later field would shift.
     */
    protected RideRequestModel(Parcel in) {
        Ride_ID = in.readString();
        From_Latitude = in.readString();
        From_Longitude = in.readString();
        To_Latitude = in.readString();
        To_Longitude = in.readString();
        Distance = in.readString();
        Estimated_Fare = in.readString();
        User_Mobile = in.readString();
        User_Latitude = in.readString();
        User_Longitude = in.readString();
        Vehicle = in.readString();
        From_PLace = in.readString();
        To_Place = in.readString();
        User_Place = in.readString();
        User_ID = in.readString();
        Ride_OTP = in.readString();
        Ride_Type = in.readString();
        Ride_Date = in.readString();
        Ride_Time = in.readString();
        // Promo_Code is read last, matching its final position in writeToParcel. New fields are
        // easiest to add after it in both methods.
        Promo_Code = in.readString();
    }

    public String getPromo_Code() {
        return Promo_Code;
    }

    public void setPromo_Code(String promo_Code) {
        Promo_Code = promo_Code;
    }

    public String getRide_Date() {
        return Ride_Date;
    }

    public void setRide_Date(String ride_Date) {
        Ride_Date = ride_Date;
    }

    public String getRide_Time() {
        return Ride_Time;
    }

    public void setRide_Time(String ride_Time) {
        Ride_Time = ride_Time;
    }

    public String getRide_Type() {
        return Ride_Type;
    }

    public void setRide_Type(String ride_Type) {
        Ride_Type = ride_Type;
    }

    public String getRide_OTP() {
        return Ride_OTP;
    }

    public void setRide_OTP(String ride_OTP) {
        Ride_OTP = ride_OTP;
    }

    public String getUser_ID() {
        return User_ID;
    }

    public void setUser_ID(String user_ID) {
        User_ID = user_ID;
    }

    public String getUser_Place() {
        return User_Place;
    }

    public void setUser_Place(String user_Place) {
        User_Place = user_Place;
    }

    /**
     * The getter and setter keep the From_PLace spelling, so callers must use these exact names.
     */
    public String getFrom_PLace() {
        return From_PLace;
    }

    public void setFrom_PLace(String from_PLace) {
        From_PLace = from_PLace;
    }

    public String getTo_Place() {
        return To_Place;
    }

    public void setTo_Place(String to_Place) {
        To_Place = to_Place;
    }

    public String getRide_ID() {
        return Ride_ID;
    }

    public void setRide_ID(String ride_ID) {
        Ride_ID = ride_ID;
    }

    public String getFrom_Latitude() {
        return From_Latitude;
    }

    public void setFrom_Latitude(String from_Latitude) {
        From_Latitude = from_Latitude;
    }

    public String getFrom_Longitude() {
        return From_Longitude;
    }

    public void setFrom_Longitude(String from_Longitude) {
        From_Longitude = from_Longitude;
    }

    public String getTo_Latitude() {
        return To_Latitude;
    }

    public void setTo_Latitude(String to_Latitude) {
        To_Latitude = to_Latitude;
    }

    public String getTo_Longitude() {
        return To_Longitude;
    }

    public void setTo_Longitude(String to_Longitude) {
        To_Longitude = to_Longitude;
    }

    public String getDistance() {
        return Distance;
    }

    public void setDistance(String distance) {
        Distance = distance;
    }

    public String getEstimated_Fare() {
        return Estimated_Fare;
    }

    public void setEstimated_Fare(String estimated_Fare) {
        Estimated_Fare = estimated_Fare;
    }

    public String getUser_Mobile() {
        return User_Mobile;
    }

    public void setUser_Mobile(String user_Mobile) {
        User_Mobile = user_Mobile;
    }

    public String getUser_Latitude() {
        return User_Latitude;
    }

    public void setUser_Latitude(String user_Latitude) {
        User_Latitude = user_Latitude;
    }

    public String getUser_Longitude() {
        return User_Longitude;
    }

    public void setUser_Longitude(String user_Longitude) {
        User_Longitude = user_Longitude;
    }

    public String getVehicle() {
        return Vehicle;
    }

    public void setVehicle(String vehicle) {
        Vehicle = vehicle;
    }

    /**
     * Parcel.writeString accepts null, so a field set to null survives the round trip as null, not
     * "". The write sequence here is the contract the Parcel constructor depends on.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Ride_ID);
        dest.writeString(From_Latitude);
        dest.writeString(From_Longitude);
        dest.writeString(To_Latitude);
        dest.writeString(To_Longitude);
        dest.writeString(Distance);
        dest.writeString(Estimated_Fare);
        dest.writeString(User_Mobile);
        dest.writeString(User_Latitude);
        dest.writeString(User_Longitude);
        dest.writeString(Vehicle);
        dest.writeString(From_PLace);
        dest.writeString(To_Place);
        dest.writeString(User_Place);
        dest.writeString(User_ID);
        dest.writeString(Ride_OTP);
        dest.writeString(Ride_Type);
        dest.writeString(Ride_Date);
        dest.writeString(Ride_Time);
        dest.writeString(Promo_Code);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This is the factory Android requires on a Parcelable. createFromParcel delegates to the
     * positional constructor, and newArray returns an array of nulls of the requested size.
     */
    public static final Creator<RideRequestModel> CREATOR = new Creator<RideRequestModel>() {
        @Override
        public RideRequestModel createFromParcel(Parcel in) {
            return new RideRequestModel(in);
        }

        @Override
        public RideRequestModel[] newArray(int size) {
            return new RideRequestModel[size];
        }
    };
}
