/*
 * Holds a single keyword title string.
 */
package com.pelderia.bean;

public class TaoMineProjectsKeyWordBean {
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
