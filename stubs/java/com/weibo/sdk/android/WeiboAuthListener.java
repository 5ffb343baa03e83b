// Stand-in for the Weibo SDK's sign-in listener: not the real SDK. onComplete gets a Bundle with
// "access_token" and "expires_in" (seconds), both strings.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onCancel();

    void onError(WeiboDialogError e);

    void onWeiboException(WeiboException e);
}
