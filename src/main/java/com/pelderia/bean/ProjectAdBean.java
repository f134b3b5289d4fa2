/*
 * Plain holder for an advertised project's link, content id, title and thumbnail; content id and
 * title are set but have no getters.
 */
package com.pelderia.bean;

public class ProjectAdBean {
	private String link;
	private String contentid;
	private String title;
	private String thumb;

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
