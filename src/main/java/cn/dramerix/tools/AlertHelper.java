/*
 * Builds and shows standard alert dialogs in one call, returning the dialog already on screen. A
 * null listener leaves a button that only closes the dialog.
 */
package cn.dramerix.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框工具，listener 为 null 时按钮只关闭对话框
 */
public class AlertHelper {

	public static AlertDialog showConfirm(Context context, String title, String message, String ok, String cancel,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(ok, okListener).setNegativeButton(cancel, cancelListener).show();
	}

	/** 无标题，按钮为系统的确定/取消 */
	public static AlertDialog showConfirm(Context context, String message,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		// Uses the platform's own ok and cancel strings, so the labels follow the device language.
		return new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.ok, okListener)
				.setNegativeButton(android.R.string.cancel, cancelListener).show();
	}

	/** 只有一个确定按钮的提示框 */
	public static AlertDialog showMessage(Context context, String message, DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.ok, listener).show();
	}
}
