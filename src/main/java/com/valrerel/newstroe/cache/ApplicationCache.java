/*
 * Holds process-wide runtime state through the enum singleton: the logged-in user, the located
 * province, city, district and coordinates, the chosen area id, and when a verification code was
 * last sent. The fields are plain get/set with no synchronisation or persistence; values live
 * until the process ends or they are overwritten.
 */
package com.valrerel.newstroe.cache;

import com.valrerel.newstroe.orm.UserInfo;

/**
 * 运行时缓存：登录用户、位置和所选地区
 */
public enum ApplicationCache {
	INSTANCE;

	/**
	 * null means nobody is logged in; logout sets it back to null.
	 */
	private UserInfo userInfo;
	private String province, city, district;
	private double latitude, longitude;
	private int areaId;
	/**
	 * Stays 0 until a verification code has actually been sent; a refused number leaves it at 0.
	 */
	private long lastVerify;

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getAreaId() {
		return areaId;
	}

	public void setAreaId(int areaId) {
		this.areaId = areaId;
	}

	/** 上次发送验证码的时间 */
	public long getLastVerify() {
		return lastVerify;
	}

	public void setLastVerify(long lastVerify) {
		this.lastVerify = lastVerify;
	}
}
