package com.valrerel.newstroe.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrerel.newstroe.R;
import com.valrerel.newstroe.orm.Market;

import java.util.List;

/**
 * 附近的商家，顺序同服务器返回（由近到远）
 */
public class NearbyAdapter extends BaseAdapter {

	private List<Market> mylist;
	private Activity mActivity;
	private DisplayImageOptions options;

	public NearbyAdapter(List<Market> list, Activity activity) {
		mylist = list;
		mActivity = activity;
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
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
			convertView = mActivity.getLayoutInflater().inflate(R.layout.nearby_adapter, null);
		}
		Market market = mylist.get(position);
		ImageLoader.getInstance().displayImage(market.getLogo(), (ImageView) convertView.findViewById(R.id.image), options);
		((TextView) convertView.findViewById(R.id.name)).setText(market.getName());
		((TextView) convertView.findViewById(R.id.address)).setText(market.getAddress());
		convertView.setTag(market);
		return convertView;
	}
}
