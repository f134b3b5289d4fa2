/*
 * Plain holder for one project category: its url, name, id and image, all strings, each with a
 * getter and a setter.
 */
package com.pelderia.bean;

public class ProjectClassBean {
	private String url;
	private String catname;
	private String catid;
	private String image;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCatname() {
		return catname;
	}

	public void setCatname(String catname) {
		this.catname = catname;
	}

	public String getCatid() {
		return catid;
	}

	public void setCatid(String catid) {
		this.catid = catid;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
