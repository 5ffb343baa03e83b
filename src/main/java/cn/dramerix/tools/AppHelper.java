/*
 * Static lookups for screen size, this app's version and package name, and device and SIM
 * identifiers. The version, serial, IMEI, IMSI and operator lookups are wrapped so a refusal by
 * the platform returns "" or 0 instead of throwing.
 */
package cn.dramerix.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 应用与设备信息。平台拒绝 (无权限等) 时返回 "" 或 0
 */
public class AppHelper {

	public static int getScreenWidth(Context context) {
		// Read from the current display metrics, so it follows the current display configuration.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Null here becomes 0 or "" in the two version getters.
			return null;
		}
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * 设备序列号，拿不到 (或为 unknown) 时返回 ""
	 */
	public static String getSerialCode() {
		try {
			// getSerial throws SecurityException without the needed permission; it is a
			// RuntimeException and is caught below.
			String serial = Build.getSerial();
			return serial == null || Build.UNKNOWN.equals(serial) ? "" : serial;
		} catch (RuntimeException e) {
			return "";
		}
	}

	private static TelephonyManager tm(Context context) {
		// May return null; a null manager makes the calls below throw NullPointerException, which
		// their catch turns into "".
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	public static String getIMEI(Context context) {
		try {
			// Identifier reads need privileged phone permissions; a refusal arrives as
			// SecurityException and yields "".
			return orEmpty(tm(context).getImei());
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getMobileIMSI(Context context) {
		try {
			return orEmpty(tm(context).getSubscriberId());
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getSimOperatorName(Context context) {
		try {
			return orEmpty(tm(context).getSimOperatorName());
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getOSRelease() {
		// Build values are returned as they are, without any empty-string substitution.
		return Build.VERSION.RELEASE;
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getModel() {
		return Build.MODEL;
	}
}
