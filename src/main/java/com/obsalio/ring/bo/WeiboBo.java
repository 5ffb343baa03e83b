/*
 * Binds and unbinds a Weibo account through the Weibo SDK's single sign-on flow and reports every
 * outcome to the caller as one of the string codes declared here. authorize() starts the flow, and
 * AuthDialogListener turns the SDK's answer into a stored token and a code; unBindAuthor() checks
 * the stored token and clears it.
 */
package com.obsalio.ring.bo;

import android.app.Activity;
import android.os.Bundle;

import cn.dramerix.base.BaseBo;
import cn.dramerix.base.ICallBack;

import com.obsalio.ring.common.Config;
import com.obsalio.ring.widget.AccessTokenKeeper;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.sso.SsoHandler;

public class WeiboBo extends BaseBo {
    public static final String TYPE_WEIBO_BIND_SUCCESSFUL = "1001";
    public static final String TYPE_WEIBO_BIND_FAIL = "1002";
    public static final String TYPE_WEIBO_UNBIND_SUCCESSFUL = "1003";
    public static final String TYPE_WEIBO_UNBIND_FAIL = "1004";
    public static final String TYPE_WEIBO_CANCEL = "1005";
    public static final String TYPE_WEIBO_EXCEPTION = "1006";

    /**
     * Static, so every WeiboBo instance shares the last token read or created.
     */
    private static Oauth2AccessToken accessToken;
    /**
     * Public, and replaced on each authorize().
     */
    public SsoHandler mSsoHandler;
    private Weibo mWeibo;
    private ICallBack icall;

    public WeiboBo(Activity activity, ICallBack icall) {
        super(activity);
        this.icall = icall;
        mWeibo = Weibo.getInstance(Config.CONSUMER_KEY, Config.REDIRECT_URL);
    }

    public void authorize() {
        mSsoHandler = new SsoHandler(mActivity, mWeibo);
        mSsoHandler.authorize(new AuthDialogListener());
    }

    public void unBindAuthor() {
        // logout
        accessToken = AccessTokenKeeper.readAccessToken(mActivity);
        // An invalid stored token yields the unbind-fail code and leaves the stored data as it is.
        if (accessToken.isSessionValid()) {
            AccessTokenKeeper.clear(mActivity);
            icall.call(TYPE_WEIBO_UNBIND_SUCCESSFUL);
        } else {
            icall.call(TYPE_WEIBO_UNBIND_FAIL);
        }
    }

    class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            String token = values.getString("access_token");
            String expiresIn = values.getString("expires_in");
            // A token that fails isSessionValid() is not saved to AccessTokenKeeper and yields the
            // bind-fail code.
            accessToken = new Oauth2AccessToken(token, expiresIn);
            if (accessToken.isSessionValid()) {
                AccessTokenKeeper.keepAccessToken(mActivity, accessToken);
                icall.call(TYPE_WEIBO_BIND_SUCCESSFUL);
            } else {
                icall.call(TYPE_WEIBO_BIND_FAIL);
            }
        }

        @Override
        public void onCancel() {
            icall.call(TYPE_WEIBO_CANCEL);
        }

        @Override
        public void onError(WeiboDialogError e) {
            // Dialog errors share the bind-fail code; only SDK exceptions get their own code.
            icall.call(TYPE_WEIBO_BIND_FAIL);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            icall.call(TYPE_WEIBO_EXCEPTION);
        }

    }
}
