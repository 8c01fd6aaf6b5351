/*
 * Shows one row per coin transaction, with shop name, time and amount. The amount is prefixed with
 * a minus sign. Later pages are appended with updateData.
 */
package com.valrerel.newstroe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrerel.newstroe.R;
import com.valrerel.newstroe.orm.Transaction;

import java.util.ArrayList;
import java.util.List;

/**
 * 新商币交易记录
 */
public class TransactionAdapter extends BaseAdapter {

	private Context mContext;
	private List<Transaction> mylist;

	public TransactionAdapter(Context context, List<Transaction> list) {
		mContext = context;
		// A null list becomes an empty one so that getCount and updateData still work.
		mylist = list != null ? list : new ArrayList<Transaction>();
	}

	/**
	 * 追加下一页
	 */
	public void updateData(List<Transaction> list) {
		// Pages are appended after the rows already held. A null page adds nothing.
		if (list != null)
			mylist.addAll(list);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.transaction_adapter, null);
		}
		Transaction item = mylist.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(item.getShopName());
		((TextView) convertView.findViewById(R.id.time)).setText(item.getTime());
		((TextView) convertView.findViewById(R.id.amount)).setText("-" + item.getAmount());
		// The tag carries the Transaction for click handlers.
		convertView.setTag(item);
		return convertView;
	}
}
