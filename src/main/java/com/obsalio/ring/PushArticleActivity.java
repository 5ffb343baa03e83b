/*
 * Shows an article pushed by a notification, then leads back into the normal app start. initData
 * reads the notification message, turns its custom field into a URL and asks ArticleBo for the
 * article. The callback keeps the title, date and body in fields, then loads a local HTML template
 * whose scripts fetch them through the object registered as "news". Pressing back either opens
 * SplashActivity directly or runs the start-up path: database loading, a menu request, and an
 * error dialog when offline before the first successful menu load. switchLoading and splashStarted
 * keep that path from starting things twice.
 */
package com.obsalio.ring;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.dramerix.http.HttpCallBack;
import cn.dramerix.notify.NotificationEntity;
import cn.dramerix.tools.AlertHelper;
import cn.dramerix.tools.AppHelper;
import cn.dramerix.tools.CommonUtils;
import cn.dramerix.tools.SharedPreferencesUtil;
import cn.dramerix.tools.StringUtil;

import com.obsalio.ring.bo.ArticleBo;
import com.obsalio.ring.bo.MenuBo;
import com.obsalio.ring.common.Config;
import com.obsalio.ring.datamgr.ArticleDataMgr;
import com.obsalio.ring.datamgr.MenuDataMgr;
import com.obsalio.ring.resp.ArticleResp;
import com.obsalio.ring.resp.MenuResp;
import com.obsalio.ring.sqlite.model.Article;
import com.obsalio.ring.sqlite.model.Menu;

import java.util.List;

public class PushArticleActivity extends RingBaseActivity {

	private WebView mBrowser;
	private TextView mTitle;

	private String content;
	private String date;
	private String title;

	/**
	 * Local asset page that holds no article text itself; its scripts read the text through the
	 * JavaScript bridge after loading.
	 */
	private String pageTemplate = "file:///android_asset/show_article.html";
	private int screenHeight;

	@Override
	protected void initComponents() {
		mBrowser = (WebView) findViewById(R.id.article_browser);
		mTitle = (TextView) findViewById(R.id.top_title);
		initWebView();
	}

	@Override
	protected void initData() {
		Intent i = getIntent();
		NotificationEntity.Message m = (NotificationEntity.Message) i.getSerializableExtra("NOTIFICATION_MESSAGE");
		ArticleBo bo = new ArticleBo(this, new GetDetailContentCallback(), null);
		String detailUrl = m.getCustom();
		if (!StringUtil.isEmpty(detailUrl)) {
			// fromHtml unescapes entities in the pushed value, so a custom field such as
			// a?x=1&amp;y=2 becomes a?x=1&y=2 before it is used as the request address.
			String url = Html.fromHtml(detailUrl).toString();
			bo.setParams(url);
			bo.request();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		mBrowser.getSettings().setJavaScriptEnabled(true);
		mBrowser.getSettings().setLoadsImagesAutomatically(true);
		mBrowser.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Registered here, before any page is loaded, because the template calls into "news" while
		// it renders.
		mBrowser.addJavascriptInterface(new ShowNews(), "news");
		screenHeight = AppHelper.getScreenHeight(mContext);
	}

	// 查询文章的具体内容
	class GetDetailContentCallback implements HttpCallBack<ArticleResp> {
		@Override
		public void call(ArticleResp object) {
			if (object.isSuccess()) {
				Article a = object.getArticle();
				content = a.getContent();
				title = a.getTitle();
				date = a.getDate();
				// The fields are set before loadUrl so the page's bridge calls find them filled.
				// When the response is not a success, nothing is loaded and the browser stays
				// empty.
				mTitle.setText("推送消息");
				mBrowser.loadUrl(pageTemplate);
			}
		}

		@Override
		public void progress(Object... object) {
		}

		@Override
		public void onNetWorkError() {
		}
	}

	public class ShowNews {
		@JavascriptInterface
		public String getTitle() {
			return title;
		}

		@JavascriptInterface
		public String getTime() {
			return date;
		}

		@JavascriptInterface
		public String getBody() {
			return content;
		}

		public int getScreenHeight() {
			return screenHeight;
		}

		/**
		 * The brand is compared without regard to case, and the model is checked for three
		 * substrings. Brand "samsung" with model "GT-I9300" gives true; a missing brand or model
		 * gives false.
		 */
		public boolean getIsSamsung() {
			boolean isSamsung = false;
			String brand = AppHelper.getBrand();
			String model = AppHelper.getModel();
			if (brand != null && model != null) {
				if ("SAMSUNG".equals(brand.toUpperCase())) {
					model = model.toUpperCase();
					if (model.contains("I939") || model.contains("I9300")
							|| model.contains("I9308")) {
						isSamsung = true;
					}
				}
			}
			return isSamsung;
		}
	}

	@Override
	public void onBackPressed() {
		// When start-up has already succeeded, the splash screen opens at once; otherwise startApp
		// runs the full start-up first. This screen closes in both cases.
		if (Config.initSuccess()) {
			switchToSplash();
		} else {
			startApp();
		}
		finish();
	}

	private void startApp() {
		boolean hasNet = CommonUtils.isNetConnectionAvailable(mContext);
		// installFirst() reads a flag that MenuCall sets after a successful menu response, so
		// having no network ends the app only until that has happened once.
		if (!hasNet && !installFirst()) {
			netWorkError();
		} else {
			// Until that flag is set, each networked start turns the 2g/3g image setting on.
			if (!installFirst()) {
				// 安装后第一次开启联网，开启2g/3g数据更新
				SharedPreferencesUtil.setBoolean(mContext, "k_2g3g_image_setting", true);
			}

			// Guards against running database setup and the menu request a second time.
			if (!switchLoading) {
				switchLoading = true;
				SystemInit.init(mContext);
				MenuDataMgr.getInstance().loadDataSqlite(mContext);
				ArticleDataMgr.getInstance().loadDataSqlite(mContext);
				requestMenuData();
			}
		}
	}

	private void requestMenuData() {
		List<Menu> data = MenuDataMgr.getInstance().getMenus(mContext);
		// Stored menus let the splash open straight away; the network request still follows to
		// refresh them.
		if (data != null && data.size() > 0) {
			switchToSplash();
		}
		if (CommonUtils.isNetConnectionAvailable(mContext)) {
			// 请求网络数据
			menuConfigBo = new MenuBo(mContext, new MenuCall());
			menuConfigBo.request();
		}
	}

	private void netWorkError() {
		String msg = mContext.getString(R.string.network_error);
		AlertHelper.showMessage(mContext, msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitApp();
				finish();
			}
		});
	}

	private boolean switchLoading = false;
	private boolean splashStarted = false;

	class MenuCall implements HttpCallBack<MenuResp> {
		@Override
		public void call(MenuResp object) {
			// Stored menus have opened the tab host already.
			if (!splashStarted) {
				switchToSplash();
			}
			// Records that a menu load succeeded, which later lets startApp go on without a
			// network.
			updateInstallFirst();
		}

		@Override
		public void progress(Object... object) {
		}

		@Override
		public void onNetWorkError() {
			// Back has closed this screen by now; a dialog needs a screen that is still open.
			if (!isFinishing()) {
				netWorkError();
			}
		}
	}

	private boolean installFirst() {
		return SharedPreferencesUtil.getBoolean(mContext, "k_sp_install_first");
	}

	private void updateInstallFirst() {
		SharedPreferencesUtil.setBoolean(mContext, "k_sp_install_first", true);
	}

	MenuBo menuConfigBo;

	private void switchToSplash() {
		Intent i = new Intent();
		i.setClass(mContext, SplashActivity.class);
		startActivity(i);
		// Set after starting the splash so that MenuCall does not start it again.
		splashStarted = true;
	}

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_push_article;
	}

	@Override
	protected Class<?> getResourceClass() {
		return R.class;
	}

	@Override
	protected String getEventID() {
		return getString(R.string.event_activity_article);
	}
}
