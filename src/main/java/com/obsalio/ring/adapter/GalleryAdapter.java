/*
 * Shows each ArticleList entry as a web page inside a gallery item. A new item view gets its
 * WebView configured once. Every bind then starts an ArticleBo request that carries the item view
 * along, so the callback can find the right WebView when the article arrives. On success the
 * article is attached as a JavaScript object named "news" and a bundled HTML template is loaded,
 * which reads title, date and body from it. A custom WebViewClient opens outside links in an
 * external viewer, loads asset pages in place and remembers the WebView so onKeyDown can go back
 * in its history.
 */
package com.obsalio.ring.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;

import cn.dramerix.http.HttpCallBack;
import cn.dramerix.tools.AppHelper;

import com.obsalio.ring.R;
import com.obsalio.ring.RingBaseActivity;
import com.obsalio.ring.bo.ArticleBo;
import com.obsalio.ring.resp.ArticleResp;
import com.obsalio.ring.sqlite.model.Article;
import com.obsalio.ring.sqlite.model.ArticleList;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
public class GalleryAdapter extends BaseAdapter {
	private RingBaseActivity mActivity;
	private LayoutInflater mInflater;
	// Empty default that the constructor keeps when it is given a null list.
	private List<ArticleList> list = new ArrayList<ArticleList>(1);
	private int screenHeight;
	private String pageTemplate = "file:///android_asset/show_article.html";
    // The WebView that last handled a link, which onKeyDown uses for back navigation.
    private WebView mTempWebView;
	
	public GalleryAdapter(RingBaseActivity act,List<ArticleList> list){
		mActivity=act;
		if(list!=null)this.list=list;
		mInflater=(LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Read once here and returned to the page through ShowNews.getScreenHeight.
		screenHeight = AppHelper.getScreenHeight(act);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// WebView settings go only on newly inflated views, since recycled views keep them;
		// content is requested again on every bind.
		if(convertView==null){
			convertView=mInflater.inflate(R.layout.gallery_article_item, null);
			initComponents(convertView,pos);
		}
		initData(convertView,pos);
		return convertView;
	}
	
	protected void initData(View convertView,int pos){
		ArticleList model = list.get(pos);
		initBrowser(model,convertView,pos);
	}
	
	/**
	 * 请求文章内容
	 */
	private void initBrowser(ArticleList model,View convertView,int pos) {
		ArticleBo bo = new ArticleBo(mActivity, new GetDetailContentCallback(), model.getFile());
		bo.setParams(model.getSrc());
		// The item view travels with the request and comes back in the response, so the async
		// result lands in the WebView of the item that asked for it.
		bo.request(convertView);
	}
	
	private void initComponents(View convertView,int pos) {
		WebView mBrowser = (WebView) convertView.findViewById(R.id.article_browser);
		mBrowser.getSettings().setJavaScriptEnabled(true);
		mBrowser.getSettings().setLoadsImagesAutomatically(true);
		mBrowser.getSettings().setBuiltInZoomControls(false);
		mBrowser.getSettings().setUseWideViewPort(false);
		mBrowser.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mBrowser.setWebViewClient(new GalleryWebviewClient());
	}
	
	/**
	 * 文章内容请求回调，成功后在浏览器中加载文章模板
	 */
	class GetDetailContentCallback implements HttpCallBack<ArticleResp> {

		@Override
		public void call(ArticleResp obj) {
			// A failed response does nothing, so the WebView keeps whatever it showed before.
			if (obj.isSuccess()) {
				// 这里数据获取成功
				Article model = obj.getArticle();
				View convertView = obj.getConvertView();
				// 取得控件
				WebView mBrowser = (WebView) convertView
						.findViewById(R.id.article_browser);
				// The interface is added before loadUrl so the template's script can reach "news"
				// when the page loads.
				mBrowser.addJavascriptInterface(new ShowNews(model), "news");
				mBrowser.loadUrl(pageTemplate);
			}
		}

		@Override
		public void onNetWorkError() {
		}

		@Override
		public void progress(Object... values) {

		}

	}
	
	class GalleryWebviewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			mTempWebView = view;
			if (url.startsWith("newtab:")) {
				int start = url.indexOf("http");
				String tempUrl = url.substring(start);
				Uri uri = Uri.parse(tempUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mActivity.startActivity(intent);
			} else if (url.startsWith("file:///android_asset/")) {
				view.loadUrl(url);
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				mActivity.startActivity(intent);
			}
			// Returning true stops the WebView's own loading, which is why asset pages are loaded
			// explicitly above.
			return true;
		}
	}

	/**
	 * 提供给页面模板的文章数据接口
	 */
	public class ShowNews {

		private Article mArticle;

		public ShowNews(Article article) {
			mArticle = article;
		}

		@JavascriptInterface
		public String getTitle() {
			return (mArticle != null ? mArticle.getTitle() : "");
		}

		@JavascriptInterface
		public String getTime() {
			return (mArticle != null ? mArticle.getDate() : "");
		}

		@JavascriptInterface
		public String getBody() {
			return (mArticle != null ? mArticle.getContent() : "");
		}

		public int getScreenHeight() {
			return screenHeight;
		}

		/**
		 * True only when both values are non-null and the brand, uppercased, equals "SAMSUNG".
		 */
		public boolean getIsSamsung() {
			String brand = AppHelper.getBrand();
			String model = AppHelper.getModel();
			return (brand != null && model != null && "SAMSUNG"
					.equals(brand.toUpperCase()));
		}
	}
	
	// Returns true when it used the back press to go back a page, and false when the caller should
	// handle the key.
	public boolean onKeyDown() {
		if (mTempWebView != null && mTempWebView.canGoBack()) {
			mTempWebView.goBack();
			return true;
		}
		return false;
	}
}
