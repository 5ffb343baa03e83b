package com.obsalio.ring.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsalio.ring.R;

/**
 * A vertical LinearLayout holding a header (hidden above the top by a negative top padding) and
 * the refreshable list. When the list is scrolled to its top, dragging down scrolls this layout
 * to reveal the header; letting go once the whole header shows starts a refresh, which lasts
 * until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * The content moves half the finger distance, e.g. a 200 px drag scrolls 100 px.
	 */
	private static final float FRICTION = 2.0f;
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	private final T refreshableView;
	private final View header;
	private final TextView headerText;
	private final ImageView headerImage;
	private final ProgressBar headerProgress;
	private final int headerHeight;
	private final int touchSlop;

	private int state = PULL_TO_REFRESH;
	private boolean isBeingDragged;
	private float initialMotionY;
	private float lastMotionY;
	private OnRefreshListener onRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);
		headerImage.setImageResource(R.drawable.pulltorefresh_down_arrow);

		// The list gets the same attributes (divider, numColumns...), but not the wrapper's id or
		// visibility (the wrapper alone is shown and hidden).
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(View.NO_ID);
		refreshableView.setVisibility(View.VISIBLE);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.news_pullToRefresh);
		if (a.hasValue(R.styleable.news_pullToRefresh_headerBackground)) {
			header.setBackgroundDrawable(a.getDrawable(R.styleable.news_pullToRefresh_headerBackground));
		}
		if (a.hasValue(R.styleable.news_pullToRefresh_headerTextColor)) {
			headerText.setTextColor(a.getColorStateList(R.styleable.news_pullToRefresh_headerTextColor));
		}
		if (a.hasValue(R.styleable.news_pullToRefresh_adapterViewBackground)) {
			refreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.news_pullToRefresh_adapterViewBackground));
		}
		a.recycle();

		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 makes the list fill whatever height the header leaves.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		// An UNSPECIFIED measure gives the header's natural height before any layout has happened.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		// A negative top padding of headerHeight hides the header above the top edge; scrolling to
		// -headerHeight shows all of it.
		setPadding(getPaddingLeft(), -headerHeight, getPaddingRight(), getPaddingBottom());
		resetHeader();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * Hides the header again after a refresh; does nothing while no refresh is shown.
	 */
	public void onRefreshComplete() {
		if (state != PULL_TO_REFRESH) {
			resetHeader();
			scrollTo(0, 0);
		}
	}

	/**
	 * Called by the list's EmptyViewMethodAccessor: the empty view is placed in this layout below
	 * the list, so it takes the list's place while the adapter is empty.
	 */
	public void setEmptyView(View emptyView) {
		// An empty view declared in a layout already has a parent, and addView throws unless it is
		// removed first.
		if (emptyView.getParent() instanceof ViewGroup) {
			((ViewGroup) emptyView.getParent()).removeView(emptyView);
		}
		// Given the same weight as the list; the AdapterView hides the list while it is empty, so
		// this view takes the list's space.
		addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		((EmptyViewMethodAccessor) refreshableView).setEmptyViewInternal(emptyView);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// No interception during a refresh, so the list scrolls normally meanwhile.
		if (state == REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastMotionY = event.getY();
				isBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float y = event.getY();
				// An upward move, or a list not at its top, resets the reference point. The drag
				// must then pass touchSlop below the lowest point reached since.
				if (!isReadyForPull() || y < lastMotionY) {
					lastMotionY = y;
				} else if (y - lastMotionY > touchSlop) {
					// The start is taken after the slop, so the header begins at scroll 0 instead
					// of jumping by the slop distance.
					initialMotionY = lastMotionY = y;
					isBeingDragged = true;
				}
				break;
			default:
				// UP, CANCEL and other actions end any drag in progress.
				isBeingDragged = false;
				break;
		}
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isBeingDragged) {
			// Touches no child takes (e.g. on an empty view) come here without interception.
			onInterceptTouchEvent(event);
			// Claiming DOWN keeps later MOVE events coming to this view, so a drag can still start
			// here.
			return event.getAction() == MotionEvent.ACTION_DOWN && state != REFRESHING;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				lastMotionY = event.getY();
				pullEvent();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isBeingDragged = false;
				if (state == RELEASE_TO_REFRESH) {
					setRefreshing();
					if (onRefreshListener != null) {
						onRefreshListener.onRefresh();
					}
				} else {
					// A release before the threshold snaps the header back out of view.
					scrollTo(0, 0);
				}
				break;
		}
		return true;
	}

	private void pullEvent() {
		// min(…, 0) keeps the scroll at or above the top, so pulling back above the start never
		// scrolls upward. E.g. initial 100, last 300 gives -200 / 2 = -100.
		int newScrollY = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
		scrollTo(0, newScrollY);
		// Strictly greater: with headerHeight 60, a scroll of -61 switches to release, and -60
		// does not.
		if (state == PULL_TO_REFRESH && -newScrollY > headerHeight) {
			state = RELEASE_TO_REFRESH;
			headerText.setText(R.string.pull_to_refresh_release_label);
			headerImage.setRotation(180);
		} else if (state == RELEASE_TO_REFRESH && -newScrollY <= headerHeight) {
			state = PULL_TO_REFRESH;
			headerText.setText(R.string.pull_to_refresh_pull_label);
			headerImage.setRotation(0);
		}
	}

	private void setRefreshing() {
		state = REFRESHING;
		headerText.setText(R.string.pull_to_refresh_refreshing_label);
		headerImage.setVisibility(View.INVISIBLE);
		headerProgress.setVisibility(View.VISIBLE);
		// Keeps the whole header in view for as long as the refresh lasts.
		scrollTo(0, -headerHeight);
	}

	private void resetHeader() {
		state = PULL_TO_REFRESH;
		headerText.setText(R.string.pull_to_refresh_pull_label);
		headerImage.setRotation(0);
		headerImage.setVisibility(View.VISIBLE);
		headerProgress.setVisibility(View.GONE);
	}

	/**
	 * True when the list is empty or its first item is fully shown at the top.
	 */
	private boolean isReadyForPull() {
		// An empty list counts as being at its top, so the empty view can be pulled too.
		if (refreshableView.getCount() == 0) {
			return true;
		}
		View first = refreshableView.getChildAt(0);
		// The first item must be at position 0 with its top not above the list's top padding, i.e.
		// fully shown.
		return refreshableView.getFirstVisiblePosition() == 0 && first != null
				&& first.getTop() >= refreshableView.getListPaddingTop();
	}
}
