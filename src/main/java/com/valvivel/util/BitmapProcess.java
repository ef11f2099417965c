package com.valvivel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class BitmapProcess {

	/**
	 * Decodes Base64 image data; null if it is not an image.
	 */
	public static Bitmap String2Bitmap(String base64) {
		byte[] data = Base64.decode(base64.substring(base64.indexOf(",") + 1), Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
