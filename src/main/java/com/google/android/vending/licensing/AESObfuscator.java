package com.google.android.vending.licensing;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the licence policy's stored values with AES, keyed on the salt, the package name and the
 * device id, so they cannot be read or copied to another device.
 */
public class AESObfuscator
{
	private static final String HEADER = "melratec.licensing.AESObfuscator-1|";
	private static final int ITERATIONS = 1024;

	private final SecretKeySpec m_key;
	private final IvParameterSpec m_iv;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId)
	{
		try
		{
			// 256 bits of key followed by 128 bits of IV, both from the one derivation.
			PBEKeySpec spec = new PBEKeySpec((applicationId + deviceId).toCharArray(), salt, ITERATIONS, 384);
			// PBKDF2 runs over applicationId + deviceId and yields 48 bytes (384 bits). Changing
			// the salt, the package or the device id gives a different key and IV, so values
			// stored earlier no longer read back.
			byte[] derived = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			// Bytes 0 to 31 become the AES-256 key.
			m_key = new SecretKeySpec(Arrays.copyOfRange(derived, 0, 32), "AES");
			// Bytes 32 to 47 become the IV.
			m_iv = new IvParameterSpec(Arrays.copyOfRange(derived, 32, 48));
		}
		catch (GeneralSecurityException e)
		{
			throw new RuntimeException("Invalid environment", e);
		}
	}

	/**
	 * The key names the stored value, so a value cannot be moved to another name.
	 */
	public String obfuscate(String original, String key)
	{
		if (original == null)
			return null;
		try
		{
			// A Cipher holds state, so each call makes its own.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, m_key, m_iv);
			// The header and key go in front of the value. For key "lastResponse" and value "1",
			// the plaintext ends "lastResponse1".
			byte[] plain = (HEADER + key + original).getBytes(StandardCharsets.UTF_8);
			return Base64.encodeToString(cipher.doFinal(plain), Base64.NO_WRAP);
		}
		catch (GeneralSecurityException e)
		{
			throw new RuntimeException("Invalid environment", e);
		}
	}

	/**
	 * Throws when the value was not made by obfuscate with this salt, package, device and key.
	 */
	public String unobfuscate(String obfuscated, String key) throws GeneralSecurityException
	{
		if (obfuscated == null)
			return null;
		try
		{
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, m_key, m_iv);
			// A different key usually fails the padding here with a GeneralSecurityException. When
			// it does not, the header check below rejects the garbled text.
			String plain = new String(cipher.doFinal(Base64.decode(obfuscated, Base64.DEFAULT)), StandardCharsets.UTF_8);
			if (!plain.startsWith(HEADER + key))
				throw new GeneralSecurityException("Value was not stored under this key: " + key);
			return plain.substring(HEADER.length() + key.length());
		}
		catch (IllegalArgumentException e)
		{
			// Base64.decode throws IllegalArgumentException on malformed input, so callers see it
			// as a GeneralSecurityException like any other bad value.
			throw new GeneralSecurityException("Invalid value", e);
		}
	}
}
