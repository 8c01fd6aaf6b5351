/*
 * Gson model holding an advertisement's image path.
 */
package com.valrerel.newstroe.orm;

public class AdvertisementItem {

	private String filePath;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
