/*
 * Checks a SHA1-with-RSA signature over the UTF-8 bytes of the content against an X.509 public
 * key, with the key and signature both given in Base64.
 */
package cn.com.pelrara.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA验签
 */
public class Rsa {

	/**
	 * 用Base64编码的公钥验证内容的Base64签名(SHA1WithRSA)
	 * @return 签名正确时为true, 其余(含参数有误)为false
	 */
	public static boolean doCheck(String content, String sign, String publicKey) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initVerify(key);
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			return signature.verify(Base64.decode(sign, Base64.DEFAULT));
		} catch (Exception e) {
			// A bad key, bad Base64 or null argument also ends here as false, so callers cannot
			// tell malformed input from a wrong signature.
			return false;
		}
	}
}
