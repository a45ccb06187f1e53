package com.zenrevio;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.lang.reflect.Field;

/**
 * Robolectric uses this in place of the manifest's TabviewApplication. It settles what a device
 * provides before any activity starts: with the sdk-sandbox activity flag on, LocalActivityManager
 * asks a package manager call that Robolectric does not support.
 */
public class TestTabviewApplication extends TabviewApplication {

	@Override
	public void onCreate() {
		try {
			FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
			flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
			Field field = Flags.class.getDeclaredField("FEATURE_FLAGS");
			field.setAccessible(true);
			field.set(null, flags);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
