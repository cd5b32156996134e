package com.zalralio.wifycab.Activities.MainPageUser.PastRidesDriver;

/**
 * The adapter of the mixed past-ride list; rows (Item) report their kind as a RowType ordinal.
 */
public class TwoTextArrayAdapter {
    public enum RowType {
        LIST_ITEM
    }
}
