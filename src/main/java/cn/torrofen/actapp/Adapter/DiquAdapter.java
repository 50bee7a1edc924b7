/*
 * Shows each region entry's country text in a one-TextView row, and reuses recycled rows through a
 * holder attached as the view tag.
 */
package cn.torrofen.actapp.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.torrofen.actapp.R;
import cn.torrofen.actapp.model.countryinfo;

import java.util.ArrayList;

/**
 * 地区Adapter
 *
 */
public class DiquAdapter extends MyBaseAdapater<countryinfo> {

	private ListView lv;

	public DiquAdapter(Context context, ArrayList<countryinfo> list, ListView lv) {
		super(context, list);
		this.context = context;
		this.lv = lv;

	}

	@Override
	protected View myGetView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.dingwei_item, null);
			hv = new HolderView();
			hv.diqu = (TextView) convertView.findViewById(R.id.diqu_tv);
			convertView.setTag(hv);
		} else {
			hv = (HolderView) convertView.getTag();
		}
		hv.diqu.setText(list.get(position).getCountry());
		return convertView;
	}

	/**
	 * A field rather than a local, so after each bind it holds only the most recently bound row's
	 * holder.
	 */
	HolderView hv;

	class HolderView {
		public TextView diqu;

	}
}
