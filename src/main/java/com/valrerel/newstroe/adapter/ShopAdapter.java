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

import java.util.ArrayList;
import java.util.List;

/**
 * Binds Market entries to rows showing logo, name and address. The row layout can be chosen by
 * subclasses. Pages are appended with updateData, and each row's tag is its Market, so click
 * handlers can read the shop back.
 */
public class ShopAdapter extends BaseAdapter {

	private Activity mActivity;
	private List<Market> mylist;
	private boolean showImage;
	private int layout;
	private DisplayImageOptions options;

	public ShopAdapter(Activity activity, List<Market> list, boolean showImage) {
		// Public callers always get shop_adapter; only subclasses choose another layout.
		this(activity, list, showImage, R.layout.shop_adapter);
	}

	/**
	 * @param layout 行布局，含 image、name、address
	 */
	protected ShopAdapter(Activity activity, List<Market> list, boolean showImage, int layout) {
		mActivity = activity;
		this.layout = layout;
		// The caller's list itself is kept, not copied, so later appends also change that list. A
		// null list becomes an empty one so that updateData can still append.
		mylist = list != null ? list : new ArrayList<Market>();
		this.showImage = showImage;
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * 追加下一页
	 */
	public void updateData(List<Market> list) {
		// A null page is ignored. No refresh is triggered here.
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
			convertView = mActivity.getLayoutInflater().inflate(layout, null);
		}
		Market market = mylist.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		// With showImage false the image view is hidden on every row, recycled or not, so
		// visibility stays the same across the list.
		if (showImage)
			ImageLoader.getInstance().displayImage(market.getLogo(), image, options);
		else
			image.setVisibility(View.GONE);
		((TextView) convertView.findViewById(R.id.name)).setText(market.getName());
		((TextView) convertView.findViewById(R.id.address)).setText(market.getAddress());
		// The tag lets a click handler get the Market without looking up the position.
		convertView.setTag(market);
		return convertView;
	}
}
