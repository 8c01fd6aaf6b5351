/*
 * Gson model holding a product's descriptive text.
 */
package com.valrerel.newstroe.orm;

public class ProductText {

	private String text;

	public String getText() {
		return text;
	}
}
