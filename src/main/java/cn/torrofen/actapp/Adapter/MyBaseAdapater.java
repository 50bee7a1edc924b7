package cn.torrofen.actapp.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 列表Adapter基类，子类只需实现myGetView
 *
 */
public abstract class MyBaseAdapater<T> extends BaseAdapter {

	protected Context context;
	/**
	 * The list passed in, kept as is: callers that hold the same list see every change made here.
	 */
	protected ArrayList<T> list;
	protected LayoutInflater inflater;

	public MyBaseAdapater(Context context, ArrayList<T> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return myGetView(position, convertView, parent);
	}

	protected abstract View myGetView(int position, View convertView,
			ViewGroup parent);

	/**
	 * 添加一条数据，clear为true时先清空
	 */
	public void addData(T data, boolean clear) {
		if (clear) {
			list.clear();
		}
		list.add(data);
		notifyDataSetChanged();
	}

	/**
	 * 添加多条数据，clear为true时先清空。The list is cleared before the items are read, so passing
	 * the adapter's own list with clear true leaves it empty (a page-1 reload then refills it).
	 */
	public void addDataList(ArrayList<T> data, boolean clear) {
		if (clear) {
			list.clear();
		}
		if (data != null) {
			list.addAll(data);
		}
		notifyDataSetChanged();
	}
}
