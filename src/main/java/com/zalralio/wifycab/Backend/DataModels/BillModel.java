/*
 * Carries a ride bill as fifteen strings: bill and booking dates and times, fares, the promo code
 * with its discount or failure reason, taxes, duration, distance and gross amount. It implements
 * Android's Parcelable so it can be passed between components. writeToParcel writes the fields in
 * a fixed sequence, and the Parcel constructor reads them back in that same sequence. CREATOR
 * calls that constructor to rebuild the object. Amounts stay as text, so no arithmetic or
 * formatting happens here.
 */
package com.zalralio.wifycab.Backend.DataModels;

import android.os.Parcel;
import android.os.Parcelable;

public class BillModel implements Parcelable {

    /**
     * The fields are package-private, so other classes in this package can read or assign them
     * directly without going through the getters.
     */
    String bill_date = "";
    String bill_time = "";
    String minimum_fare = "";
    String total_fare = "";
    String promo_code = "";
    String promo_discount_amount = "";
    String discount_fail_reason = "";
    String taxes = "";
    String tax_amount = "";
    String total_tax = "";
    String book_date = "";
    String book_time = "";
    String duration = "";
    String distance = "";
    String gross_amount = "";

    /**
     * The no-argument constructor leaves every field at "". Use it when building a bill from other
     * data rather than from a Parcel.
     */
    public BillModel() {
    }

    /**
     * This constructor reads strings back strictly by position, so it must mirror writeToParcel
     * exactly. For example, if writeToParcel skipped total_fare, the promo_code string would be
     * read into total_fare, and every later field would shift by one.
     */
    protected BillModel(Parcel in) {
        bill_date = in.readString();
        bill_time = in.readString();
        minimum_fare = in.readString();
        total_fare = in.readString();
        promo_code = in.readString();
        promo_discount_amount = in.readString();
        discount_fail_reason = in.readString();
        taxes = in.readString();
        tax_amount = in.readString();
        total_tax = in.readString();
        book_date = in.readString();
        book_time = in.readString();
        duration = in.readString();
        distance = in.readString();
        // gross_amount is last in both sequences. A new field can be appended after it in both
        // methods without disturbing the positions of the others.
        gross_amount = in.readString();
    }

    public String getGross_amount() {
        return gross_amount;
    }

    public void setGross_amount(String gross_amount) {
        this.gross_amount = gross_amount;
    }

    public String getBill_date() {
        return bill_date;
    }

    public void setBill_date(String bill_date) {
        this.bill_date = bill_date;
    }

    public String getBill_time() {
        return bill_time;
    }

    public void setBill_time(String bill_time) {
        this.bill_time = bill_time;
    }

    public String getMinimum_fare() {
        return minimum_fare;
    }

    public void setMinimum_fare(String minimum_fare) {
        this.minimum_fare = minimum_fare;
    }

    public String getTotal_fare() {
        return total_fare;
    }

    public void setTotal_fare(String total_fare) {
        this.total_fare = total_fare;
    }

    public String getPromo_code() {
        return promo_code;
    }

    public void setPromo_code(String promo_code) {
        this.promo_code = promo_code;
    }

    public String getPromo_discount_amount() {
        return promo_discount_amount;
    }

    public void setPromo_discount_amount(String promo_discount_amount) {
        this.promo_discount_amount = promo_discount_amount;
    }

    public String getDiscount_fail_reason() {
        return discount_fail_reason;
    }

    public void setDiscount_fail_reason(String discount_fail_reason) {
        this.discount_fail_reason = discount_fail_reason;
    }

    public String getTaxes() {
        return taxes;
    }

    public void setTaxes(String taxes) {
        this.taxes = taxes;
    }

    public String getTax_amount() {
        return tax_amount;
    }

    public void setTax_amount(String tax_amount) {
        this.tax_amount = tax_amount;
    }

    public String getTotal_tax() {
        return total_tax;
    }

    public void setTotal_tax(String total_tax) {
        this.total_tax = total_tax;
    }

    public String getBook_date() {
        return book_date;
    }

    public void setBook_date(String book_date) {
        this.book_date = book_date;
    }

    public String getBook_time() {
        return book_time;
    }

    public void setBook_time(String book_time) {
        this.book_time = book_time;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Returns the same static CREATOR instance. Android locates the factory through the public
     * static field itself, not through this method.
     */
    public static Creator<BillModel> getCREATOR() {
        return CREATOR;
    }

    /**
     * This is the factory Android uses to rebuild a BillModel from a Parcel. newArray only
     * allocates an array of the requested size, filled with nulls.
     */
    public static final Creator<BillModel> CREATOR = new Creator<BillModel>() {
        @Override
        public BillModel createFromParcel(Parcel in) {
            return new BillModel(in);
        }

        @Override
        public BillModel[] newArray(int size) {
            return new BillModel[size];
        }
    };

    /**
     * Parcel.writeString accepts null, so a field that was set to null comes back as null, not "",
     * after the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bill_date);
        dest.writeString(bill_time);
        dest.writeString(minimum_fare);
        dest.writeString(total_fare);
        dest.writeString(promo_code);
        dest.writeString(promo_discount_amount);
        dest.writeString(discount_fail_reason);
        dest.writeString(taxes);
        dest.writeString(tax_amount);
        dest.writeString(total_tax);
        dest.writeString(book_date);
        dest.writeString(book_time);
        dest.writeString(duration);
        dest.writeString(distance);
        dest.writeString(gross_amount);
    }

    /**
     * Returns 0 because the bill holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

}
