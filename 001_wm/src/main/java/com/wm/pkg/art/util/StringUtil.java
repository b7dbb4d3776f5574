/*
 * Stores, fetches and removes passwords in the server's outbound password store under keys that
 * begin with PASSMAN_HANDLE_PREFIX, and encrypts or decrypts strings with password-based
 * encryption keyed by the class-wide char array. The public methods reject null input with
 * DetailedException code 1004. They turn any failure of the store or cipher into another
 * DetailedException: 1020 for the store, 1005 for encryption and 1006 for decryption. Encryption
 * and decryption share ITERATIONS, the UTF8 encoding and the two providers looked up at class
 * load, so text from encString is read back only by decString with the same settings.
 */
package com.wm.pkg.art.util;

import com.wm.app.b2b.server.OutboundPasswordManager;
import com.wm.pkg.art.error.DetailedException;
import com.wm.util.Base64;
import com.wm.util.security.WmSecureString;

import java.security.Provider;
import java.security.Security;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class StringUtil {
	/**
	 * PBE iteration count, used by both encString and decString; changing it stops previously
	 * encrypted text from decrypting.
	 */
	private final static int ITERATIONS = 1000;
	private static char[] _ptemp = { 'p', 'l', 'a', 'c', 'e', 'h', 'o', 'l', 'd', 'e', 'r' };

	private static String _enc = "UTF8";
	private static Provider _sPrvdrEntrust = null;
	private static Provider _sPrvdrIAIK = null;
	static {
		_sPrvdrEntrust = Security.getProvider("Entrust");
		_sPrvdrIAIK = Security.getProvider("IAIK");
	}

	/** Prefix for passman */
	public static final String PASSMAN_HANDLE_PREFIX = "wm.is.art.";

	/**
	 * Put password into passman
	 */
	public static String putInPassman(String inHandle, String inPassword) throws DetailedException {
		if (inHandle == null || inPassword == null) {
			throw new DetailedException(114, 1004, null,
					"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, null);
		}
		try {
			OutboundPasswordManager.storePassword(PASSMAN_HANDLE_PREFIX + inHandle,
					new WmSecureString(inPassword));
		} catch (Throwable t) {
			throw new DetailedException(114, 1020, new String[] {inHandle},
					"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, t);
		}
		// Returns the caller's handle without the prefix, which is the form getFromPassman and
		// removeFromPassman expect.
		return inHandle;
	}

	/**
	 * Retrieve password from passman
	 */
	public static String getFromPassman(String inHandle) throws DetailedException {
		String toReturn;
		if (inHandle == null) {
			throw new DetailedException(114, 1004, null,
					"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, null);
		}
		try {
			// The lookup key is the prefix plus the handle, matching the key putInPassman stored.
			WmSecureString passwordString = OutboundPasswordManager.retrievePassword(PASSMAN_HANDLE_PREFIX
					+ inHandle);

			if (passwordString == null) {// Key not found case: Return null
				return null;
			} else
				toReturn = passwordString.toString();
		} catch (Throwable t) {
			throw new DetailedException(114, 1020, new String[] {inHandle},
					"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, t);
		}
		return toReturn;
	}

	/**
	 * Remove password from passman
	 */
	public static boolean removeFromPassman(String inHandle) throws DetailedException {

		if (inHandle == null) {
			throw new DetailedException(114, 1004, null,
					"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, null);
		}
		try {
			// Passes on whatever the store reports, so this can return false without throwing.
			return OutboundPasswordManager.removePassword(PASSMAN_HANDLE_PREFIX + inHandle);
		} catch (Throwable t) {
			throw new DetailedException(114, 1020, new String[] {inHandle},
					"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, t);
		}
	}

	/**
	 * Decrypt string.
	 */
	public static String decString(String text) throws DetailedException {
		if (text == null) {
			throw new DetailedException(114, 1004, null,
					"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, null);
		}
		try {
			return decString(text, _ptemp);
		} catch (Throwable t) {
			// Any failure in the private decString surfaces here as code 1006, including input
			// shorter than the 12-character salt prefix and malformed Base64.
			throw new DetailedException(114, 1006, null,
					"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, null);
		}
	}

	/**
	 * Encrypt string.
	 */
	public static String encString(String plainText) throws DetailedException {
		if (plainText == null) {
			throw new DetailedException(114, 1004, null,
					"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, null);
		}
		try {
			return encString(plainText, _ptemp);
		} catch (Throwable t) {
			throw new DetailedException(114, 1005, null,
					"com.wm.pkg.art.i18n.resources.AdapterRuntimeResourceBundle", null, t);
		}
	}

	/*
	 * private methods
	 */
	/**
	 * Encrypts a string; the result is the Base64 salt followed by the Base64 cipher text.
	 */
	private static String encString(String plaintext, char[] temp) throws Exception {
		// Each call fills a new 8-byte salt, so encrypting the same text twice gives different
		// results; the salt is placed in the output so decryption can rebuild the parameters.
		byte bStr[] = new byte[8];
		Random rd = new Random();
		rd.nextBytes(bStr);
		PBEKeySpec kSpec = new PBEKeySpec(temp);

		SecretKeyFactory kFac = SecretKeyFactory.getInstance("PBE", _sPrvdrIAIK);
		SecretKey k = kFac.generateSecret(kSpec);

		PBEParameterSpec pSpec = new PBEParameterSpec(bStr, ITERATIONS);
		Cipher cp = Cipher.getInstance("PbeWithMD5AndDES_CBC", _sPrvdrEntrust);
		cp.init(Cipher.ENCRYPT_MODE, k, pSpec);

		byte ctext[] = cp.doFinal(plaintext.getBytes(_enc));

		// 8 salt bytes Base64-encode to 12 characters (three 3-byte groups, the last padded),
		// which is why decString splits at index 12.
		return new String(Base64.encode(bStr), _enc) + new String(Base64.encode(ctext), _enc);
	}

	/**
	 * Decrypts a string; the first 12 characters hold the Base64 salt.
	 */
	private static String decString(String text, char[] temp) throws Exception {
		// Blank or whitespace-only input is returned unchanged instead of being decrypted.
		if (text.trim().length() == 0)
			return text;
		// The split relies on the salt prefix that encString writes; text shorter than 12
		// characters makes substring throw.
		String sStr = text.substring(0, 12);
		String cStr = text.substring(12, text.length());

		byte sArray[] = Base64.decode(sStr.getBytes(_enc));
		byte cArray[] = Base64.decode(cStr.getBytes(_enc));

		PBEKeySpec kSpec = new PBEKeySpec(temp);

		SecretKeyFactory kFac = SecretKeyFactory.getInstance("PBE", _sPrvdrIAIK);
		SecretKey k = kFac.generateSecret(kSpec);
		PBEParameterSpec pSpec = new PBEParameterSpec(sArray, ITERATIONS);
		Cipher cp = Cipher.getInstance("PbeWithMD5AndDES_CBC", _sPrvdrEntrust);
		cp.init(Cipher.DECRYPT_MODE, k, pSpec);
		byte ptArray[] = cp.doFinal(cArray);

		// Uses the same UTF8 charset as encString, so the original characters are restored.
		return new String(ptArray, _enc);
	}
}
