/*
 * Gson model holding one shop image path.
 */
package com.valrerel.newstroe.orm;

public class MarketImage {

	private String imgPath;

	public String getImgPath() {
		return imgPath;
	}
}
