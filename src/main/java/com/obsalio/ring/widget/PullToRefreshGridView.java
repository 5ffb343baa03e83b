/*
 * Gives PullToRefreshBase a GridView subclass whose setEmptyView is routed through the wrapper.
 * The wrapper first moves the empty view into its own layout and only then hands it to the grid.
 */
package com.obsalio.ring.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * Pull-to-refresh wrapper around a GridView, declared in layouts with GridView attributes.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		return new InternalGridView(context, attrs);
	}

	class InternalGridView extends GridView implements EmptyViewMethodAccessor {

		public InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// Delegates to the wrapper, which reparents the view and then calls
			// setEmptyViewInternal.
			PullToRefreshGridView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Reaches GridView's own setEmptyView, which the override above hides; calling
			// setEmptyView here would loop back to the wrapper.
			super.setEmptyView(emptyView);
		}
	}
}
