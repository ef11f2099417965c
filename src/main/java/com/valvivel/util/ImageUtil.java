package com.valvivel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageUtil {

	// longest side of an image sent to the server
	private static final int MAX_SIDE = 1280;

	/**
	 * Writes the bitmap as a JPEG with a new name into <external storage>/dirName and returns its file Uri.
	 */
	public static Uri saveBitmap(Bitmap bm, String dirName) {
		if (bm == null)
			return null;
		File dir = new File(Environment.getExternalStorageDirectory(), dirName);
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(dir, "img_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return Uri.fromFile(file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(out);
		}
	}

	/**
	 * Copies the image behind a content Uri (e.g. a gallery pick) to a local file; returns its file Uri.
	 */
	public static Uri convertUri(Context context, Uri uri) {
		if (uri == null)
			return null;
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return saveBitmap(BitmapFactory.decodeStream(in), "slxj");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Base64 (no wrap, no prefix) of the image at a content or file Uri as a JPEG, scaled down to at
	 * most MAX_SIDE pixels on its longest side; "" on failure.
	 */
	public static String encodeBase64Jpeg(Context context, Uri uri) {
		if (uri == null)
			return "";
		InputStream in = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			close(in);
			int sample = 1;
			while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE)
				sample *= 2;
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = context.getContentResolver().openInputStream(uri);
			return encodeBase64Jpeg(BitmapFactory.decodeStream(in, null, opts));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			close(in);
		}
	}

	public static String encodeBase64Jpeg(Bitmap bm) {
		if (bm == null)
			return "";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	public static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// ignored
			}
		}
	}
}
