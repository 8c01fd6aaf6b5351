/*
 * Gson model wrapping a list of shops under data.
 */
package com.valrerel.newstroe.orm;

import java.util.List;

public class MarketResult {

	private List<Market> data;

	public List<Market> getData() {
		return data;
	}
}
