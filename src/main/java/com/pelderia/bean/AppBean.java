/*
 * Plain holder for an app entry's address, content id, thumbnail and title; only thumb and title
 * have getters, and the other two are set only.
 */
package com.pelderia.bean;

public class AppBean {
	private String address;
	private String contentid;
	private String thumb;
	private String title;

	public void setAddress(String address) {
		this.address = address;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
