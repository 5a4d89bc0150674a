/*
 * Takes the resultStatus entry from a raw payment result map; a null map leaves the status null.
 */
package cn.com.pelrara.mobileparklibs.order;

import java.util.Map;

/**
 * 支付宝支付结果
 */
public class PayResult {
	private String resultStatus;

	public PayResult(Map<String, String> rawResult) {
		if (rawResult != null) {
			resultStatus = rawResult.get("resultStatus");
		}
	}

	/** 9000为支付成功 */
	public String getResultStatus() {
		return resultStatus;
	}
}
