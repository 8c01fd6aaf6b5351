/*
 * Gson model wrapping a list of transactions under result.
 */
package com.valrerel.newstroe.orm;

import java.util.List;

public class TransactionResult {

	private List<Transaction> result;

	public List<Transaction> getResult() {
		return result;
	}
}
