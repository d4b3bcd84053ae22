/*
 * Holds one order row as eight public final strings, set once by the constructor in its parameter
 * order. Nothing is parsed or checked, so values such as total and date stay exactly the text
 * passed in.
 */
package com.garvitia.app.MageNative_OrderActivities;

/**
 * One row of the order list.
 */
public class MageNative_Order_List_Model {
    public final String id;
    public final String number;
    public final String date;
    public final String items;
    public final String total;
    public final String currency;
    public final String extra;
    public final String index;

    public MageNative_Order_List_Model(String id, String number, String date, String items, String total, String currency, String extra, String index) {
        this.id = id;
        this.number = number;
        this.date = date;
        this.items = items;
        this.total = total;
        this.currency = currency;
        this.extra = extra;
        this.index = index;
    }
}
