/*
 * Holds one promo's five strings. Each defaults to "", so the getters return null only if a setter
 * stored null.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Ride.Components;

/**
 * One promotion offered in the ride request spinner.
 */
public class PromoSpinnerItem {
    /**
     * The empty default for type matters to PromoSpinnerAdapter, which calls equalsIgnoreCase on
     * the first item's type.
     */
    String title = "", details = "", info = "", code = "", type = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
