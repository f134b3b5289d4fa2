/*
 * Plain holder for the nine string fields of a project's detail (brandname, trand, invest,
 * description, joinement, advantage, website, phone, area), with no logic beyond getters and
 * setters.
 */
package com.pelderia.bean;

public class ProjectDetailBean {
	/**
	 * brandname has a setter but no getter, so it cannot be read back through this class.
	 */
	private String brandname;
	private String trand;
	private String invest;
	private String description;
	private String joinement;
	private String advantage;
	private String website;
	private String phone;
	private String area;

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public String getTrand() {
		return trand;
	}

	public void setTrand(String trand) {
		this.trand = trand;
	}

	public String getInvest() {
		return invest;
	}

	public void setInvest(String invest) {
		this.invest = invest;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getJoinement() {
		return joinement;
	}

	public void setJoinement(String joinement) {
		this.joinement = joinement;
	}

	public String getAdvantage() {
		return advantage;
	}

	public void setAdvantage(String advantage) {
		this.advantage = advantage;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
