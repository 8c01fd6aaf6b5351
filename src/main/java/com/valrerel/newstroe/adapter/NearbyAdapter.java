/*
 * Shows nearby shops as a ShopAdapter with images on, using the nearby_adapter row layout.
 */
package com.valrerel.newstroe.adapter;

import android.app.Activity;

import com.valrerel.newstroe.R;
import com.valrerel.newstroe.orm.Market;

import java.util.List;

/**
 * 附近的商家，顺序同服务器返回（由近到远）
 */
public class NearbyAdapter extends ShopAdapter {

	public NearbyAdapter(List<Market> list, Activity activity) {
		super(activity, list, true, R.layout.nearby_adapter);
	}
}
