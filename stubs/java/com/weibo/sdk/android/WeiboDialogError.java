// Stand-in for the Weibo SDK's sign-in dialog error: not the real SDK; a plain exception.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
    public WeiboDialogError(String message) {
        super(message);
    }
}
