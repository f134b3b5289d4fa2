/*
 * Plain holder for one message: its id, subject, time and content, all kept as strings with no
 * parsing, each with a getter and a setter.
 */
package com.pelderia.bean;

public class MessageBean {
	private String messageID;
	private String subject;
	private String messageTime;
	private String content;

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
