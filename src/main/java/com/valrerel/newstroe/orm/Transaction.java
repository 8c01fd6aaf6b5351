/*
 * Gson model for one transaction: shop name, amount and time, all strings.
 */
package com.valrerel.newstroe.orm;

public class Transaction {

	private String shopName;
	private String amount;
	private String time;

	public String getShopName() {
		return shopName;
	}

	public String getAmount() {
		return amount;
	}

	public String getTime() {
		return time;
	}
}
