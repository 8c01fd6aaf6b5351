/*
 * Gson model for one selectable area, with its id and name.
 */
package com.valrerel.newstroe.orm;

public class Area {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
