/*
 * Stand-in for ShareSDK's QZone platform (cn.sharesdk.tencent.qzone): only the platform name the
 * app passes to ShareSDK.getPlatform; the system properties qzone.* name its account.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
