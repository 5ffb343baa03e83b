/*
 * Holds the owning activity and forwards view, drawable and color lookups to it, so business-logic
 * subclasses can use them as the activity would.
 */
package cn.dramerix.base;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 业务逻辑基类，持有所属界面
 */
public class BaseBo {
	protected Activity mActivity;

	public BaseBo(Activity activity) {
		mActivity = activity;
	}

	protected View findViewById(int id) {
		return mActivity.findViewById(id);
	}

	protected Drawable getDrawable(int id) {
		return mActivity.getDrawable(id);
	}

	protected ColorStateList getColorStateList(int id) {
		return mActivity.getColorStateList(id);
	}
}
