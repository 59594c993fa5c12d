/*
 * Wraps an expandable list in a pull-down container so one view offers pull-down refresh at the
 * top and scroll-up loading at the bottom. The parent obtains the list through createView, which
 * builds it in createListView and keeps it in the listView field. The parent then asks isAtTop to
 * decide when a pull may start, and calls hideSelector and restoreSelector around it. Pull-down
 * state goes through the parent, while scroll-up state and listeners go straight to the list.
 * setAdapter adapts a SectionAdapter into groups that are expanded and cannot collapse.
 */
package com.eltevia.view.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

/**
 * <b>Description:</b> 支持下拉刷新及上拉加载的ListView<br>
 */
public class HSIMListView extends PullDownLoadView {

	/**
	 * Holds the selector the list had when it was created, which is the transparent drawable set
	 * in createListView; restoreSelector puts it back, and later setSelector calls do not update
	 * it.
	 */
	Drawable selector;

	LoadMoreExpandableListView listView;

	/**
	 * Optional client listener; createListView's scroll listener forwards each event to it when it
	 * is non-null.
	 */
	AbsListView.OnScrollListener scrollListener;

	public HSIMListView(Context context) {
		this(context, null);
	}

	public HSIMListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HSIMListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Reports true when there is no adapter or it is empty. Otherwise it reports true only if
	 * position 0 is the first visible item and its child view's top is exactly 0, so a list
	 * scrolled by even one pixel counts as not at top.
	 */
	private boolean isListAtTop() {
		boolean atTop = true;
		Adapter adapter = listView.getAdapter();
		if (adapter != null && !adapter.isEmpty()) {
			View view = listView.getChildAt(0);
			boolean firstItemAtTop;
			if (listView.getFirstVisiblePosition() == 0 && view.getTop() == 0)
				firstItemAtTop = atTop;
			else
				firstItemAtTop = false;
			if (!firstItemAtTop)
				atTop = false;
		} else {
			atTop = true;
		}
		return atTop;
	}

	@SuppressLint("NewApi")
	protected ListView createListView(Context context,
			AttributeSet attrs) {
		// The field must be assigned first because setDivider and setSelector on the next lines
		// act through listView.
		this.listView = new LoadMoreExpandableListView(context);
		setDivider(null);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		this.listView.setCacheColorHint(Color.WHITE);
		this.listView.setScrollingCacheEnabled(true);
		this.listView.setVerticalFadingEdgeEnabled(false);
		this.listView.setScrollTopChecker(new ScrollTopChecker() {
			@Override
			public boolean isScrolledToTop() {
				// True only while this view's vertical scroll offset is negative.
				return getScrollY() < 0;
			}

		});
		// Over-scroll APIs exist from API 9; OVER_SCROLL_NEVER disables the list's own bounce glow.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
			this.listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Captures the transparent selector set above so restoreSelector can reinstate it.
		selector = listView.getSelector();
		listView
				.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						if (scrollListener != null)
							scrollListener.onScroll(view,
									firstVisibleItem, visibleItemCount,
									totalItemCount);
						// Runs after the client callback on every scroll event, whether or not a
						// client listener is set, so the list's own scroll-up loading keeps being
						// checked.
						listView.onScrolled();
					}

					@Override
					public void onScrollStateChanged(
							AbsListView view,
							int scrollState) {
						if (scrollListener != null)
							scrollListener.onScrollStateChanged(view,
									scrollState);
					}
				});

		return this.listView;
	}

	@Override
	protected void hideSelector() {
		this.listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	public void expandGroup(int position) {
		listView.expandGroup(position);
	}

	@Override
	protected View createView(Context context,
			AttributeSet attrs) {
		return createListView(context, attrs);
	}

	@Override
	protected void restoreSelector() {
		listView.setSelector(selector);
	}

	@Override
	protected boolean isAtTop() {
		return isListAtTop();
	}

	@Override
	public LoadState getPullDownLoadState() {
		return super.getPullDownLoadState();
	}

	public LoadState getScrollUpLoadState() {
		return this.listView.getLoadState();
	}

	public void setAdapter(final SectionAdapter adapter) {
		// 此类全属性代理baseAdapter
		adapter.listView = this;
		// Child and group objects are null and ids are their positions, so only the counts and the
		// views come from the SectionAdapter.
		adapter.baseAdapter = new BaseExpandableListAdapter() {

			@Override
			public Object getChild(int groupPosition, int childPosition) {
				return null;
			}

			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				return adapter.getChildView(groupPosition, childPosition, isLastChild,
						convertView, parent);
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				return adapter.getChildrenCount(groupPosition);
			}

			@Override
			public Object getGroup(int groupPosition) {
				return null;
			}

			@Override
			public int getGroupCount() {
				return adapter.getGroupCount();
			}

			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				return adapter.getGroupView(groupPosition, isExpanded, convertView, parent);
			}

			@Override
			public boolean hasStableIds() {
				return false;
			}

			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}
		};
		listView.setAdapter(adapter.baseAdapter);
		// Expands only the groups present now; with 3 groups it expands 0, 1 and 2, and groups
		// added later are not expanded here.
		for (int i = 0; i < adapter.baseAdapter.getGroupCount(); i++) {
			this.expandGroup(i);
		}
		listView.setGroupIndicator(null);
		// Returning true consumes every group click, so groups stay expanded.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
	}

	public void setDivider(Drawable divider) {
		listView.setDivider(divider);
	}

	public void setOnCellClickListener(final OnCellClickListener listener) {
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				listener.onCellClick(groupPosition, childPosition);
				// Returning false leaves the click unconsumed, so the list's default child-click
				// handling still runs after the callback.
				return false;
			}
		});
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		this.scrollListener = listener;
	}

	public void setPullDownLoadEnabled(boolean enabled) {
		// Delegates to the parent's refresh switch, the same feature under its other name.
		super.setPullRefreshEnabled(enabled);
	}

	@Override
	public void setPullDownLoadListener(LoadListener listener) {
		super.setPullDownLoadListener(listener);
	}

	@Override
	public void setPullDownLoadState(LoadState state) {
		super.setPullDownLoadState(state);
	}

	public void setScrollUpLoadEnabled(boolean enabled) {
		listView.setLoadEnabled(enabled);
	}

	public void setScrollUpLoadListener(LoadListener listener) {
		listView.setLoadListener(listener);
	}

	public void setScrollUpLoadState(LoadState state) {
		// Scroll-up state lives in the list itself, unlike the pull-down state kept by the parent.
		this.listView.setLoadState(state);
	}

	public void setSelector(Drawable selector) {
		listView.setSelector(selector);
	}
}
