/*
 * Binds a list of Catagory objects to rows that show an image and a name, and highlights the one
 * selected row. The owner calls setChecked and then notifyDataSetChanged to move the highlight,
 * which starts on row 0. Each row is tagged with its Catagory so click handlers can read it from
 * the view.
 */
package com.valrerel.newstroe.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrerel.newstroe.R;
import com.valrerel.newstroe.orm.Catagory;

import java.util.List;

public class CatagoryAdapter extends BaseAdapter {

	private List<Catagory> mylist;
	private LayoutInflater inflater;
	private Activity mActivity;
	private int checked = 0;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public CatagoryAdapter(Activity activity, List<Catagory> list) {
		mylist = list;
		mActivity = activity;
		inflater = LayoutInflater.from(activity);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * Only stores the position, so the caller must call notifyDataSetChanged to redraw.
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
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.catagory_adapter, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		// The image is a square with a side of one fifteenth of the display width, so a 1080 px
		// wide display gives 72 px.
		image.setLayoutParams(new LinearLayout.LayoutParams(mActivity.getWindowManager().getDefaultDisplay()
				.getWidth()/15, mActivity.getWindowManager().getDefaultDisplay().getWidth() / 15));
		TextView name = (TextView) convertView.findViewById(R.id.name);
		imageLoader.displayImage(mylist.get(position).getImage(), image, options);
		name.setText("  "+mylist.get(position).getName());
		// Both branches set a background because a recycled row keeps the colour of the row it
		// showed before.
		if (position == checked) {
			convertView.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
		}
		// The Catagory tag is what ShopDetailActivity reads in onItemClick.
		convertView.setTag(mylist.get(position));
		return convertView;
	}

}
