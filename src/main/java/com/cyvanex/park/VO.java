/*
 * Process-wide mutable static strings for user data and library credentials; MoreActivity reads
 * phone, userGroupID, appKey, appid and userId from them.
 */
package com.cyvanex.park;

public class VO {
    public static String phone = "";
    public static String headimg = "";
    public static String usName = "";
    public static String token = "";
    public static String userId = "";
    public static String appid = "YOUR_APP_ID";
    public static String userGroupID = "YOUR_USER_GROUP_ID";
    public static String appKey = "YOUR_APP_KEY";
}
