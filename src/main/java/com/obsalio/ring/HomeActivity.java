/*
 * Lists the entries under a menu or a content item. The intent's item type picks where the source
 * comes from: "0" reads an ArticleList, any other value a Menu, and that source's src, type and
 * file key drive the rest. Entries cached in ArticleDataMgr are shown first, then ContentBo
 * requests fresh ones, and both go through initListView into one shared list. The type string
 * picks a list or grid view and its adapter. Tapping an "Item" entry opens ArticleActivity; any
 * other entry opens another of this screen, and pull-to-refresh reruns the request.
 */
package com.obsalio.ring;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dramerix.http.HttpCallBack;
import cn.dramerix.tools.StringUtil;

import com.obsalio.ring.adapter.GiftListAdapter;
import com.obsalio.ring.adapter.GridAdapter;
import com.obsalio.ring.adapter.ListAdapter;
import com.obsalio.ring.bo.ContentBo;
import com.obsalio.ring.datamgr.ArticleDataMgr;
import com.obsalio.ring.entity.ContentEntity;
import com.obsalio.ring.resp.ContentResp;
import com.obsalio.ring.sqlite.model.ArticleList;
import com.obsalio.ring.sqlite.model.Menu;
import com.obsalio.ring.widget.PullToRefreshBase;
import com.obsalio.ring.widget.PullToRefreshGridView;
import com.obsalio.ring.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends RingBaseActivity {

	/**
	 * Values of the "k_item_type" extra; only "0" is compared, so a missing or other value is read
	 * as a menu.
	 */
	public static final String TYPE_CONTENT_ITEM = "0";
	public static final String TYPE_MENU_ITEM = "1";

	private ContentBo bo = null;
	private TextView mHomeTitle;
	private PullToRefreshListView mPullToRefreshListView;
	private PullToRefreshGridView mPullToRefreshGridView;
	private ListView mHomeListView;
	private GridView mHomeGridView;
	/**
	 * One list backs all three adapters; it is refilled in place, so an existing adapter only
	 * needs notifyDataSetChanged.
	 */
	private List<ArticleList> mContentItemList = new ArrayList<ArticleList>();
	private ListAdapter mListAdapter;
	private GridAdapter mGridAdapter;
	private GiftListAdapter mGiftListAdapter;
	private String mLink;
	private String mType;
	private String mTitle;
	private TextView mTopTitle;
	private RelativeLayout mTop;
	private ArticleList mArticleList;
	private String fileKey;
	private Menu menu;

	@Override
	protected Class<?> getResourceClass() {
		return R.class;
	}

	@Override
	protected void initComponents() {
		mHomeTitle = (TextView) findViewById(R.id.home_title);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.home_listview);
		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.home_gridview);
		mHomeListView = mPullToRefreshListView.getRefreshableView();
		mHomeGridView = mPullToRefreshGridView.getRefreshableView();
		mTopTitle = (TextView) findViewById(R.id.top_title);
		mTop = (RelativeLayout) findViewById(R.id.top);
		mHomeListView.setOnItemClickListener(new ContentOnItemClickListener());
		mHomeGridView.setOnItemClickListener(new ContentOnItemClickListener());
		mPullToRefreshListView.setOnRefreshListener(new PullDown());
		mPullToRefreshGridView.setOnRefreshListener(new PullDown());

	}

	@Override
	protected void initData() {

		Intent i = getIntent();
		String itemType = i.getStringExtra("k_item_type");
		if (TYPE_CONTENT_ITEM.equals(itemType)) {
			mArticleList = (ArticleList) i
					.getSerializableExtra("k_content_info");
			if (mArticleList == null) {
				// With no payload, initData stops here: no title set, nothing loaded and bo stays
				// null.
				return;
			}
			mLink = mArticleList.getSrc();
			mType = mArticleList.getType();// Item,Table,ImageList,Listview
			fileKey = mArticleList.getFile();
		} else {
			menu = (Menu) i.getSerializableExtra("k_menu_info");
			if (menu == null) {
				return;
			}
			mLink = menu.getSrc();
			mType = menu.getType();// Item,Table,ImageList,Listview
			fileKey = menu.getFile();
		}
		mTitle = i.getStringExtra("k_top_title");
		// No title hides the whole top bar.
		if (StringUtil.isEmpty(mTitle)) {
			mTop.setVisibility(View.GONE);
		} else {
			mTopTitle.setText(mTitle);
			mTop.setVisibility(View.VISIBLE);
		}

		// Without a file key nothing loads and bo stays null, so a pull only stops the indicator.
		if (!StringUtil.isEmpty(fileKey)) {
			
			ArticleDataMgr dataMgr = ArticleDataMgr.getInstance();
			List<ArticleList> articleList = dataMgr.getArticleList(mContext,
					fileKey);
			// The cached list shows first with an empty slogan, which hides the home title until
			// the response brings one.
			initListView("", articleList);
			
			bo = new ContentBo(this, mLink, fileKey, new ContentCallback());
			bo.request();
			
		}

	}

	/**
	 * Maps the type to a view: "Table" puts a ListAdapter on the list view and hides the grid,
	 * "ImageList" a GridAdapter on the grid, "Listview" a GiftListAdapter on the list view. Any
	 * other type, such as "Item", changes neither adapter nor visibility.
	 */
	private void initAdapter() {
		if ("Table".equals(mType)) {
			// An adapter is created once and reused, since it keeps a reference to the refilled
			// list.
			if (mListAdapter != null) {
				mListAdapter.notifyDataSetChanged();
			} else {
				mListAdapter = new ListAdapter(mContext, mContentItemList);
				mHomeListView.setAdapter(mListAdapter);
			}
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			mPullToRefreshGridView.setVisibility(View.GONE);
		} else if ("ImageList".equals(mType)) {
			if (mGridAdapter != null) {
				mGridAdapter.notifyDataSetChanged();
			} else {
				mGridAdapter = new GridAdapter(mContext, mContentItemList);
				mHomeGridView.setAdapter(mGridAdapter);
			}
			mPullToRefreshListView.setVisibility(View.GONE);
			mPullToRefreshGridView.setVisibility(View.VISIBLE);
		} else if ("Listview".equals(mType)) {
			if (mGiftListAdapter != null) {
				mGiftListAdapter.notifyDataSetChanged();
			} else {
				mGiftListAdapter = new GiftListAdapter(mContext,
						mContentItemList);
				mHomeListView.setAdapter(mGiftListAdapter);
			}
			mPullToRefreshListView.setVisibility(View.VISIBLE);
			mPullToRefreshGridView.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取内容列表回调
	 * 
	 */
	class ContentCallback implements HttpCallBack<ContentResp> {

		@Override
		public void call(ContentResp obj) {
			ContentEntity contentInfo = obj.getmContentEntity();
			// A null entity means no update: the list stays, and the indicators stop.
			if (contentInfo != null) { // 有数据更新
				initListView(contentInfo.getSlogan(), contentInfo.getItemList());
			} else {
				hideRefreshView();
				hideProgressBar();
			}
		}

		@Override
		public void progress(Object... obj) {
		}

		@Override
		public void onNetWorkError() {
			// On failure the indicators stop and a toast shows; the list keeps what it had.
			hideRefreshView();
			hideProgressBar();
			Toast.makeText(mContext, getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void initListView(String slogan,
			List<ArticleList> articleList) {
		// A null list changes nothing, so the views and indicators stay as they are.
		if (articleList != null) {
			// Clearing and refilling keeps the same list object the adapters hold.
			mContentItemList.clear();
			mContentItemList.addAll(articleList);
			initAdapter();
			if (StringUtil.isEmpty(slogan)) {
				mHomeTitle.setVisibility(View.GONE);
			} else {
				mHomeTitle.setText(slogan);
				mHomeTitle.setVisibility(View.VISIBLE);
			}
			hideRefreshView();
			hideProgressBar();
		}
	}

	public void hideRefreshView() {
		// Both views are told to finish, since either may be the one refreshing.
		mPullToRefreshListView.onRefreshComplete();
		mPullToRefreshGridView.onRefreshComplete();
	}

	class ContentOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
			// The adapter is whichever of the three is on the tapped view; every one holds
			// ArticleList entries.
			BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
			ArticleList info = (ArticleList) adapter.getItem(pos);
			if (info == null) {
				return;
			}
			mLink = info.getSrc();
			// Locals, so this screen's own type, which initAdapter reads on a refresh, stays.
			String type = info.getType();
			String title = info.getTitle();

			if ("Item".equals(type)) {
				Intent i = new Intent(HomeActivity.this, ArticleActivity.class);
				i.putExtra("k_article_info", info);
				// ArticleActivity reloads the sibling list by this file key and uses pos as the
				// index into it.
				i.putExtra("k_file_key", fileKey);
				i.putExtra("k_content_pos", pos);
				startActivity(i);
			} else {
				Intent i = new Intent(HomeActivity.this, HomeActivity.class);
				i.putExtra("k_content_info", info);
				i.putExtra("k_top_title", title);
				// With type "0" the new screen's initData takes the ArticleList branch and reads
				// k_content_info.
				i.putExtra("k_item_type", TYPE_CONTENT_ITEM);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
		}
	}

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_home;
	}

	/**
	 * 下拉刷新监听器
	 * 
	 */
	class PullDown implements PullToRefreshBase.OnRefreshListener {

		@Override
		public void onRefresh() {
			// Pull-to-refresh reruns the last request; with no bo the indicator stops at once.
			if (bo != null) {
				bo.request();
			} else {
				hideRefreshView();
			}
		}
	}

	@Override
	protected String getEventID() {
		return this.getString(R.string.event_activity_home);
	}

}
