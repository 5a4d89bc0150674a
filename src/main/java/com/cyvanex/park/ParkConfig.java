/*
 * Static constants for a server URL prefix and a cache name.
 */
package com.cyvanex.park;

public class ParkConfig {
    public static final String prefUrl = "https://www.parking-server.example/MobileServer/";
    public static final String cacheData = "parkingcache";
}
