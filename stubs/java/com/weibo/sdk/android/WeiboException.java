// Stand-in for the Weibo SDK's service error: not the real SDK; a plain exception.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }
}
