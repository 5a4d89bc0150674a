/*
 * Read-only payment order data exposed through getters: an order string, a signature, an error
 * code, a prepay ID, and a nested WxPayData whose fields WXPayTool copies into a payment request.
 */
package cn.com.pelrara.mobileparklibs.bo;

/**
 * 支付订单: 支付宝订单串或微信预支付数据, 及服务器的签名
 */
public class OrderBO {
	private String alipayString;
	private String paySign;
	private String errCode;
	private String prepay_id;
	private WxPayData wxPayData;

	public String getAlipayString() { return alipayString; }
	public String getPaySign() { return paySign; }
	public String getErrCode() { return errCode; }
	public String getPrepay_id() { return prepay_id; }
	public WxPayData getWxPayData() { return wxPayData; }

	/**
	 * 微信支付请求所需数据
	 */
	public static class WxPayData {
		/**
		 * Private and read through getAppID, unlike the public fields below.
		 */
		private String appID;
		public String partnerID;
		public String prepayID;
		public String nonceStr;
		public String timeStamp;
		public String packageValue;
		public String sign;

		public String getAppID() { return appID; }
	}
}
