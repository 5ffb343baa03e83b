/*
 * Shows the about page in a web view under a fixed title, loading the URL that MenuDataMgr
 * returns. initComponents looks up both views, and initData uses them, so it must run after.
 */
package com.obsalio.ring;

import android.webkit.WebView;
import android.widget.TextView;

import com.obsalio.ring.datamgr.MenuDataMgr;

public class AboutActivity extends RingBaseActivity
{
	private WebView mBrowser;
	private TextView mTitle;
	@Override
	protected void initComponents()
	{
		mBrowser = (WebView) findViewById(R.id.about_browser);
		mTitle = (TextView) findViewById(R.id.top_title);
	}

	@Override
	protected void initData()
	{
		mTitle.setText(R.string.about);
		// mContext comes from the base activity.
		String url = MenuDataMgr.getInstance().getAboutUrl(mContext);
		mBrowser.loadUrl(url);
	}

	@Override
	protected Class<?> getResourceClass()
	{
		return R.class;
	}

	@Override
	protected int getMainContentViewId()
	{
		return R.layout.act_about;
	}

	@Override
	protected String getEventID() {
		return this.getString(R.string.event_activity_about);
	}

}
