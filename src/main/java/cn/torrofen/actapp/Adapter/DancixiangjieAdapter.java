/*
 * Binds vocabulary entries to the rows of a pull-to-refresh list: name, Chinese, English and an
 * example sentence. Each row's sentence is shown or hidden by the entry's biaoji value, where -1
 * means shown. Tapping a row's example icon flips that position's 0/1 flag in map, sets biaoji to
 * match and redraws. The constructor also hooks the list's scrolling so the rows redraw once
 * scrolling stops.
 */
package cn.torrofen.actapp.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torrofen.actapp.R;
import cn.torrofen.actapp.lib3.PullToRefresh.PullToRefreshListView;
import cn.torrofen.actapp.model.xiangjieinfo;
import cn.torrofen.actapp.tools.LogUtils;
import cn.torrofen.actapp.tools.StringFormatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 词汇Adapter
 * 
 */
public class DancixiangjieAdapter extends MyBaseAdapater<xiangjieinfo> {

	/**
	 * Set true only while the list is flinging, and reset to false on every other scroll state
	 * change.
	 */
	private boolean isscoll = false;
	private boolean isdj = false;
	private boolean isfx = false;
	private TextView fx;
	private ImageView im_lj;
	private int clickedPosition;
	public static Map<Integer, Boolean> isSelected;
	private PullToRefreshListView pullToRefresh;
	/**
	 * Maps row position to toggle state, 0 or 1, and is seeded with 0 for each position of the
	 * list given to the constructor.
	 */
	private Map<Integer, Integer> map = new HashMap<Integer, Integer>();

	public DancixiangjieAdapter(Context context, ArrayList<xiangjieinfo> list,
			PullToRefreshListView pullToRefresh) {
		super(context, list);
		for (int i = 0; i < list.size(); i++) {
			map.put(i, 0);
		}
		this.pullToRefresh = pullToRefresh;
		this.context = context;
		pullToRefresh
				.setOnScrollListener(new AbsListView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(AbsListView view,
									int scrollState) {
								isscoll = false;
								switch (scrollState) {
								// Redraws the visible rows once scrolling comes to rest.
								case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
									notifyDataSetChanged();
									break;
								case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
									isscoll = true;
									break;
								}
							}

							@Override
							public void onScroll(AbsListView view,
									int firstVisibleItem, int visibleItemCount,
									int totalItemCount) {
							}
						});
	}

	@Override
	protected View myGetView(final int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.xiangjie_lv_item, null);
			hv = new HolderView();
			hv.name = (TextView) convertView.findViewById(R.id.name_tv);
			hv.chinese = (TextView) convertView.findViewById(R.id.chinese_tv);
			hv.english = (TextView) convertView.findViewById(R.id.eglish_tv);

			hv.lj_tv = (TextView) convertView.findViewById(R.id.liju_tv);
			hv.ee = (ImageView) convertView.findViewById(R.id.ee_btn);
			hv.ec = (ImageView) convertView.findViewById(R.id.ec_btn);
			hv.liju = (ImageView) convertView
					.findViewById(R.id.dancijiexi_liju_ll);
			convertView.setTag(hv);
		} else {
			hv = (HolderView) convertView.getTag();
		}

		hv.name.setText(list.get(position).getName());
		hv.chinese.setText(list.get(position).getChinese());
		hv.english.setText(list.get(position).getEnglish());
		String lq = list.get(position).getLiju_tv();
		// The helper gets the example sentence, the entry's name and a color, and its result is
		// shown only when fillColor() returns non-null.
		StringFormatUtil spanStr = new StringFormatUtil(context, lq, list
				.get(position).getName(), R.color.lv).fillColor();
		if (spanStr != null) {
			hv.lj_tv.setText(spanStr.getResult());
		}
		// Only -1 shows the sentence and the pressed icon; any other biaoji value hides the
		// sentence.
		if (list.get(position).getBiaoji() == -1) {
			hv.liju.setImageResource(R.drawable.liju_h);
			hv.lj_tv.setVisibility(View.VISIBLE);
		} else {
			hv.liju.setImageResource(R.drawable.liju_q);
			hv.lj_tv.setVisibility(View.GONE);
		}
		// A new listener is attached on every bind, capturing the current position, so a recycled
		// row toggles the entry it now shows.
		hv.liju.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: the first tap on position 3 turns map 0 into 1 and biaoji into -1, so
				// the sentence appears after the redraw; a second tap returns both to 0 and hides
				// it.
				if (map.get(position) == 0) {
					map.put(position, 1);
					list.get(position).setBiaoji(-1);
				} else {
					map.put(position, 0);
					list.get(position).setBiaoji(0);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Alternates biaoji between -1 and 0 through the shared isdj flag, so the alternation is
	 * across all rows, not per row. The first click after construction sets 0. It also records the
	 * clicked position and views in adapter fields.
	 */
	class MyAdapterListener implements View.OnClickListener {
		private int position;
		private TextView fxtv;
		private ImageView im;

		public MyAdapterListener(int pos, TextView lj_tv, ImageView im) {
			position = pos;
			fxtv = lj_tv;
			this.im = im;
		}

		@Override
		public void onClick(View v) {
			clickedPosition = position;
			LogUtils.i(position + "");
			fx = fxtv;
			im_lj = im;
			if (isdj == true) {
				list.get(position).setBiaoji(-1);
				notifyDataSetChanged();
				isdj = false;
			} else {
				list.get(position).setBiaoji(0);
				notifyDataSetChanged();
				isdj = true;
			}
		}
	}

	/**
	 * Overwritten by every bind, so it only refers to the holder of the last row bound.
	 */
	HolderView hv;

	class HolderView {
		public TextView name;
		public TextView english;
		public TextView chinese;
		public TextView lj_tv;
		public ImageView ee;
		public ImageView ec;
		public ImageView liju;
		public boolean isfx;
		public int biaoji;
	}
}
