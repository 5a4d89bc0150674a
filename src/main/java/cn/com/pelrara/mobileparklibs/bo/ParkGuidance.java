/*
 * Public-field record of a guidance point's id, name, floor and x/y coordinates.
 */
package cn.com.pelrara.mobileparklibs.bo;

/**
 * 车场引导点
 */
public class ParkGuidance {
	public String id;
	public String name;
	public double x;
	public double y;
	public String floor;
}
