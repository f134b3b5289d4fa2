package com.pelderia.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host shim: keeps ActivityThread from asking for an SDK-sandbox context that Robolectric lacks. */
@Implements(className = "com.android.sdksandbox.flags.Flags", isInAndroidSdk = false)
public class ShadowSandboxFlags {
	@Implementation
	protected static boolean sandboxActivitySdkBasedContext() {
		return false;
	}
}
