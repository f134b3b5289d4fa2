/*
 * Plain holder for a daily push item's title, url and description; description is set but has no
 * getter.
 */
package com.pelderia.bean;

public class PushEveryDayBean {
	private String title;
	private String url;
	private String description;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
