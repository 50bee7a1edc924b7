/*
 * Wraps a ListView for the pull-to-refresh base and tells it when a pull may begin, by checking
 * that the list sits at its very top or bottom. Both checks count a list with no adapter, no items
 * or no laid-out children as ready, so an empty list can still be pulled.
 */
package cn.torrofen.actapp.lib3.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 里面是ListView的下拉刷新控件
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context);
		lv.setId(android.R.id.list);
		return lv;
	}

	/** 转给里面的ListView */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	// 没有内容或还没布局时算在顶上
	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		if (lv.getAdapter() == null || lv.getCount() == 0 || lv.getChildCount() == 0) {
			return true;
		}
		// Row 0 must be showing with its top not above the top padding: with padding 8, a top of 8
		// passes and a top of 5 fails.
		return lv.getFirstVisiblePosition() == 0
				&& lv.getChildAt(0).getTop() >= lv.getPaddingTop();
	}

	// 最后一项完整露出（包括内容不满一屏）时算在底下
	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		int count = lv.getCount();
		if (lv.getAdapter() == null || count == 0 || lv.getChildCount() == 0) {
			return true;
		}
		View last = lv.getChildAt(lv.getChildCount() - 1);
		// Needs the last adapter row visible and its bottom at or above the inner bottom edge; a
		// list shorter than the view passes because its last child ends early.
		return lv.getLastVisiblePosition() >= count - 1
				&& last.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}
}
