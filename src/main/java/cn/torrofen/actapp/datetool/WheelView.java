/*
 * A self-drawn wheel that shows the current item with neighbours above and below. Its position is
 * a float scrollOffset, which doScroll keeps within half a row by stepping currentItem whenever
 * the offset crosses half a row. Drags call doScroll directly; flings, taps on a neighbour and the
 * final snap run through a Scroller, which animStep advances on the main-thread Handler every
 * FRAME_DELAY ms, feeding the change in the Scroller's y into doScroll. Any animation that is not
 * a snap ends in justify, which animates the leftover offset back to zero and then fires
 * onScrollingFinished. scrollingPerformed pairs the started and finished callbacks so each fires
 * once per scroll.
 */
package cn.torrofen.actapp.datetool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Scroller;

import cn.torrofen.actapp.Adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字滚轮：画出当前项和上下几项，上下拖动或甩动改变当前项，停下后对齐到一项。
 * 拖动开始时回调onScrollingStarted，停下对齐后回调onScrollingFinished。
 */
public class WheelView extends View {
	/**
	 * Rows the default height makes room for; onDraw also paints one extra row on each side, so
	 * partly scrolled rows appear too.
	 */
	private static final int VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_DURATION = 200;
	private static final int TAP_SCROLL_DURATION = 300;
	private static final int FRAME_DELAY = 16;
	private static final int SELECTED_COLOR = 0xFF111111;
	private static final int NORMAL_COLOR = 0xFF999999;

	private WheelAdapter adapter;
	private String label;
	private boolean cyclic;
	private int currentItem;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	/**
	 * Row height in pixels, 36 dp; all scrolling and tap maths works in multiples of it.
	 */
	private final int itemHeight;
	// 内容相对当前项向下偏移的像素，绝对值不超过半行
	private float scrollOffset;
	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();

	// 从开始拖动到停下对齐之间为true
	private boolean scrollingPerformed;
	private boolean dragging;
	/**
	 * True only while a justify animation runs, so the end of the Scroller finishes scrolling
	 * instead of starting another justify.
	 */
	private boolean justifying;
	private float downY;
	private float lastTouchY;
	private VelocityTracker velocityTracker;
	private final Scroller scroller;
	/**
	 * Scroller y at the previous step; every animation starts the Scroller at 0, so y minus this
	 * gives the step's delta.
	 */
	private int lastScrollerY;
	private final int touchSlop;
	private final int minFling;
	private final int maxFling;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable animStep = new Runnable() {
		@Override
		public void run() {
			stepAnimation();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = dp(36);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setTextSize(textSize * 0.8f);
		labelPaint.setColor(SELECTED_COLOR);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(Math.max(1, dp(1)));
		scroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		touchSlop = vc.getScaledTouchSlop();
		minFling = vc.getScaledMinimumFlingVelocity();
		maxFling = vc.getScaledMaximumFlingVelocity();
	}

	/** 设置数据；当前项超出新的项数时改为最后一项 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		// For example, current item 10 with a new 5-item adapter becomes 4; an empty adapter gives
		// 0.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	/** 当前项右边的文字，如"年" */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	/** 是否首尾相接 */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/** 直接把第index项设为当前项（循环时按项数取模，否则限制在范围内） */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// With cycling and 12 items, -1 wraps to 11 and 13 to 1; without cycling, -1 becomes 0 and
		// 13 becomes 11.
		index = cyclic ? wrap(index) : Math.max(0, Math.min(index, count - 1));
		boolean wasScrolling = scrollingPerformed;
		stopAnimation();
		scrollOffset = 0;
		currentItem = index;
		invalidate();
		// A scroll that is interrupted from code rather than by a finger still reports
		// onScrollingFinished, so listeners see a matching end.
		if (wasScrolling && !dragging) {
			finishScrolling();
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int wrap(int index) {
		int count = getItemsCount();
		// The double modulo keeps negatives in range: with 12 items, -1 % 12 is -1, and adding 12
		// gives 11.
		return count == 0 ? 0 : ((index % count) + count) % count;
	}

	/**
	 * 内容移动dy像素（向下为正，上一项移向中间），越过半行就换当前项。
	 * 不循环时到头就停，返回true。
	 */
	private boolean doScroll(float dy) {
		int count = getItemsCount();
		if (count == 0) {
			scrollOffset = 0;
			return true;
		}
		scrollOffset += dy;
		float half = itemHeight / 2f;
		// A positive offset means the content moved down, so the previous item becomes current:
		// with itemHeight 100 and offset 70, the item steps back one and the offset becomes -30.
		while (scrollOffset > half) {
			if (!cyclic && currentItem <= 0) {
				break;
			}
			currentItem = wrap(currentItem - 1);
			scrollOffset -= itemHeight;
		}
		while (scrollOffset < -half) {
			if (!cyclic && currentItem >= count - 1) {
				break;
			}
			currentItem = wrap(currentItem + 1);
			scrollOffset += itemHeight;
		}
		boolean edge = false;
		if (!cyclic) {
			// Without cycling, the first and last items cannot be pulled past the centre; the
			// overshoot is dropped and edge reports it.
			if (currentItem <= 0 && scrollOffset > 0) {
				scrollOffset = 0;
				edge = true;
			}
			if (currentItem >= count - 1 && scrollOffset < 0) {
				scrollOffset = 0;
				edge = true;
			}
		}
		invalidate();
		return edge;
	}

	private void startScrolling() {
		if (!scrollingPerformed) {
			scrollingPerformed = true;
			// Iterates over a copy, so a listener may add listeners during its callback.
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (scrollingPerformed) {
			scrollingPerformed = false;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	private void stopAnimation() {
		handler.removeCallbacks(animStep);
		scroller.forceFinished(true);
		justifying = false;
	}

	// 按Scroller移动，可以是甩动或点击某一项后的滚动，结束后再对齐
	private void startMove(int distance, int duration) {
		stopAnimation();
		lastScrollerY = 0;
		scroller.startScroll(0, 0, 0, distance, duration);
		handler.post(animStep);
	}

	private void startFling(float velocityY) {
		stopAnimation();
		lastScrollerY = 0;
		// The Scroller's limits are effectively unbounded; doScroll enforces the real ends, and
		// stepAnimation cuts the fling short when it hits one.
		scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -100000000, 100000000);
		handler.post(animStep);
	}

	// 把半行以内的偏移滚回0，完成后回调停止
	private void justify() {
		stopAnimation();
		// Moving by minus the offset returns the current row to the centre; for example, an offset
		// of -30 gives a 30 px move down.
		int distance = Math.round(-scrollOffset);
		if (distance == 0) {
			scrollOffset = 0;
			finishScrolling();
			return;
		}
		justifying = true;
		lastScrollerY = 0;
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		handler.post(animStep);
	}

	private void stepAnimation() {
		scroller.computeScrollOffset();
		int y = scroller.getCurrY();
		int dy = y - lastScrollerY;
		lastScrollerY = y;
		// Steps without movement skip doScroll; hitting an end stops a fling early, but a justify
		// runs to its end.
		boolean edge = dy != 0 && doScroll(dy);
		if (edge && !justifying) {
			scroller.forceFinished(true);
		}
		if (!scroller.isFinished()) {
			handler.postDelayed(animStep, FRAME_DELAY);
			return;
		}
		// After a justify the offset is forced to exactly 0 to drop rounding leftovers; any other
		// finished move is followed by a justify.
		if (justifying) {
			justifying = false;
			scrollOffset = 0;
			finishScrolling();
		} else {
			justify();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Disabled or empty wheels fall back to the default View handling.
		if (!isEnabled() || getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 按下时停住正在进行的滚动
			stopAnimation();
			downY = y;
			lastTouchY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only movement past the touch slop turns a press into a drag, so small jitter still
			// counts as a tap.
			if (!dragging && Math.abs(y - downY) > touchSlop) {
				dragging = true;
				lastTouchY = y;
				startScrolling();
				ViewParent parent = getParent();
				if (parent != null) {
					// Stops a scrolling parent from taking over the vertical drag.
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			if (dragging) {
				doScroll(y - lastTouchY);
				lastTouchY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				// Velocity is in pixels per second, capped at the platform maximum; above the
				// minimum fling speed the wheel flings, otherwise it snaps.
				velocityTracker.computeCurrentVelocity(1000, maxFling);
				float vy = velocityTracker.getYVelocity();
				dragging = false;
				if (Math.abs(vy) > minFling) {
					startFling(vy);
				} else {
					justify();
				}
			} else if (scrollingPerformed) {
				// Reached when a press stopped a running animation without dragging; the wheel
				// snaps from wherever it stopped.
				justify();
			} else {
				// 点上下的某一项，把它滚到中间
				int steps = Math.round((y - getHeight() / 2f) / itemHeight);
				// steps counts rows from the centre to the tap: with height 180 and itemHeight 36,
				// a tap at y=160 gives round(70/36)=2, and the -72 px move brings the item two
				// rows below into the centre.
				if (steps != 0) {
					startScrolling();
					startMove(-steps * itemHeight, TAP_SCROLL_DURATION);
				}
			}
			recycleTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			if (scrollingPerformed) {
				justify();
			}
			recycleTracker();
			break;
		default:
			break;
		}
		return true;
	}

	private void recycleTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width fits maxLength widths of the digit 0, plus the label and 20 dp of margin;
		// without an adapter, two digits are assumed.
		int maxLength = adapter != null ? Math.max(1, adapter.getMaximumLength()) : 2;
		float textWidth = itemPaint.measureText("0") * maxLength;
		float labelWidth = label != null ? labelPaint.measureText(label) + dp(4) : 0;
		int width = (int) (textWidth + labelWidth) + dp(20) + getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		float centerY = getHeight() / 2f;
		float labelWidth = label != null ? labelPaint.measureText(label) + dp(4) : 0;
		// Item text is centred in the width that remains after room is reserved for the label on
		// the right.
		float textX = (getWidth() - labelWidth) / 2f;
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		float textShift = -(fm.ascent + fm.descent) / 2f;

		// 当前项所在的一行上下两条线
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

		if (count > 0) {
			// One row beyond the visible half is drawn on each side, so a row sliding in from the
			// edge is already painted.
			int range = VISIBLE_ITEMS / 2 + 1;
			for (int i = -range; i <= range; i++) {
				int index = currentItem + i;
				if (cyclic) {
					index = wrap(index);
				} else if (index < 0 || index >= count) {
					continue;
				}
				String text = adapter.getItem(index);
				if (text == null) {
					continue;
				}
				float y = centerY + i * itemHeight + scrollOffset;
				// 离中间越远越淡
				float dist = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (range + 0.5f)));
				itemPaint.setColor(i == 0 ? SELECTED_COLOR : NORMAL_COLOR);
				itemPaint.setAlpha((int) (255 * (1f - 0.7f * dist)));
				canvas.drawText(text, textX, y + textShift, itemPaint);
			}
		}

		if (label != null) {
			// The label is placed after the current item's text width, so it sits just right of
			// the number.
			String item = count > 0 ? adapter.getItem(currentItem) : null;
			float itemWidth = item != null ? itemPaint.measureText(item) : 0;
			Paint.FontMetrics lfm = labelPaint.getFontMetrics();
			canvas.drawText(label, textX + itemWidth / 2f + dp(4),
					centerY - (lfm.ascent + lfm.descent) / 2f, labelPaint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// 窗口关掉时不再播动画，直接停在当前项
		stopAnimation();
		// finishScrolling still sends onScrollingFinished if a scroll was in progress.
		dragging = false;
		scrollOffset = 0;
		finishScrolling();
		super.onDetachedFromWindow();
	}

	private int dp(float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}
}
