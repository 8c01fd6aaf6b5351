/*
 * Models a shop with id, name, logo, image, phone and address. It is Serializable so that it can
 * travel in an Intent extra, as the pay screen receives it.
 */
package com.valrerel.newstroe.orm;

import java.io.Serializable;

public class Market implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized Market extras readable as long as this value is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String logo;
	private String image;
	private String mobile;
	private String address;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getImage() {
		return image;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddress() {
		return address;
	}
}
