package com.cynelin.tool.pullable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 滑到底部时自动加载更多的ListView
 */
public class PullableListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadListener {
		void onLoad(PullableListView pullableListView);
	}

	private OnLoadListener mOnLoadListener;
	private boolean hasMoreData = true;
	private boolean isLoading = false;

	public PullableListView(Context context) {
		this(context, null);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
	}

	/** 加载结束，允许下一次加载 */
	public void finishLoading() {
		isLoading = false;
	}

	/** 列表是否在顶部，供下拉刷新判断 */
	boolean isAtTop() {
		return getCount() == 0 || (getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop()));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnLoadListener != null && hasMoreData && !isLoading && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			isLoading = true;
			mOnLoadListener.onLoad(this);
		}
	}
}
