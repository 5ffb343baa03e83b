/*
 * Saves, loads and wipes a Weibo OAuth token in a private preferences file of its own. The token
 * string and its expiry time are written together, and writes use commit, so they finish before
 * the call returns.
 */
package com.obsalio.ring.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * Keeps the Weibo access token and its expiry time in SharedPreferences.
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_EXPIRES_TIME = "expiresTime";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		// commit blocks until the values are on disk, so a readAccessToken straight after finds
		// both keys.
		getPreferences(context).edit()
				.putString(KEY_TOKEN, token.getToken())
				.putLong(KEY_EXPIRES_TIME, token.getExpiresTime())
				.commit();
	}

	/**
	 * Never null: without a stored token this gives an empty, invalid one.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = getPreferences(context);
		Oauth2AccessToken token = new Oauth2AccessToken();
		// Either key may be missing on its own (for example after clear), and each then falls back
		// to its default independently.
		token.setToken(pref.getString(KEY_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}

	public static void clear(Context context) {
		// Removes every key in this file, token and expiry alike, because the file holds nothing
		// else.
		getPreferences(context).edit().clear().commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
