/*
 * Holds the three display strings for one promotion row. The constructor sets each of them to an
 * empty string, so a model that is never filled in still gives the adapter non-null text.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Promotions;

public class PromotionsModel {
    private String title;
    private String amount_info;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAmount_info() {
        return amount_info;
    }

    public void setAmount_info(String amount_info) {
        this.amount_info = amount_info;
    }

    public String getValidity_info() {
        return validity_info;
    }

    public void setValidity_info(String validity_info) {
        this.validity_info = validity_info;
    }

    private String validity_info;

    public PromotionsModel(){
        title = "";
        amount_info = "";
        validity_info = "";
    }

}
