/*
 * Wraps an activity's content in a FrameLayout that never intercepts touches, so nothing slides
 * and every touch reaches the content as before.
 */
package cn.torrofen.actapp.lib3.slidingmenu;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单的容器。本应用没有给菜单，所以这里只把Activity的内容包进来：
 * attachToActivity(SLIDING_CONTENT)时把android.R.id.content下的View原样移进自己，
 * 再把自己放到它们的位置；TOUCHMODE_NONE时不拦截任何触摸，内容照常接收。
 */
public class SlidingMenu extends FrameLayout {
	/** 只滑动内容区（标题栏不动） */
	public static final int SLIDING_CONTENT = 1;
	/** 触摸不能拉出菜单 */
	public static final int TOUCHMODE_NONE = 2;

	private int touchModeAbove = TOUCHMODE_NONE;

	public SlidingMenu(Activity activity) {
		super(activity);
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	/**
	 * 包住Activity的内容区。View对象本身不变（id、Fragment的容器都还在），
	 * 所以findViewById和FragmentManager照常找到它们。
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Always takes index 0, so the children keep their order; each is removed first because a
		// view that already has a parent cannot be added to another.
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			content.removeViewAt(0);
			addView(child, lp);
		}
		// Added only after the loop, so this layout is not moved into itself; it ends up as the
		// content view's only child.
		content.addView(this, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// TOUCHMODE_NONE：触摸全部交给内容
		return false;
	}
}
