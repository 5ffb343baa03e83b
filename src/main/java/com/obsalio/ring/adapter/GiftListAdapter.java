/*
 * Fills list rows with an image, a title and a summary taken from ArticleList entries. A null list
 * is replaced by an empty one. Each bind resets the image to a placeholder before ImageLoaderGrid
 * loads the icon, and renders the title and summary as HTML.
 */
package com.obsalio.ring.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dramerix.tools.StringUtil;

import com.obsalio.ring.R;
import com.obsalio.ring.sqlite.model.ArticleList;
import com.obsalio.ring.util.ImageLoaderGrid;

import java.util.Collections;
import java.util.List;

/**
 * ListView的adapter
 */
public class GiftListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ArticleList> mContentList = null;
	private final LayoutInflater mInflater;

	public GiftListAdapter(Context ctx, List<ArticleList> list) {
		this.mContext = ctx;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (list == null) {
			// The immutable empty list keeps getCount at zero without null checks.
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
			convertView = mInflater.inflate(R.layout.listview_gift_item, null);
		}
		ImageView imgView = (ImageView) convertView
				.findViewById(R.id.gift_list_img);
		TextView titleView = (TextView) convertView
				.findViewById(R.id.gift_list_title);
		TextView contentView = (TextView) convertView
				.findViewById(R.id.gift_list_content);
		// Fresh WRAP_CONTENT params are set on every bind, replacing whatever sizing the layout
		// gave the image.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imgView.setLayoutParams(params);
		ArticleList entity = mContentList.get(position);
		// A null entry skips binding and returns the view as it is.
		if (entity != null) {
			String imgUrl = entity.getIcon();
			// The placeholder goes in first so a recycled row does not show the previous icon
			// while the new one loads; the same drawable is passed to the loader.
			imgView.setImageResource(R.drawable.default_image_big);
			ImageLoaderGrid.getInstance().loadBitmap(mContext, imgView,
					imgUrl, entity.getIconFile(), R.drawable.default_image_big);
			
			String title = entity.getName();
			if (StringUtil.isEmpty(title)) {
				titleView.setText("");
			} else {
				// The title is parsed as HTML; an empty title clears the text instead.
				titleView.setText(Html.fromHtml(title));
			}
			String summary = entity.getSummary();
			// An empty summary clears the text, so a recycled row shows no old summary.
			if (summary != null && !StringUtil.isEmpty(summary)) {
				contentView.setText(Html.fromHtml(summary));
			} else {
				contentView.setText("");
			}
		}
		return convertView;
	}
}
