package com.gardetor.pgmp2sdk.lib;

import android.util.Base64;

import com.syvonia.corelib.SimpleJSONUtils;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.simple.JSONObject;

/**
 * appdata: the JSON text encrypted with the app key of the init code (AES/CBC/PKCS5Padding, the
 * key bytes also serving as IV), in Base64.
 */
public class AppDataUtils {
	public static String encryptJson(JSONObject json) {
		return encrypt(Pgmp2Sdk.getInstance().getAppInfoVO().getAppkey(), json.toJSONString());
	}

	/**
	 * The JSON of an appdata text, null when it does not decrypt or parse.
	 */
	public static JSONObject decryptJson(String data) {
		try {
			return SimpleJSONUtils.parsingJSON(decrypt(Pgmp2Sdk.getInstance().getAppInfoVO().getAppkey(), data));
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String encrypt(String key, String text) {
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	static String decrypt(String key, String data) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
		return cipher;
	}
}
