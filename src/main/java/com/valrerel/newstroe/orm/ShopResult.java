/*
 * Gson model wrapping a list of shops under result.
 */
package com.valrerel.newstroe.orm;

import java.util.List;

public class ShopResult {

	private List<Market> result;

	public List<Market> getResult() {
		return result;
	}
}
