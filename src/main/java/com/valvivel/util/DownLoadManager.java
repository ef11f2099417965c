/*
 * Streams a file from a URL to a fixed path on external storage while a progress dialog tracks the
 * bytes written.
 */
package com.valvivel.util;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadManager {

	/**
	 * Downloads url into <external storage>/slxj/update.apk, showing the progress in pd.
	 * Runs on a worker thread; throws on an HTTP or I/O error.
	 */
	public static File getFileFromServer(String url, ProgressDialog pd) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(20000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			// The dialog counts bytes: its maximum is the declared length, and setProgress below
			// gets the running total.
			pd.setMax(conn.getContentLength());
			File dir = new File(Environment.getExternalStorageDirectory(), "slxj");
			if (!dir.exists())
				dir.mkdirs();
			// The same file name is used each time, so a new download replaces the last one.
			File file = new File(dir, "update.apk");
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				int total = 0;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
					total += len;
					pd.setProgress(total);
				}
				os.flush();
			} finally {
				os.close();
				is.close();
			}
			return file;
		} finally {
			// Disconnecting in the outer finally frees the connection on both success and failure,
			// after the streams are closed.
			conn.disconnect();
		}
	}
}
