/*
 * Stand-in for ShareSDK's entry class (cn.sharesdk.framework), a third-party sign-in service that
 * cannot be had here. Plain stand-in written from the app's callers (MainActivity,
 * UserLoginActivity, EvmenixApplication): one Platform object per name, no network.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

public class ShareSDK {
	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}

	public static synchronized Platform getPlatform(Context context, String name) {
		Platform plat = platforms.get(name);
		if (plat == null) {
			plat = new Platform(name);
			platforms.put(name, plat);
		}
		return plat;
	}
}
