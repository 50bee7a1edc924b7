package cn.torrofen.actapp.tools;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密后再Base64编码
 *
 */
public class DesAndBase64Util {

	/**
	 * DES/ECB/PKCS5Padding of the UTF-8 text with the key's first 8 bytes, as Base64 on one line.
	 * Empty text gives "", which callers read as an empty field.
	 */
	public static String encrypt(String text, String key) throws Exception {
		if (text == null || text.length() == 0) {
			return "";
		}
		DESKeySpec spec = new DESKeySpec(key.getBytes("UTF-8"));
		SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(spec);
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
		return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
