/*
 * A ScrollView wheel. rebuild fills a vertical LinearLayout with one TextView per item plus offset
 * blank rows at each end, and onMeasure fixes the height so that the row at scroll position
 * selectedIndex*itemHeight sits in the middle. Scroll position divided by itemHeight gives the
 * middle item, which onScrollChanged uses to recolour rows while scrolling. After a touch is
 * released, settleCheck polls scrollY until it stops changing, then snaps to the nearest row and
 * selects it; the listener fires only when the index changes. pendingScroll defers a scroll made
 * from code until layout has given the content a height to scroll within.
 */
package cn.torrofen.actapp.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单列滚轮选择：显示offset*2+1行，中间一行为选中项，滚动停下后对齐到最近的一行。
 * 上下各有offset个空行垫着，所以第一项和最后一项也能滚到中间。
 * 选中项的下标是在setItems给的列表里的下标（不算空行），从0开始。
 */
public class WheelView extends ScrollView {
	private static final int SELECTED_COLOR = 0xFF0288CE;
	private static final int NORMAL_COLOR = 0xFFBBBBBB;
	private static final int SETTLE_DELAY = 50;

	/** 选中项改变时回调 */
	public static class OnWheelViewListener {
		public void onSelected(int selectedIndex, String item) {
		}
	}

	private final LinearLayout container;
	private final List<String> items = new ArrayList<String>();
	private final Paint linePaint = new Paint();
	private int offset = 1;
	private int itemHeight;
	private int selectedIndex = 0;
	/**
	 * True while a scroll to selectedIndex made from code has not yet landed; while it is set,
	 * onScrollChanged leaves the row colours alone.
	 */
	private boolean pendingScroll = false;
	private int lastCheckY;
	private OnWheelViewListener listener;

	// 滚动（包括松手后的惯性滚动）停下后，对齐到最近的一行并选中它
	private final Runnable settleCheck = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			// Keeps rescheduling itself while a fling is still moving the content.
			if (y != lastCheckY) {
				lastCheckY = y;
				postDelayed(this, SETTLE_DELAY);
				return;
			}
			if (items.isEmpty()) {
				return;
			}
			// Nearest row: with itemHeight 120 and y 190, 190/120 rounds to 2, so the target is
			// 240; clamp keeps the index inside the list.
			int index = clamp(Math.round((float) y / itemHeight));
			if (y != index * itemHeight) {
				smoothScrollTo(0, index * itemHeight);
			}
			select(index);
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemHeight = dp(40);
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		linePaint.setColor(0xFF83CDE6);
		linePaint.setStrokeWidth(Math.max(1, dp(1)));
	}

	/** 选中行上下各显示几行 */
	public void setOffset(int offset) {
		// A negative offset is treated as 0, meaning no padding rows.
		this.offset = Math.max(0, offset);
		rebuild();
	}

	public void setItems(List<String> list) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
		// The old selection survives a new list when it still fits; otherwise clamp moves it to
		// the last item.
		selectedIndex = items.isEmpty() ? 0 : clamp(selectedIndex);
		rebuild();
	}

	/** 选中列表里第position项（不算空行），并滚到它 */
	public void setSeletion(int position) {
		if (items.isEmpty()) {
			selectedIndex = 0;
			return;
		}
		select(clamp(position));
		pendingScroll = true;
		applyScroll();
	}

	/** 当前选中的内容，列表为空时为"" */
	public String getSeletedItem() {
		if (items.isEmpty()) {
			return "";
		}
		return items.get(selectedIndex);
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.listener = listener;
	}

	private void select(int index) {
		// changed is computed before selectedIndex is overwritten, so reselecting the same row
		// only recolours.
		boolean changed = index != selectedIndex;
		selectedIndex = index;
		refreshColors(index);
		if (changed && listener != null) {
			listener.onSelected(index, items.get(index));
		}
	}

	// 按offset和列表重建所有行
	private void rebuild() {
		container.removeAllViews();
		// For example, 5 items with offset 1 give 7 rows, the first and last blank.
		int count = items.size() + offset * 2;
		for (int i = 0; i < count; i++) {
			int index = i - offset;
			String text = index >= 0 && index < items.size() ? items.get(index) : "";
			TextView tv = new TextView(getContext());
			tv.setText(text);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			container.addView(tv, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		}
		refreshColors(selectedIndex);
		pendingScroll = true;
		applyScroll();
		requestLayout();
	}

	// 把选中项滚到中间；还没布局时等onLayout再滚
	private void applyScroll() {
		// The blank rows at the top equal the rows above the middle, so scrolling by
		// index*itemHeight puts item index in the middle row.
		int target = selectedIndex * itemHeight;
		scrollTo(0, target);
		// ScrollView clamps scrollTo to the content's range, so before the rows are laid out a
		// non-zero target is not reached and pendingScroll stays set for onLayout to retry.
		if (getScrollY() == target) {
			pendingScroll = false;
			refreshColors(selectedIndex);
		}
	}

	private void refreshColors(int middle) {
		for (int i = 0; i < container.getChildCount(); i++) {
			TextView tv = (TextView) container.getChildAt(i);
			// Row i shows item i-offset, so the row of the middle item is middle+offset.
			tv.setTextColor(i == middle + offset ? SELECTED_COLOR : NORMAL_COLOR);
		}
	}

	private int clamp(int index) {
		// With an empty list this returns 0; callers check for an empty list before using the
		// result as an index.
		return Math.max(0, Math.min(index, items.size() - 1));
	}

	private int dp(float dp) {
		return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度固定为offset*2+1行，中间一行正好是选中行
		int height = itemHeight * (offset * 2 + 1);
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pendingScroll) {
			applyScroll();
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (!pendingScroll && itemHeight > 0) {
			// Rounding t/itemHeight gives the item currently in the middle row during a drag or
			// fling.
			refreshColors(Math.round((float) t / itemHeight));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// A new touch cancels any pending settle and any deferred scroll made from code.
			removeCallbacks(settleCheck);
			pendingScroll = false;
		}
		boolean handled = super.onTouchEvent(ev);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// MIN_VALUE never equals a real scrollY, so the first settle check always waits one
			// more SETTLE_DELAY to see whether a fling continues.
			lastCheckY = Integer.MIN_VALUE;
			removeCallbacks(settleCheck);
			post(settleCheck);
		}
		return handled;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 选中行上下两条线
		float top = getScrollY() + offset * itemHeight;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Keeps settleCheck from running on a detached view.
		removeCallbacks(settleCheck);
		super.onDetachedFromWindow();
	}
}
