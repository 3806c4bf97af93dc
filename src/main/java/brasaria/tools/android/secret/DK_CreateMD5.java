package brasaria.tools.android.secret;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DK_CreateMD5 {

	/**
	 * The lower-case hex MD5 of the text's UTF-8 bytes, e.g. "abc" gives
	 * "900150983cd24fb0d6963f7d28e17f72".
	 */
	public static String Create_MD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return DK_CreateSecret.toHex(md.digest(text.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
