/*
 * Gives PullToRefreshBase a ListView subclass whose empty view is placed by the wrapper. A layout
 * or adapter code calling setEmptyView on the list ends up with the view laid out below it in the
 * wrapper.
 */
package com.obsalio.ring.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Pull-to-refresh wrapper around a ListView, declared in layouts with ListView attributes.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new InternalListView(context, attrs);
	}

	class InternalListView extends ListView implements EmptyViewMethodAccessor {

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Hands the call to the wrapper, which adds the view to its own layout and calls back
			// setEmptyViewInternal.
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Calls ListView's own setEmptyView directly; going through the override instead would
			// recurse into the wrapper.
			super.setEmptyView(emptyView);
		}
	}
}
