// Stand-in for the Weibo SDK's Weibo entry point: not the real SDK; it only holds the app key and
// redirect URL the app was registered with, so that the app's binding code runs here.
package com.weibo.sdk.android;

public class Weibo {
    private static Weibo instance;
    public final String appKey;
    public final String redirectUrl;

    private Weibo(String appKey, String redirectUrl) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
    }

    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        if (instance == null || !appKey.equals(instance.appKey)
                || !redirectUrl.equals(instance.redirectUrl)) {
            instance = new Weibo(appKey, redirectUrl);
        }
        return instance;
    }
}
