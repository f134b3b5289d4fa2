/*
 * Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework), the signed-in account of a
 * Platform; part of the plain sign-in stand-in, written from UserLoginActivity's calls.
 */
package cn.sharesdk.framework;

public class PlatformDb {
	String userId;
	String userName;

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
