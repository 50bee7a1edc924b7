/*
 * Serves a fixed list of ready-made views as ViewPager pages. instantiateItem attaches the view at
 * that position and returns the view itself as the page key. isViewFromObject matches by identity,
 * and destroyItem detaches the view again. The list must not be null.
 */
package cn.torrofen.actapp.Adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 引导页ViewPager的Adapter，每页一个View
 *
 */
public class Yindaovpadapter extends PagerAdapter {

	private ArrayList<View> list;

	public Yindaovpadapter(ArrayList<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
