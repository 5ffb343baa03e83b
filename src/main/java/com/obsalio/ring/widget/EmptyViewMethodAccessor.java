package com.obsalio.ring.widget;

import android.view.View;

/**
 * Whatever class extends this interface will be able to call these methods to
 * ensure the proper emptyView is assigned
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Sets the view shown when the list has no content.
	 */
	public void setEmptyView(View emptyView);
	
	/**
	 * Sets the empty view directly, without the checks setEmptyView may do.
	 */
	public void setEmptyViewInternal(View emptyView);
}
