package com.valvivel.util;

import android.app.Application;
import android.net.Uri;

/**
 * Checks for the Baidu and Amap apps and builds the URIs that start their route planning to a
 * destination given in BD-09 coordinates (the in-app Baidu map's system).
 */
public class OpenMapUtil {

	private static final String BAIDU_PKG = "com.baidu.BaiduMap";
	private static final String GAODE_PKG = "com.autonavi.minimap";
	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	public static boolean isBaiduMapInstalled() {
		return isInstalled(BAIDU_PKG);
	}

	public static boolean isGdMapInstalled() {
		return isInstalled(GAODE_PKG);
	}

	public static String getBaiduMapUri(String lat, String lon, String name) {
		return "baidumap://map/direction?destination=name:" + Uri.encode(name) + "|latlng:" + lat + "," + lon
				+ "&coord_type=bd09ll&mode=driving&src=andr.valvivel.pool";
	}

	public static String getGaodeMapUri(String lat, String lon, String name) {
		double[] gcj = bd09ToGcj02(Double.parseDouble(lat), Double.parseDouble(lon));
		return "androidamap://route?sourceApplication=valvivel&dlat=" + gcj[0] + "&dlon=" + gcj[1]
				+ "&dname=" + Uri.encode(name) + "&dev=0&t=0";
	}

	/**
	 * BD-09 to GCJ-02 (Amap's system); returns {lat, lon}.
	 */
	static double[] bd09ToGcj02(double lat, double lon) {
		double x = lon - 0.0065, y = lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		return new double[] {z * Math.sin(theta), z * Math.cos(theta)};
	}

	/**
	 * The callers give no Context, so the running application is taken from the framework.
	 */
	private static boolean isInstalled(String pkg) {
		try {
			Application app = (Application) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
			app.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (Exception e) {
			// NameNotFoundException: not installed
			return false;
		}
	}
}
