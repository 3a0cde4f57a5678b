/*
 * Stand-in for the licensing library's AESObfuscator (not served by any registry), written here:
 * it encrypts a stored value with AES-GCM under a key made from the salt, the application id and the
 * device id, as Base64 text; unobfuscate of text that it did not make throws.
 */
package com.android.vending.licensing;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator
{
	private static final int IV_LENGTH = 12;
	private static final int TAG_BITS = 128;

	private final SecretKeySpec key;
	private final SecureRandom random = new SecureRandom();

	public AESObfuscator(byte[] salt, String applicationId, String deviceId)
	{
		try
		{
			char[] password = (applicationId + ":" + deviceId).toCharArray();
			SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
			byte[] keyBytes = factory.generateSecret(new PBEKeySpec(password, salt, 1024, 128)).getEncoded();
			key = new SecretKeySpec(keyBytes, "AES");
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException("cannot make the key", e);
		}
	}

	public String obfuscate(String original)
	{
		try
		{
			byte[] iv = new byte[IV_LENGTH];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
			byte[] sealed = cipher.doFinal(original.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException("cannot obfuscate", e);
		}
	}

	public String unobfuscate(String obfuscated)
	{
		try
		{
			byte[] data = Base64.getDecoder().decode(obfuscated);
			if (data.length < IV_LENGTH)
				throw new IllegalArgumentException("not an obfuscated value");
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
			byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		}
		catch (GeneralSecurityException e)
		{
			// Bad input throws IllegalArgumentException here; the library throws its checked
			// ValidationException.
			throw new IllegalArgumentException("not an obfuscated value", e);
		}
	}
}
