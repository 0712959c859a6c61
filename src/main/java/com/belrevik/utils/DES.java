/*
 * Holds a nested Base64 helper that encodes bytes with Android's Base64 without line breaks.
 */
package com.belrevik.utils;

public class DES {

	public static class Base64 {

		/** null 时返回 null */
		public static String encode(byte[] data) {
			return data == null ? null : android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
		}
	}
}
