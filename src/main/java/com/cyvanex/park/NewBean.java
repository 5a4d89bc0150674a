/*
 * Plain holder of an item's id, name, date, type and image URL.
 */
package com.cyvanex.park;

public class NewBean {
    public int id;
    public String name;
    public String date;
    public String type;
    public String imgurl;
}
