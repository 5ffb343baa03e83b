/*
 * Robolectric tests for the share screen: it is reached from the article reader's share chooser,
 * prefilled with the article title and URL, and has a counter of characters left out of 140. The
 * send button is disabled past that limit, and tapping the counter clears the text after a confirm
 * dialog. The send button first signs in when no valid token is stored and then posts and closes.
 * Both start helpers build the activity and cache the text field, counter and send button in
 * fields, which each test sets afresh.
 */
package com.obsalio.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.obsalio.ring.widget.AccessTokenKeeper;
import com.weibo.sdk.android.Oauth2AccessToken;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareActivityTest extends AppTestBase {

	private ShareActivity share;
	private EditText edit;
	private TextView counter;
	private TextView send;

	private void start(String content, String url) {
		// The extras "k_weibo_content" and "k_weibo_share_url" carry the prefill text and the
		// link.
		start(new Intent(app, ShareActivity.class).putExtra("k_weibo_content", content)
				.putExtra("k_weibo_share_url", url));
	}

	private void start(Intent i) {
		share = Robolectric.buildActivity(ShareActivity.class, i).setup().get();
		edit = share.findViewById(R.id.weibosdk_etEdit);
		counter = share.findViewById(R.id.weibosdk_tv_text_limit);
		send = share.findViewById(R.id.top_right);
	}

	@Test
	public void readerShareReachesWeiboScreenPrefilledCountsAndClearsOnCounterTap() throws Exception {
		ArticleActivity reader = open(clickInHome(1));
		reader.findViewById(R.id.top_right).performClick();
		Intent chooser = shadowOf(reader).getNextStartedActivity();
		Intent sendIntent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Resolving the chooser's inner intent proves the share screen is registered to handle it.
		// It is then started with an explicit class.
		ResolveInfo found = app.getPackageManager().resolveActivity(sendIntent, 0);
		assertEquals(ShareActivity.class.getName(), found.activityInfo.name);
		start(new Intent(sendIntent).setClassName(found.activityInfo.packageName, found.activityInfo.name));
		// Expected text is the formatted share line with the article title, followed by the server
		// base and the page path.
		assertEquals(app.getString(R.string.weibo_share_content, "Old market reopens after repairs")
				+ server.base() + "/page/news_2.html", edit.getText().toString());
		// The counter shows 140 minus the text length.
		assertEquals(String.valueOf(140 - edit.length()), counter.getText().toString());
		assertEquals(app.getString(R.string.weibo_share_dialog_title),
				((TextView) share.findViewById(R.id.top_title)).getText().toString());

		// 150 characters give 140 − 150 = −10. The counter shows "10" in red and send is disabled.
		// At exactly 140 it shows "0" in gray and send is enabled again.
		edit.setText(new String(new char[150]).replace('\0', 'x'));
		assertEquals("10", counter.getText().toString());
		assertEquals(Color.RED, counter.getCurrentTextColor());
		assertFalse(send.isEnabled());
		edit.setText(new String(new char[140]).replace('\0', 'x'));
		assertEquals("0", counter.getText().toString());
		assertEquals(app.getColor(R.color.gray), counter.getCurrentTextColor());
		assertTrue(send.isEnabled());

		// Tapping the limit area asks for confirmation. Its positive button empties the field and
		// resets the counter to "140".
		share.findViewById(R.id.weibosdk_ll_text_limit_unit).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.weibo_delete_all), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", edit.getText().toString());
		assertEquals("140", counter.getText().toString());
	}

	@Test
	public void sendSignsInFirstThenPostsAndCloses() {
		// No token is stored, so the button is labelled for sign-in. The first click signs in and
		// relabels it without closing, and the second click posts and finishes.
		start("hello", null);
		assertEquals("hello", edit.getText().toString());
		assertEquals(app.getString(R.string.weibo_auth), send.getText().toString());

		send.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.weibo_auth_ok), ShadowToast.getTextOfLatestToast());
		assertTrue(AccessTokenKeeper.readAccessToken(app).isSessionValid());
		assertEquals(app.getString(R.string.weibo_send), send.getText().toString());
		assertFalse(share.isFinishing());

		send.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.weibo_send_sucess), ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
	}

	@Test
	public void emptyTextShakesFieldWithError() {
		// "3600" is seconds from now, so the token is valid and the button shows send straight
		// away.
		AccessTokenKeeper.keepAccessToken(app, new Oauth2AccessToken("tok", "3600"));
		start("", "");
		assertEquals(app.getString(R.string.weibo_send), send.getText().toString());
		send.performClick();
		// The shake animation is set during the click itself, and the error text is checked only
		// after the looper idles.
		assertNotNull(edit.getAnimation());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入内容!", edit.getError().toString());
		assertFalse(share.isFinishing());
	}
}
