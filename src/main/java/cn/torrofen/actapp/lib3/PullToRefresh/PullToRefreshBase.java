/*
 * A vertical LinearLayout that stacks a header TextView, the subclass's content view with weight
 * 1, and a footer TextView; the two indicators stay hidden until a pull or refresh.
 * onInterceptTouchEvent watches the child's events until checkStartPull decides a pull has begun,
 * then takes them over, and onTouchEvent grows the header or footer by half the finger's travel.
 * On release, finishPull either marks that side as refreshing and calls the listener, or collapses
 * the indicators. onRefreshComplete, or setRefreshing(false), ends the refresh and hides them
 * again once no pull is active.
 */
package cn.torrofen.actapp.lib3.PullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器：竖排的头部提示、可刷新的View、底部提示。
 * 内容在顶部时向下拖过阈值松手回调onPullDownToRefresh，
 * 在底部（或内容不满一屏）时向上拖过阈值松手回调onPullUpToRefresh，是否允许由Mode决定。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 允许的拉动方向 */
	public enum Mode {
		/**
		 * DISABLED turns off both intercepting and touch handling.
		 */
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** 下拉和上拉的回调 */
	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	// 手指移动距离除以它才是提示栏拉出的高度
	private static final float FRICTION = 2.0f;
	private static final int PULL_NONE = 0;
	private static final int PULL_START = 1;
	private static final int PULL_END = 2;

	private final T refreshableView;
	private final TextView headerView;
	private final TextView footerView;
	private final int touchSlop;
	// 提示栏拉出这么高松手才刷新，也是刷新时提示栏的高度
	private final int threshold;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> onRefreshListener;
	private boolean refreshing;
	// 正在刷新的是哪一头
	private int refreshingSide = PULL_START;
	private int pullDirection = PULL_NONE;
	private float initialX;
	private float initialY;
	private float lastY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 40 dp rounded to pixels; with density 3 this is 120 px, so the finger must travel 240
		// px.
		threshold = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);

		headerView = createIndicator(context);
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, threshold));
		refreshableView = createRefreshableView(context, attrs);
		// Zero height with weight 1 gives the content all the space the visible indicators leave.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		footerView = createIndicator(context);
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, threshold));
	}

	/** 子类创建里面可刷新的View */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容是否在最顶上，可以下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 内容是否在最底下（或不满一屏），可以上拉 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode == null ? Mode.DISABLED : mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.onRefreshListener = listener;
	}

	/** true：进入刷新状态并显示"正在刷新..."（不回调监听）；false：同onRefreshComplete */
	public void setRefreshing(boolean refreshing) {
		if (refreshing) {
			this.refreshing = true;
			refreshingSide = PULL_START;
			showIndicators();
		} else {
			onRefreshComplete();
		}
	}

	/** 刷新结束，收起提示栏 */
	public void onRefreshComplete() {
		refreshing = false;
		// During an active pull the indicator keeps following the finger; finishPull or a cancel
		// collapses it later.
		if (pullDirection == PULL_NONE) {
			showIndicators();
		}
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	private TextView createIndicator(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv.setTextColor(0xFF888888);
		tv.setVisibility(GONE);
		return tv;
	}

	private void setIndicator(TextView tv, int height, String text) {
		// A zero or negative height hides the indicator rather than giving it an empty layout.
		if (height <= 0) {
			tv.setVisibility(GONE);
			return;
		}
		LayoutParams lp = (LayoutParams) tv.getLayoutParams();
		// Layout params are replaced only when the height changes, so repeated moves at the same
		// distance do not request a new layout.
		if (lp.height != height) {
			lp.height = height;
			tv.setLayoutParams(lp);
		}
		tv.setText(text);
		tv.setVisibility(VISIBLE);
	}

	// 不在拉动时：刷新中显示刷新那一头的提示，否则都收起
	private void showIndicators() {
		boolean start = refreshing && refreshingSide == PULL_START;
		boolean end = refreshing && refreshingSide == PULL_END;
		setIndicator(headerView, start ? threshold : 0, "正在刷新...");
		setIndicator(footerView, end ? threshold : 0, "正在加载...");
	}

	// 拉动中：提示栏跟着手指拉出
	private void updatePull() {
		int distance = (int) (Math.abs(lastY - initialY) / FRICTION);
		boolean ready = distance >= threshold;
		if (pullDirection == PULL_START) {
			setIndicator(headerView, distance, ready ? "松开刷新" : "下拉刷新");
			setIndicator(footerView, 0, null);
		} else {
			setIndicator(footerView, distance, ready ? "松开加载" : "上拉加载更多");
			setIndicator(headerView, 0, null);
		}
	}

	// 移动超过触摸阈值且以竖直为主时，看方向和内容位置决定是否开始拉动
	private void checkStartPull(float x, float y) {
		float dy = y - initialY;
		float dx = x - initialX;
		// A pull starts only when vertical travel exceeds both the touch slop and the horizontal
		// travel, so sideways swipes stay with the child.
		if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return;
		}
		// Downward travel pulls from the top, upward travel from the bottom; if neither side
		// qualifies, the state stays PULL_NONE and the next move checks again.
		if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
			pullDirection = PULL_START;
		} else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
			pullDirection = PULL_END;
		}
		if (pullDirection != PULL_NONE) {
			lastY = y;
			updatePull();
		}
	}

	// 松手：拉够了就刷新并回调，否则收起
	private void finishPull() {
		int direction = pullDirection;
		// Cleared first, so showIndicators and the listener see no active pull.
		pullDirection = PULL_NONE;
		// Measured at the last move: 250 px of travel gives 125 px, which passes a 120 px
		// threshold.
		int distance = (int) (Math.abs(lastY - initialY) / FRICTION);
		if (distance < threshold) {
			showIndicators();
			return;
		}
		// 刷新中再拉也会重新回调，请求失败没有收起时仍能再刷新
		refreshing = true;
		// The side comes from the pull, so a pull-up shows the loading footer until
		// onRefreshComplete.
		refreshingSide = direction;
		showIndicators();
		if (onRefreshListener != null) {
			if (direction == PULL_START) {
				onRefreshListener.onPullDownToRefresh(this);
			} else {
				onRefreshListener.onPullUpToRefresh(this);
			}
		}
	}

	// 按下：记下起点，还没有拉动
	private void startGesture(MotionEvent ev) {
		initialX = ev.getX();
		initialY = ev.getY();
		lastY = initialY;
		pullDirection = PULL_NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED) {
			// Returning false leaves every event to the content view.
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (pullDirection == PULL_NONE) {
				checkStartPull(ev.getX(), ev.getY());
			}
			break;
		default:
			break;
		}
		// 开始拉动后拦截，之后的事件都到onTouchEvent
		return pullDirection != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mode == Mode.DISABLED) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 里面的View没接住按下（如点在空白处）时从这里开始
			startGesture(ev);
			// Claims the gesture only when a pull is possible at some end, so that later moves
			// reach this method.
			return isReadyForPullStart() || isReadyForPullEnd();
		case MotionEvent.ACTION_MOVE:
			if (pullDirection == PULL_NONE) {
				checkStartPull(ev.getX(), ev.getY());
			} else {
				lastY = ev.getY();
				updatePull();
			}
			return true;
		case MotionEvent.ACTION_UP:
			// 以最后一次移动的位置为准
			if (pullDirection != PULL_NONE) {
				finishPull();
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (pullDirection != PULL_NONE) {
				// A cancelled pull never refreshes; only the indicators are reset.
				pullDirection = PULL_NONE;
				showIndicators();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}
}
