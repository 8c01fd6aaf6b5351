/*
 * Models a product with id, name, price, discount price and detail image, all kept as strings. It
 * is Serializable so that it can be passed in an Intent.
 */
package com.valrerel.newstroe.orm;

import java.io.Serializable;

public class Product implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String price;
	private String discountPrice;
	private String detailImage;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getDiscountPrice() {
		return discountPrice;
	}

	public String getDetailImage() {
		return detailImage;
	}
}
