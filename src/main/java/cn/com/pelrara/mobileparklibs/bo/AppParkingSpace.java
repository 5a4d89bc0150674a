/*
 * Public-field holder for one parking space's park, code, floor, coordinates and status.
 */
package cn.com.pelrara.mobileparklibs.bo;

/**
 * 车位信息
 */
public class AppParkingSpace {
	public String parkID;
	public String parkingspace;
	public String floor;
	public double x;
	public double y;
	public int status;
}
