/*
 * Gson model carrying a balance as the server's string.
 */
package com.valrerel.newstroe.orm;

public class Balance {

	private String balance;

	public String getBalance() {
		return balance;
	}
}
