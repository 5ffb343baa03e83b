/*
 * Reports the active network's connection state and kind, and shows short toasts and inline input
 * errors. Every network check reads the active NetworkInfo and treats a missing service or network
 * as no connection.
 */
package cn.dramerix.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 网络状态与界面提示
 */
public class CommonUtils {

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** 是否有可用的网络连接 */
	public static boolean isNetConnectionAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	/** 当前连接是否为移动网络 (2g/3g)，而非 wifi */
	public static boolean is3g2g(Context context) {
		NetworkInfo info = activeNetwork(context);
		// True for any connected mobile network, whatever its generation.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * @return 接入方式: "wifi"、"mobile"、其他连接为 "other"，无连接时为 "none"
	 */
	public static String getAccessType(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return "none";
		}
		// Example: an active Ethernet connection returns "other".
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return "wifi";
		case ConnectivityManager.TYPE_MOBILE:
			return "mobile";
		default:
			return "other";
		}
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** 在输入框上显示错误并播放动画 (如抖动) */
	public static void showErrorByEditText(EditText editText, String text, Animation anim) {
		editText.setError(text);
		// Focusing the field lets its error popup appear.
		editText.requestFocus();
		if (anim != null) {
			editText.startAnimation(anim);
		}
	}
}
