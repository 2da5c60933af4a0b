package com.calmeria.medical.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class Utils {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** True when there is an active network and it is connected. */
	public static boolean goodNet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** URL-encodes the text as UTF-8, for a query string. */
	public static String encodeString(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
			// If encoding fails, the text goes out unencoded.
			return text;
		}
	}

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static byte[] getBytesFromFile(File file) throws Exception {
		// The whole file is read into memory.
		return readAll(new FileInputStream(file));
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, count);
		}
		// Closed only after a normal end of stream.
		in.close();
		return bytes.toByteArray();
	}
}
