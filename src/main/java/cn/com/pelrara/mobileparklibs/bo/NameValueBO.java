/*
 * Name/value pair with no setters, plus a string form that joins the two with "|".
 */
package cn.com.pelrara.mobileparklibs.bo;

/**
 * 键值对, toSplitStr()写成"名称|值", new NameValueBO(String)从中读回
 */
public class NameValueBO {
	private static final String SPLIT = "|";
	private String name;
	private String value;

	public NameValueBO(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Splits at the first "|" only, so "a|b|c" gives name "a" and value "b|c"; with no "|" the
	 * whole string is the name and the value is "". A name containing "|" therefore does not
	 * survive a round trip through toSplitStr.
	 */
	public NameValueBO(String splitStr) {
		int i = splitStr.indexOf(SPLIT);
		name = i < 0 ? splitStr : splitStr.substring(0, i);
		value = i < 0 ? "" : splitStr.substring(i + SPLIT.length());
	}

	public String getName() { return name; }
	public String getValue() { return value; }

	public String toSplitStr() {
		return name + SPLIT + value;
	}
}
