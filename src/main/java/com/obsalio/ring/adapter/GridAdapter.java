/*
 * Fills grid cells with an icon and a title from ArticleList entries. A null list becomes empty.
 * On each bind the cell shows a placeholder image until ImageLoader loads the entry's icon, and
 * the title is shown as HTML or hidden when empty.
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

/**
 * GridView的adapter
 */
public class GridAdapter extends BaseAdapter {

	private Context mContext;
	private List<ArticleList> mContentList = null;
	private final LayoutInflater mInflater;

	public GridAdapter(Context ctx, List<ArticleList> list) {
		this.mContext = ctx;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 检测是否为错误内容
		if (list == null) {
			// Immutable empty list so getCount returns zero.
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
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.gridview_item, null);
		}
		// 取得控件对象
		ImageView mGridItemImg = (ImageView) convertView
				.findViewById(R.id.grid_item_img);
		TextView mGridItemTitle = (TextView) convertView
				.findViewById(R.id.grid_item_title);
		// 渲染
		ArticleList entity = mContentList.get(position);
		String imgUrl = entity.getIcon();
		// Resetting to the placeholder keeps a recycled cell from showing the previous entry's
		// icon while loading.
		mGridItemImg.setImageResource(R.drawable.default_image);
		ImageLoader.getInstance().loadBitmap(mContext, mGridItemImg,
				imgUrl, entity.getIconFile());
		String title = entity.getName();
		if (!StringUtil.isEmpty(title)) {
			mGridItemTitle.setText(Html.fromHtml(title));
			mGridItemTitle.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so an untitled cell takes no space for the title.
			mGridItemTitle.setVisibility(View.GONE);
		}
		return convertView;
	}
}
