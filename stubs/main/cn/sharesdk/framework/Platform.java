/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework), a third-party sign-in service that
 * cannot be had here. Plain stand-in written from the app's callers (UserLoginActivity,
 * EvmenixApplication): showUser signs in the account named by the system properties
 * qzone.userid and qzone.nickname (a test or run sets them) and reports to the listener at once,
 * on the calling thread; without qzone.userid it reports onError.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {
	private static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public boolean isValid() {
		return db.getUserId() != null;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Ignored in this stub; in ShareSDK it turns sign-in through the installed client app off.
	 */
	public void SSOSetting(boolean disable) {
	}

	public void showUser(String account) {
		String userId = System.getProperty(name.toLowerCase() + ".userid");
		String nickname = System.getProperty(name.toLowerCase() + ".nickname", "");
		if (userId == null) {
			if (listener != null)
				listener.onError(this, ACTION_USER_INFOR, new Throwable("no account to sign in"));
			return;
		}
		db.userId = userId;
		db.userName = nickname;
		HashMap<String, Object> userInfo = new HashMap<String, Object>();
		userInfo.put("nickname", nickname);
		if (listener != null)
			listener.onComplete(this, ACTION_USER_INFOR, userInfo);
	}

	public void removeAccount() {
		db.userId = null;
		db.userName = null;
	}
}
