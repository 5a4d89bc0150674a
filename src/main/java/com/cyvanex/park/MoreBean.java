/*
 * Plain holder for one grid entry: label, icon reference and page ID.
 */
package com.cyvanex.park;

public class MoreBean {
    public int id;
    public String name;
    public String imgurl;
    public String pageID;
}
