/*
 * Gson model for the logged-in user's id and user name.
 */
package com.valrerel.newstroe.orm;

public class UserInfo {

	private String id;
	private String userName;

	public String getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}
}
