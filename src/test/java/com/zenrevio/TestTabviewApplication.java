package com.zenrevio;

import android.app.ActivityManager;
import android.content.ComponentName;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.lang.reflect.Field;
import java.util.Collections;

import org.robolectric.Shadows;

/**
 * Robolectric uses this in place of the manifest's TabviewApplication. It settles what a device
 * provides before any activity starts: with the sdk-sandbox activity flag on, LocalActivityManager
 * asks a package manager call that Robolectric does not support; and the running task, which
 * Robolectric lists only when told (Tabviewapp.onSaveInstanceState reads its top activity).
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
		// since API 21 getRunningTasks gives only the caller's own task, with the app on top
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(this, Tabviewapp.class);
		Shadows.shadowOf((ActivityManager) getSystemService(ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		super.onCreate();
	}
}
