/*
 * Screen for editing a text status and posting it to Weibo. initData fills the editor from the
 * launching intent, appending an optional share URL directly to the content with no separator. A
 * text watcher keeps a 140-character counter and disables the send button past that limit. The
 * header button posts when the stored access token is valid and starts authorization otherwise.
 * Each resume re-reads the token to relabel that button and creates the WeiboBo helper once;
 * authorization results arrive through onActivityResult and WeiboCallBack, and post results
 * through the RequestListener methods this class implements.
 */
package com.obsalio.ring;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import cn.dramerix.base.ICallBack;
import cn.dramerix.tools.CommonUtils;
import cn.dramerix.tools.StringUtil;

import com.obsalio.ring.bo.WeiboBo;
import com.obsalio.ring.widget.AccessTokenKeeper;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class ShareActivity extends RingBaseActivity implements View.OnClickListener,RequestListener {

	public static final String EXTRA_WEIBO_CONTENT = "com.weibo.android.content";
	public static final String EXTRA_ACCESS_TOKEN = "com.weibo.android.accesstoken";
	public static final String EXTRA_EXPIRES_IN = "com.weibo.android.token.expires";
	public static final String EXTRA_PIC_URI = "com.weibo.android.pic.uri";

	private TextView mTextNum;
	private TextView mTextTitle;
	private EditText mEdit;
	private View mSend;
	private String mContent = "";
	private String mAccessToken = "";
	private String mShareUrl = "";
	private Oauth2AccessToken token;
	public static final int WEIBO_MAX_LENGTH = 140;
	
	private WeiboBo mWeiboBo;

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_share_weibo;
	}

	@Override
	protected void initComponents() {
		mSend = findViewById(R.id.top_right);
		mSend.setBackgroundResource(R.drawable.btn_send_weibo_bg);
		mSend.setOnClickListener(this);
		mTextTitle = (TextView) findViewById(R.id.top_title);
		View total = findViewById(R.id.weibosdk_ll_text_limit_unit);
		total.setOnClickListener(this);
		mTextNum = (TextView) findViewById(R.id.weibosdk_tv_text_limit);
		mEdit = (EditText) findViewById(R.id.weibosdk_etEdit);
		mEdit.addTextChangedListener(new OnTextWatcher());
	}

	@Override
	protected void initData() {
		mTextTitle.setText(R.string.weibo_share_dialog_title);
		Intent i = getIntent();
		// The extras are read under the k_weibo_content and k_weibo_share_url keys, not under the
		// EXTRA_ constants above.
		mContent = i.getStringExtra("k_weibo_content");
		mShareUrl = i.getStringExtra("k_weibo_share_url");
		if(!StringUtil.isEmpty(mShareUrl)){
			mEdit.setText(mContent+mShareUrl);
		}else {
			mEdit.setText(mContent);
		}
	}
	
	private void initWeibo() {
		token = AccessTokenKeeper.readAccessToken(mContext);
		mAccessToken = token.getToken();
		// A valid session labels the header button for sending, otherwise for authorization;
		// onClick makes the same choice when the button is pressed.
		if (token != null && token.isSessionValid()) {
			if (mSend instanceof TextView) {
				((TextView) mSend).setText(R.string.weibo_send);
				((TextView) mSend).setGravity(Gravity.CENTER);
			}
		} else {
			if (mSend instanceof TextView) {
				((TextView) mSend).setText(R.string.weibo_auth);
				((TextView) mSend).setGravity(Gravity.CENTER);
			}
		}
		
		// Created on the first resume only; later resumes reuse it, so onActivityResult reaches
		// the same instance that began authorization.
		if(mWeiboBo==null){
			mWeiboBo = new WeiboBo(mContext, new WeiboCallBack());
		}
	}
	
	@Override
	protected Class<?> getResourceClass() {
		return R.class;
	}

	class OnTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String mText = mEdit.getText().toString();
			int len = mText.length();
			// Under the limit the counter shows chars left; over it shows chars too many, e.g. 150
			// chars shows 10 in red.
			if (len <= WEIBO_MAX_LENGTH) {
				len = WEIBO_MAX_LENGTH - len;
				mTextNum.setTextColor(getResources().getColor(R.color.gray));
				// Exactly 140 characters still counts as within the limit: the counter shows 0 and
				// sending stays enabled, while 141 shows 1 in red and disables it.
				if (!mSend.isEnabled()) {
					mSend.setEnabled(true);
				}
			} else {
				len = len - WEIBO_MAX_LENGTH;
				mTextNum.setTextColor(Color.RED);
				if (mSend.isEnabled()) {
					mSend.setEnabled(false);
				}
			}
			mTextNum.setText(String.valueOf(len));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so a token saved while away, such as after
		// authorization, updates the button label.
		initWeibo();
	}

	@Override
	public void onClick(View view) {
		final int id = view.getId();
		// The token is read from storage again on each click rather than taken from the last
		// resume.
		token = AccessTokenKeeper.readAccessToken(mContext);
		if (token != null) {
			mAccessToken = token.getToken();
		}
		if (id == R.id.top_right) {
			if (token.isSessionValid()) {
				send();
			} else {
				authorize();
			}
		} else {
			// Tapping the counter asks to clear the editor; clearing fires the text watcher, which
			// resets the counter to 140.
			if (id == R.id.weibosdk_ll_text_limit_unit) {
				Dialog dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.weibo_attention)
						.setMessage(R.string.weibo_delete_all)
						.setPositiveButton(R.string.weibo_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										mEdit.setText("");
									}
								}).setNegativeButton(R.string.weibo_cancel, null)
						.create();
				dialog.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mWeiboBo.mSsoHandler != null) {
			// Passes the result of the SSO authorization screen to the handler held by the WeiboBo
			// helper.
			mWeiboBo.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void authorize() {
		mWeiboBo.authorize();
	}

	private void send() {
		final Animation animShake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
		final StatusesAPI mStatusesAPI = new StatusesAPI(token);
		// Both an access token and non-empty text are required; empty text shakes the editor with
		// an error instead of posting.
		if (!TextUtils.isEmpty(mAccessToken)) {
			mContent = mEdit.getText().toString();
			if (TextUtils.isEmpty(mContent)) {
				CommonUtils.showErrorByEditText(mEdit, "请输入内容!", animShake);
			} else {
				// No location is attached to the post.
				mStatusesAPI.update(mContent, null, null, this);
			}
		} else {
			CommonUtils.showToast(mContext, getString(R.string.weibo_please_login));
		}
	}

	@Override
	public void onComplete(String response) {
		// A successful post closes the share screen.
		CommonUtils.showToast(mContext, getString(R.string.weibo_send_sucess));
		finish();
	}

	@Override
	public void onIOException(IOException e) {
		CommonUtils.showToast(mContext, getString(R.string.network_error));
	}

	@Override
	public void onError(WeiboException e) {
		CommonUtils.showToast(mContext, getString(R.string.weibo_auth_exception));
		// An API error is handled like the exception state in WeiboCallBack: a toast followed by
		// unBindAuthor on the helper.
		mWeiboBo.unBindAuthor();
	}
	
	@Override
	protected String getEventID() {
		// No analytics event is logged for this screen.
		return null;
	}
	
	class WeiboCallBack implements ICallBack{
		@Override
		public void call(String state) {
			if(WeiboBo.TYPE_WEIBO_BIND_SUCCESSFUL.equals(state)){
				CommonUtils.showToast(mContext, getString(R.string.weibo_auth_ok));
				// Re-running initWeibo after a successful bind relabels the header button from the
				// token now in storage.
				initWeibo();
			}else if(WeiboBo.TYPE_WEIBO_CANCEL.equals(state)){
				CommonUtils.showToast(mContext, getString(R.string.weibo_auth_unbind));
			}else if(WeiboBo.TYPE_WEIBO_EXCEPTION.equals(state)){
				CommonUtils.showToast(mContext, getString(R.string.weibo_auth_exception));
				mWeiboBo.unBindAuthor();
			}
		}
	}
}
