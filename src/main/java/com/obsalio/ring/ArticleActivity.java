/*
 * Shows one article from a list of siblings in a paging gallery. The intent gives the opened
 * article, the parent file key and its index; the siblings come from ArticleDataMgr under that
 * key, and ArticleBo requests the article's detail. Only when that request answers is the gallery
 * built over the sibling list and moved to the index. The fields pos and article hold the current
 * entry and are kept in step by the arrow buttons and the gallery's selection listener, which also
 * sets which arrows show. The share button sends the current article's text and link through a
 * chooser.
 */
package com.obsalio.ring;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dramerix.http.HttpCallBack;

import com.obsalio.ring.adapter.GalleryAdapter;
import com.obsalio.ring.bo.ArticleBo;
import com.obsalio.ring.common.Key;
import com.obsalio.ring.datamgr.ArticleDataMgr;
import com.obsalio.ring.resp.ArticleResp;
import com.obsalio.ring.sqlite.model.ArticleList;
import com.obsalio.ring.widget.ScrollOnePageGallery;

import java.util.List;

public class ArticleActivity extends RingBaseActivity {

	private TextView mTitle;
	private View mShareWeibo;
	private ScrollOnePageGallery mArticleGallery;
	/**
	 * The entry on screen; share reads it, so it must follow every change of pos.
	 */
	private ArticleList article;
	private ArticleBo articleBo;
	private List<ArticleList> list;
	private ImageView mLeftBtn;
	private ImageView mRightBtn;
	/**
	 * Index of the entry on screen within list.
	 */
	private int pos;
	private String mParentKey;

	@Override
	protected Class<?> getResourceClass() {
		return R.class;
	}

	@Override
	protected void initComponents() {
		mTitle = (TextView) findViewById(R.id.top_title);
		mShareWeibo = findViewById(R.id.top_right);
		mShareWeibo.setBackgroundResource(R.drawable.icon_share_weibo_bg);
		mShareWeibo.setOnClickListener(new OnShareWeiboClickListener());
		mArticleGallery = (ScrollOnePageGallery) findViewById(R.id.article_gallery);
		mLeftBtn = (ImageView) findViewById(R.id.article_left_btn);
		mRightBtn = (ImageView) findViewById(R.id.article_right_btn);
		mLeftBtn.setOnClickListener(new OnLeftBtnClickListener());
		mRightBtn.setOnClickListener(new OnRightBtnClickListener());

	}

	@Override
	protected void initData() {

		article = (ArticleList) getIntent().getSerializableExtra(
				"k_article_info");
		mParentKey = getIntent().getStringExtra("k_file_key");
		// Defaults to 0 when the caller sent no position.
		pos = getIntent().getIntExtra("k_content_pos", 0);

		list = ArticleDataMgr.getInstance().getArticleList(mContext,
				mParentKey);
		mTitle.setText(article.getTitle());
		articleBo = new ArticleBo(this, new GetDetailContentCallback(),
				article.getFile());
		articleBo.setParams(article.getSrc());
		// The gallery and its adapter exist only after this request calls back.
		articleBo.request();

	}

	private GalleryAdapter mAdapter;

	/**
	 * 获取新闻内容回调
	 * 
	 */
	class GetDetailContentCallback implements HttpCallBack<ArticleResp> {

		@Override
		public void call(ArticleResp obj) {

			// The adapter is built over the sibling list; the response object itself is not read
			// here.
			mAdapter = new GalleryAdapter(ArticleActivity.this, list);
			mArticleGallery.setAdapter(mAdapter);

			mArticleGallery.setSelection(pos);
			mArticleGallery.setOnItemSelectedListener(new OnArticleItemSelectedListener());
		}

		@Override
		public void progress(Object... obj) {
		}

		@Override
		public void onNetWorkError() {
			// ArticleBo has shown the error already.
		}
	}

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_article;
	}

	/**
	 * 分享微博监听器
	 * 
	 */
	class OnShareWeiboClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The share text is the formatted message followed by the link; the same two parts
			// also go separately under the Key extras.
			String content = getString(R.string.weibo_share_content,
					article.getName()) + article.getSharelink();
			Intent i = new Intent(android.content.Intent.ACTION_SEND);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra(Intent.EXTRA_TEXT, content);
			i.putExtra(Intent.EXTRA_SUBJECT, article.getSharehead());
			i.putExtra(Key.K_WEIBO_SHARE_CONTENT, getString(R.string.weibo_share_content, article.getName()));
			i.putExtra(Key.K_WEIBO_SHARE_URL, article.getSharelink());
			// A wildcard type lets any app that accepts ACTION_SEND appear in the chooser.
			i.setType("*/*");
			startActivity(Intent.createChooser(i, article.getSharehead()));
		}
	}

	class OnLeftBtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Stops at the first entry, so pos never goes below 0.
			if (pos > 0) {
				pos--;
				article = list.get(pos);
				mArticleGallery.setSelection(pos);
			}
		}
	}

	class OnRightBtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Stops at the last entry; with an empty list size minus one is -1, so nothing moves.
			if (pos < list.size() - 1) {
				pos++;
				article = list.get(pos);
				mArticleGallery.setSelection(pos);
			}
		}
	}

	class OnArticleItemSelectedListener implements AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position,
				long id) {
			pos = position;
			article = list.get(position);
			// Arrow visibility follows every selection, whether from a swipe or an arrow press.
			initLeftAndRightBtn(position);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}

	/**
	 * For a list of 3: position 0 hides left and shows right, position 2 shows left and hides
	 * right, position 1 shows both.
	 */
	private void initLeftAndRightBtn(int position) {
		// With a single item position 0 is also the last, so the right button hides as well.
		if (position == 0) {
			mLeftBtn.setVisibility(View.INVISIBLE);
			mRightBtn.setVisibility(list.size() > 1 ? View.VISIBLE : View.INVISIBLE);
		} else if (position == list.size() - 1) {
			mLeftBtn.setVisibility(View.VISIBLE);
			mRightBtn.setVisibility(View.INVISIBLE);
		} else {
			mLeftBtn.setVisibility(View.VISIBLE);
			mRightBtn.setVisibility(View.VISIBLE);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes to the adapter first; if it returns true the activity stays open. mAdapter
			// is null until the detail request answers.
			if (mAdapter != null && mAdapter.onKeyDown()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected String getEventID() {
		return this.getString(R.string.event_activity_article);
	}

}
