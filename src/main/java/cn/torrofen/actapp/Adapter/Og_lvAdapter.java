/*
 * Lists OG entries and shows the indicator image only on the row whose position equals biaoji. Its
 * default of -1 matches no row, so nothing is marked until a caller sets biaoji and the list is
 * redrawn.
 */
package cn.torrofen.actapp.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.torrofen.actapp.R;
import cn.torrofen.actapp.model.oginfo;

import java.util.ArrayList;

/**
 * OG列表Adapter，标记当前选中项
 * 
 */
public class Og_lvAdapter extends MyBaseAdapater<oginfo> {

	private ListView lv;
	public int biaoji = -1;

	public Og_lvAdapter(Context context, ArrayList<oginfo> list, ListView lv) {
		super(context, list);
		this.lv = lv;
		this.context = context;
	}

	@Override
	protected View myGetView(final int position, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pop_lv_item, null);
			hv = new HolderView();
			hv.og = (TextView) convertView.findViewById(R.id.OG_tv);
			hv.im_isxz = (ImageView) convertView.findViewById(R.id.OG_im);
			convertView.setTag(hv);
		} else {
			hv = (HolderView) convertView.getTag();
		}
		hv.og.setText(list.get(position).getOg());
		// Hidden first because a recycled view may still carry the visible marker of the row it
		// showed before.
		hv.im_isxz.setVisibility(View.GONE);
		if (position == biaoji) {
			hv.im_isxz.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	HolderView hv;

	class HolderView {
		public TextView og;
		public ImageView im_isxz;
	}

}
