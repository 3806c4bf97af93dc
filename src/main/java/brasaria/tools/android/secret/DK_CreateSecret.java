package brasaria.tools.android.secret;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DK_CreateSecret {

	/**
	 * DES (ECB, PKCS5 padding) with the first 8 UTF-8 bytes of key, as lower-case hex so that the
	 * result can stand in a form field. Returns null when the key is shorter than 8 bytes.
	 */
	public static String EncryptByDESFromStringKey(String text, String key) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,
					factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
			return toHex(cipher.doFinal(text.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
