// Stand-in for the Weibo SDK's single sign-on handler: not the real SDK; it signs in locally and
// talks to no server, so that the app's binding code runs here. authorize() always succeeds: it
// posts to the main looper a call of listener.onComplete with a locally generated random
// access_token that expires in EXPIRES_IN seconds.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
    /** Lifetime of a local token, in seconds (30 days). */
    public static final String EXPIRES_IN = "2592000";

    /**
     * Both arguments are ignored here. The SDK keeps them to run the sign-in.
     */
    public SsoHandler(Activity activity, Weibo weibo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", EXPIRES_IN);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** No sign-in screen is started here, so there is no result to handle. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
