package com.calmeria.medical.utils;

import android.util.Base64;

public class Base64Class {

	public static String encodeToString(byte[] input, int flags) {
		return Base64.encodeToString(input, flags);
	}
}
