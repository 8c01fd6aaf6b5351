/*
 * Binds Market objects to rows whose sizes come from the display width, each showing a logo and a
 * name. setData replaces the list and turns null into an empty list, and updateData appends and
 * ignores null. getCount reads the list, so setData must run before the adapter is attached. Each
 * row is tagged with its Market.
 */
package com.valrerel.newstroe.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrerel.newstroe.R;
import com.valrerel.newstroe.orm.Market;

import java.util.ArrayList;
import java.util.List;

public class MarketAdapter extends BaseAdapter {

	private List<Market> mylist;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private Activity mActivity;
	private DisplayImageOptions options;

	public MarketAdapter(Activity activity) {
		inflater = LayoutInflater.from(activity);
		mActivity = activity;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return mylist.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.market_adapter, null);
		}
		// The row height is width / 2.6 truncated to an int, so a 1080 px display gives 415 px.
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (int) (mActivity.getWindowManager()
				.getDefaultDisplay().getWidth() / 2.6)));
		ImageView iv = (ImageView) convertView.findViewById(R.id.marketiv);
		TextView tv = (TextView) convertView.findViewById(R.id.markettv);
		// The logo height uses integer division, so a 1080 px display gives 360 px, taller than
		// the 415 px row minus the text.
		iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, mActivity.getWindowManager()
				.getDefaultDisplay().getWidth() / 3));
		imageLoader.displayImage(mylist.get(position).getLogo(), iv, options);
		tv.setText(mylist.get(position).getName());
		convertView.setTag(mylist.get(position));
		return convertView;
	}

	/**
	 * Keeps the caller's list by reference, so later changes to it show in the rows.
	 */
	public void setData(List<Market> list) {
		if (list != null)
			mylist = list;
		else
			mylist = new ArrayList<Market>();
	}

	/**
	 * Adds into whatever list setData stored, and does not call notifyDataSetChanged itself.
	 */
	public void updateData(List<Market> list) {
		if (list != null)
			mylist.addAll(list);

	}

}
