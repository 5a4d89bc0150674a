/*
 * Public-field options for the H5 page; sdkVersion starts as "1.0.0" and the others start null.
 */
package cn.com.pelrara.mobileparklibs.h5;

/**
 * 传给H5页面的options参数
 */
public class JsArgsOptions {
	public String schemeHeader;
	public String sdkVersion = "1.0.0";
	public String token;
}
