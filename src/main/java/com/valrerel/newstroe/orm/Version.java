/*
 * Gson model for the server's latest version: its code, name and download url.
 */
package com.valrerel.newstroe.orm;

public class Version {

	private int versionCode;
	private String versionName;
	private String url;

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getUrl() {
		return url;
	}
}
