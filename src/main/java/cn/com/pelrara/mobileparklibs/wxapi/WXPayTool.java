/*
 * Builds a PayReq by copying each prepay field one-to-one; a null input returns null rather than
 * an empty request.
 */
package cn.com.pelrara.mobileparklibs.wxapi;

import cn.com.pelrara.mobileparklibs.bo.OrderBO;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * 微信支付工具
 */
public class WXPayTool {

	/**
	 * 由预支付数据生成微信支付请求, 无数据时返回null
	 */
	public static PayReq getPayReq(OrderBO.WxPayData data) {
		if (data == null) {
			return null;
		}
		PayReq req = new PayReq();
		req.appId = data.getAppID();
		req.partnerId = data.partnerID;
		req.prepayId = data.prepayID;
		req.nonceStr = data.nonceStr;
		req.timeStamp = data.timeStamp;
		req.packageValue = data.packageValue;
		req.sign = data.sign;
		return req;
	}
}
