package com.pelderia.bean;

public class AppBean {
	private String address;
	private String conentid;
	private String thumb;
	private String title;

	public void setAddress(String address) {
		this.address = address;
	}

	public void setConentid(String conentid) {
		this.conentid = conentid;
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
