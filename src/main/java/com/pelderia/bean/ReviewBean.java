/*
 * Plain holder for one review: its id, when it was added, its content, and the reply with its
 * reply time, all kept as strings with no parsing or validation.
 */
package com.pelderia.bean;

public class ReviewBean {
	private String reviewID;
	private String addtime;
	private String content;
	private String replytime;
	private String reply;

	public String getReviewID() {
		return reviewID;
	}

	public void setReviewID(String reviewID) {
		this.reviewID = reviewID;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReplytime() {
		return replytime;
	}

	public void setReplytime(String replytime) {
		this.replytime = replytime;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}
}
