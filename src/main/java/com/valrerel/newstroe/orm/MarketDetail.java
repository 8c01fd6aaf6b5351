/*
 * Gson model for shop details: child shops and their images.
 */
package com.valrerel.newstroe.orm;

import java.util.List;

public class MarketDetail {

	private List<Market> children;
	private List<MarketImage> images;

	public List<Market> getChildren() {
		return children;
	}

	public List<MarketImage> getImages() {
		return images;
	}
}
