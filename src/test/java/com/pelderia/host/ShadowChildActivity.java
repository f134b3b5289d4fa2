package com.pelderia.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Host shim: a child activity of an ActivityGroup answers getParent() with the real parent. */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {
	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(realActivity(), "mParent");
	}

	private Activity realActivity() {
		return ReflectionHelpers.getField(this, "realActivity");
	}
}
