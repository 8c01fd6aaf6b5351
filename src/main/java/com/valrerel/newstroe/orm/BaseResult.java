/*
 * Gson envelope whose result field holds the payload of type T.
 */
package com.valrerel.newstroe.orm;

public class BaseResult<T> {

	private T result;

	public T getResult() {
		return result;
	}
}
