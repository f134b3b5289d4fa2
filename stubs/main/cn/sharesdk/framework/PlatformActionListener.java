/*
 * Stand-in for ShareSDK's PlatformActionListener (cn.sharesdk.framework), the callback of the
 * plain sign-in stand-in; methods as UserLoginActivity implements them.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> userInfo);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
