/*
 * Computes SHA-1 and MD5 digests and renders byte arrays as two-digit lower-case hex strings.
 */
package com.obvizo.mygoodbarber.common.utils;

import android.annotation.SuppressLint;

import com.obvizo.v2.core.common.utils.GBLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils
{
	public static String toSHA1(byte[] input)
	{
		MessageDigest md = null;

		try
		{
			md = MessageDigest.getInstance("SHA-1");
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

		return byteArrayToHexString(md.digest(input));
	}

	public static String byteArrayToHexString(byte[] b)
	{
		String result = "";

		for (int i = 0; i < b.length; i++)
		{
			// Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair: 0x0a
			// becomes "10a" then "0a", and -1 masks to 0xff, giving "1ff" then "ff".
			result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
		}

		return result;
	}

	/**
	 * Returns the lower-case hex MD5 of the UTF-8 bytes of input, or null when MD5 is unavailable
	 * or encoding fails.
	 */
	public static String md5(String input)
	{
		MessageDigest md = null;
		try
		{
			md = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			GBLog.e("MD5", "MD5 algorithm is not available");
		}

		if (md != null)
		{
			String hash = null;
			try
			{
				byte[] hashedBytes = md.digest(input.getBytes("UTF-8"));
				hash = byteArrayToLowerHexString(hashedBytes);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			return hash;
		}
		else
			return null;
	}

	/**
	 * Convert a byte array to an hexa string
	 * 
	 * @return hexa string
	 */
	@SuppressLint("DefaultLocale")
	public static String byteArrayToLowerHexString(byte[] b)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; ++i)
		{
			byte value = b[i];

			// toHexString sign-extends negative bytes, so -1 yields "ffffffff" and only the last
			// two characters are kept; a one-digit result such as "5" is padded to "05".
			String hex = Integer.toHexString(value);

			if (hex.length() == 1)
			{
				sb.append('0');
				sb.append(hex.charAt(hex.length() - 1));
			}
			else
				sb.append(hex.substring(hex.length() - 2));
		}
		return sb.toString().toLowerCase();
	}
}
