/*
 * Public-field record of a map point's x/y coordinates, floor and space code.
 */
package cn.com.pelrara.mobileparklibs.bo;

/**
 * 车场地图上的点位(车位、入口、当前位置)
 */
public class ParkingSpacePoint {
	public double x;
	public double y;
	public String floor;
	public String parkingspace;
}
