/*
 * Gson model holding one product image path.
 */
package com.valrerel.newstroe.orm;

public class ProductImage {

	private String imgPath;

	public String getImgPath() {
		return imgPath;
	}
}
