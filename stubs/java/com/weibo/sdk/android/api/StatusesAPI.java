// Stand-in for the Weibo SDK's statuses API: not the real SDK; it posts nowhere. update() posts
// to the main looper listener.onComplete for a valid token and listener.onError otherwise.
package com.weibo.sdk.android.api;

import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {
    private final Oauth2AccessToken token;

    public StatusesAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    /** lat and lon are accepted and ignored. */
    public void update(String content, String lat, String lon, final RequestListener listener) {
        final boolean valid = token != null && token.isSessionValid();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    listener.onComplete("{}");
                } else {
                    listener.onError(new WeiboException("access token missing or expired"));
                }
            }
        });
    }
}
