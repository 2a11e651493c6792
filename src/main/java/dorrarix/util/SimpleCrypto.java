package dorrarix.util;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES decryption of hex-encoded text with a key derived from a seed string: the key is the first
 * 128 bits of the SHA-256 digest of the seed's UTF-8 bytes, the cipher AES/ECB/PKCS5Padding.
 */
public class SimpleCrypto {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public SimpleCrypto() {
	}

	/**
	 * Decrypts the hex-encoded cipher text with the key of the seed and returns the UTF-8 text.
	 */
	public String decrypt(String seed, String encryptedHex) throws GeneralSecurityException {
		byte[] key = getRawKey(seed);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		byte[] plain = cipher.doFinal(toByte(encryptedHex.trim()));
		return new String(plain, UTF8);
	}

	private static byte[] getRawKey(String seed) throws GeneralSecurityException {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		return Arrays.copyOf(digest.digest(seed.getBytes(UTF8)), 16);
	}

	private static byte[] toByte(String hex) throws GeneralSecurityException {
		if (hex.length() % 2 != 0) {
			throw new GeneralSecurityException("odd hex length");
		}
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16);
			int lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new GeneralSecurityException("not hex");
			}
			result[i] = (byte) ((hi << 4) | lo);
		}
		return result;
	}
}
