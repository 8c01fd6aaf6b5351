/*
 * Feeds a ViewPager of full-page images, one per list entry. Each image view carries its entry as
 * the tag and forwards clicks to the screen's listener. Images load through the shared ImageLoader
 * with memory and disk caching.
 */
package com.valrerel.newstroe.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrerel.newstroe.orm.Advertisement;

import java.util.List;

/**
 * 轮播图：列表中是Advertisement或图片地址，点击交给所在界面
 */
public class AdvertisementAdapter extends PagerAdapter {

	private Context mContext;
	/**
	 * Entries must be Advertisement or String. Anything else fails the String cast in
	 * instantiateItem.
	 */
	private List<?> mylist;
	private View.OnClickListener listener;
	private boolean fill;
	private DisplayImageOptions options;

	/**
	 * @param fill true时图片铺满整页，否则按比例居中
	 */
	public AdvertisementAdapter(Context context, List<?> list, View.OnClickListener listener, boolean fill) {
		mContext = context;
		mylist = list;
		this.listener = listener;
		this.fill = fill;
		// One options object is built per adapter and reused for every page.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
	}

	@Override
	public int getCount() {
		return mylist.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key returned from instantiateItem is the ImageView itself, so the view and the
		// key are the same object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = mylist.get(position);
		// An Advertisement supplies the path through its item's file path; a String entry is used
		// as the path directly.
		String path = item instanceof Advertisement ? ((Advertisement) item).getAdvertisementItem().getFilePath()
				: (String) item;
		ImageView image = new ImageView(mContext);
		image.setScaleType(fill ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
		// The listener gets the original entry back through getTag, not just the path.
		image.setTag(item);
		image.setOnClickListener(listener);
		ImageLoader.getInstance().displayImage(path, image, options);
		container.addView(image);
		return image;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// This removes exactly the view instantiateItem added, since that view was returned as the
		// page key.
		container.removeView((View) object);
	}
}
