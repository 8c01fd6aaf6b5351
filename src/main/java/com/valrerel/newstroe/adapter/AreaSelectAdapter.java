package com.valrerel.newstroe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrerel.newstroe.R;
import com.valrerel.newstroe.orm.Area;

import java.util.List;

/**
 * Lists areas as single text rows, and draws the row at the checked position in the select colour
 * while every other row is black. Each row's tag is its Area.
 */
public class AreaSelectAdapter extends BaseAdapter {

	private Context mContext;
	private List<Area> mylist;
	/**
	 * 选中的位置，用红字显示
	 */
	private int checked = -1;

	public AreaSelectAdapter(Context context, List<Area> list) {
		mContext = context;
		mylist = list;
	}

	/**
	 * Only stores the position. Row colours change the next time getView runs for them.
	 */
	public void setChecked(int pos) {
		checked = pos;
	}

	@Override
	public int getCount() {
		return mylist.size();
	}

	@Override
	public Object getItem(int position) {
		return mylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The cast below requires the root of area_item to be a TextView.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.area_item, null);
		}
		TextView area = (TextView) convertView;
		area.setText(mylist.get(position).getName());
		// A recycled row is always recoloured, so a stale highlight cannot stay on a reused view.
		area.setTextColor(mContext.getResources().getColor(position == checked ? R.color.select : R.color.black));
		convertView.setTag(mylist.get(position));
		return convertView;
	}
}
