/*
 * Screen that only gives the base activity its layout, resource class and event ID; its component
 * and data setup do nothing.
 */
package com.obsalio.ring;

public class GoodGiftActivity extends RingBaseActivity {

	@Override
	protected Class<?> getResourceClass() {
		return R.class;
	}

	@Override
	protected void initComponents() {
		

	}

	@Override
	protected void initData() {
		

	}

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_good_gift;
	}

	@Override
	protected String getEventID() {
		return this.getString(R.string.event_activity_good_gift);
	}

}
