/*
 * Gson model for one advertisement, wrapping the item that holds its image path.
 */
package com.valrerel.newstroe.orm;

public class Advertisement {

	private AdvertisementItem advertisementItem;

	public AdvertisementItem getAdvertisementItem() {
		return advertisementItem;
	}

	public void setAdvertisementItem(AdvertisementItem advertisementItem) {
		this.advertisementItem = advertisementItem;
	}
}
