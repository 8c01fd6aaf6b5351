/*
 * Gson model for product details: a text block and a list of images.
 */
package com.valrerel.newstroe.orm;

import java.util.List;

public class ProductDetail {

	private ProductText productText;
	private List<ProductImage> productImages;

	public ProductText getProductText() {
		return productText;
	}

	public List<ProductImage> getProductImages() {
		return productImages;
	}
}
