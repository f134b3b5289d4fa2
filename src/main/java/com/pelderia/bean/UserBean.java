/*
 * Holds the current user's name, id, password, email, mobile phone and nickname in one shared
 * instance. Callers reach it through getInstance and wipe it with clearAll.
 */
package com.pelderia.bean;

/**
 * The signed-in user, one per process. A null userid means nobody is signed in.
 */
public class UserBean {
	private static UserBean instance = new UserBean();
	private String userName;
	private String userid;
	private String passWord;
	private String email;
	private String mobilephone;
	private String nickName;

	/**
	 * The constructor is private, so the eagerly built instance is the only one.
	 */
	private UserBean() {
	}

	public static UserBean getInstance() {
		return instance;
	}

	/**
	 * Nulls all six fields, which by the class rule also means nobody is signed in; the test base
	 * calls this after each test.
	 */
	public void clearAll() {
		userName = null;
		userid = null;
		passWord = null;
		email = null;
		mobilephone = null;
		nickName = null;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
