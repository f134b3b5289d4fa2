/*
 * Plain serializable holder for one project entry; being Serializable lets it travel as an intent
 * extra, which is how WebViewActivity reads it under the key ProjectBean.
 */
package com.pelderia.bean;

import java.io.Serializable;

/**
 * A project or article entry; also the row of the store and message tables (_id is the row id).
 */
public class ProjectBean implements Serializable {
	/**
	 * A fixed value keeps already serialized instances readable after compatible field changes,
	 * instead of relying on a computed one.
	 */
	private static final long serialVersionUID = 1L;
	private int _id;
	private String contentID;
	private String catID;
	private String thumb;
	private String title;
	private String description;
	private String url;
	private String updatetime;
	/**
	 * WebViewActivity sets this to true right before handing the bean to DBReq.addJob; otherwise
	 * it stays false.
	 */
	private boolean toWebView;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getContentID() {
		return contentID;
	}

	public void setContentID(String contentID) {
		this.contentID = contentID;
	}

	public String getCatID() {
		return catID;
	}

	public void setCatID(String catID) {
		this.catID = catID;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public boolean isToWebView() {
		return toWebView;
	}

	public void setToWebView(boolean toWebView) {
		this.toWebView = toWebView;
	}
}
