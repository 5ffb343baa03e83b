/*
 * Fills list rows with an icon, a title, a summary and an optional group header from ArticleList
 * entries. A null list becomes empty. A header shows only where an entry's group differs from the
 * entry before it, so a run of entries in the same group shares one header. The icon starts as a
 * placeholder and is then loaded by ImageLoader.
 */
package com.obsalio.ring.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dramerix.tools.StringUtil;

import com.obsalio.ring.R;
import com.obsalio.ring.sqlite.model.ArticleList;
import com.obsalio.ring.util.ImageLoader;

import java.util.Collections;
import java.util.List;

public class ListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ArticleList> mContentList = null;
	private final LayoutInflater mInflater;

	public ListAdapter(Context ctx, List<ArticleList> list) {
		this.mContext = ctx;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 检测是否为错误内容
		if(list == null) {
			mContentList = Collections.emptyList();
		} else {
			mContentList = list;
		}
	}

	@Override
	public int getCount() {
		return mContentList.size();
	}

	@Override
	public Object getItem(int pos) {
		return mContentList.get(pos);
	}

	@Override
	public long getItemId(int id) {
		// The position itself serves as the item id.
		return id;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		if (v == null) {
			v = mInflater.inflate(R.layout.listview_item, null);
		}
		ImageView mImgIcon = (ImageView) v.findViewById(R.id.list_icon);
		TextView mTvTitle = (TextView) v.findViewById(R.id.list_title);
		TextView mTvDetail = (TextView) v.findViewById(R.id.list_detail);
		TextView mTvGroupTitle = (TextView) v.findViewById(R.id.list_group_title);
		// 渲染
		ArticleList entity = mContentList.get(pos);
		// 分组标题：仅在分组与上一项不同时显示
        String group = entity.getGroup();
        // The group header shows only at a group change. For groups A, A, B the headers appear at
        // positions 0 and 2. A non-empty group after a null one also counts as a change.
        if (pos > 0) {
            ArticleList lastEntity = mContentList.get(pos - 1);
            String lastGroup = lastEntity.getGroup();
            if (!StringUtil.isEmpty(group) && !group.equals(lastGroup)) {
            	mTvGroupTitle.setText(group);
            	mTvGroupTitle.setVisibility(View.VISIBLE);
            } else {
            	mTvGroupTitle.setVisibility(View.GONE);
            }
        } else {
            // The first row has nothing to compare with, so any non-empty group shows its header.
            if (!StringUtil.isEmpty(group)) {
            	mTvGroupTitle.setText(group);
            	mTvGroupTitle.setVisibility(View.VISIBLE);
            } else {
            	mTvGroupTitle.setVisibility(View.GONE);
            }
        }
		String imgUrl = entity.getIcon();
		// The placeholder is set first so a recycled row does not keep the previous icon while the
		// new one loads.
		mImgIcon.setImageResource(R.drawable.default_image);
		ImageLoader.getInstance().loadBitmap(mContext, mImgIcon, imgUrl,
				entity.getIconFile());
		String title = entity.getName();
		// The title is set as plain text, unlike the summary, which is parsed as HTML.
		mTvTitle.setText(title);
		String summary = entity.getSummary();
		// An empty summary hides the detail view instead of leaving a blank line.
		if(StringUtil.isEmpty(summary)){
			mTvDetail.setVisibility(View.GONE);
		}else{
			mTvDetail.setText(Html.fromHtml(summary));
			mTvDetail.setVisibility(View.VISIBLE);
		}
		return v;
	}

}
