/*
 * Plain holder for a city, or for one area of a city, with ids and names kept as strings.
 */
package com.pelderia.bean;

/**
 * A city, or an area of a city. Sorted by the pinyin head of the city name.
 */
public class AreaBean implements Comparable<AreaBean> {
	private String cityId;
	private String cityName;
	private String cityNameHead;
	private String areaId;
	private String areaName;

	/**
	 * Orders by cityNameHead alone using String.compareTo, so entries of one city compare equal
	 * and sort together; cityNameHead must be non-null on both sides.
	 */
	public int compareTo(AreaBean another) {
		return cityNameHead.compareTo(another.cityNameHead);
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityNameHead() {
		return cityNameHead;
	}

	public void setCityNameHead(String cityNameHead) {
		this.cityNameHead = cityNameHead;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
}
