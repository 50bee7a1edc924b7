/*
 * Binds statistics entries to rows showing id, name and a count. The row holder is created or
 * taken from the view tag on each call.
 */
package cn.torrofen.actapp.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.torrofen.actapp.R;
import cn.torrofen.actapp.model.tongjiinfo;

import java.util.ArrayList;

/**
 * 统计Adapter
 * 
 */
public class TongjiAdapter extends MyBaseAdapater<tongjiinfo> {

	private ListView lv;
	private Context context;

	public TongjiAdapter(Context context, ArrayList<tongjiinfo> list,
			ListView lv) {
		super(context, list);
		this.context = context;
		this.lv = lv;

	}

	@Override
	protected View myGetView(final int position, View convertView,
			ViewGroup parent) {
		// A local holder, so each bind works on its own row's views rather than on a shared field.
		HolderView hv;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tongji_lv_item, null);
			hv = new HolderView();
			hv.id = (TextView) convertView.findViewById(R.id.tongji_id);
			hv.name = (TextView) convertView.findViewById(R.id.tongji_nam);
			hv.num = (TextView) convertView.findViewById(R.id.tongji_num);
			convertView.setTag(hv);
		} else {
			hv = (HolderView) convertView.getTag();
		}
		hv.id.setText(list.get(position).getId());
		hv.name.setText(list.get(position).getName());
		// The count is joined with the suffix, so a count of 5 shows as "5次".
		hv.num.setText(list.get(position).getNum() + "次");
		return convertView;
	}

	class HolderView {
		public TextView id;
		public TextView name;
		public TextView num;
	}
}
