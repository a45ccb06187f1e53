package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as Android would: creates the first activity as a launcher tap does, then each
 * activity the app starts in turn, handing a finished one's result to the activity that asked for
 * it, until a screen waits for the user (nothing new started, nothing finishing, no progress
 * dialog). Prints each screen's class and writes its screenshot to target/screens/.
 */
public final class AppRun {

	static final File SCREENS = new File("target/screens");
	private static final long QUIET_MS = 1500, MAX_MS = 60000;

	/** One running screen: its controller, who started it for a result, and with which intent. */
	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final Screen caller;
		final Intent request;
		/** Stopped under a full-screen activity, as Android stops a covered screen. */
		boolean stopped;

		Screen(ActivityController<? extends Activity> controller, Screen caller, Intent request) {
			this.controller = controller;
			this.caller = caller;
			this.request = request;
		}
	}

	private final List<Screen> stack = new ArrayList<Screen>();
	private final List<Activity> shown = new ArrayList<Activity>();

	private AppRun() {
	}

	/** Starts at first (launched as the launcher is) and returns every screen shown, the waiting one last. */
	public static List<Activity> run(Class<? extends Activity> first) {
		return start(first).shown;
	}

	/** Starts with the given intent (a notification's, say) and runs as run(Class) does. */
	public static List<Activity> run(Intent launch) {
		return start(launch).shown;
	}

	/** Starts at first as run does and returns the running app, its waiting screen ready for input. */
	public static AppRun start(Class<? extends Activity> first) {
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), first));
	}

	/** Starts with the given intent and returns the running app, its waiting screen ready for input. */
	public static AppRun start(Intent launch) {
		// a phone with a back camera, as most are: the barcode tab and row show only with one
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		AppRun run = new AppRun();
		run.open(launch, null);
		run.next();
		return run;
	}

	/** After input on the waiting screen: follows the app until a screen waits again, and returns that one. */
	public Activity next() {
		settle();
		Activity waiting = waiting();
		screenshot(waiting, shown.size() + "-" + waiting.getClass().getSimpleName() + "-waiting");
		return waiting;
	}

	/** The screen on top, waiting for the user. */
	public Activity waiting() {
		return top().controller.get();
	}

	/**
	 * Leaves the app as a user does (home, then the system ends it): the screens save their state,
	 * stop and are destroyed, the top one first.
	 */
	public void close() {
		top().controller.pause();
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			screen.controller.saveInstanceState(new Bundle());
			if (!screen.stopped)
				screen.controller.stop();
			screen.controller.destroy();
		}
		stack.clear();
	}

	private Screen top() {
		return stack.get(stack.size() - 1);
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, Screen caller) {
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		Screen below = stack.isEmpty() ? null : top();
		if (below != null)
			below.controller.pause();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		stack.add(new Screen(controller, caller, caller == null ? null : intent));
		if (below != null && fullScreen(controller.get())) {
			below.controller.stop();
			below.stopped = true;
		}
		shown.add(controller.get());
		idle();
		System.out.println("screen " + shown.size() + ": " + cls.getName());
		screenshot(controller.get(), shown.size() + "-" + cls.getSimpleName());
	}

	/** Follows starts and finishes until nothing happens for a while. */
	private void settle() {
		long end = System.currentTimeMillis() + MAX_MS;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			idle();
			if (step() || progressShowing())
				quietSince = System.currentTimeMillis();
			else if (System.currentTimeMillis() - quietSince >= QUIET_MS)
				return;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalStateException("the app never waited for the user; last screen " + top().controller.get());
	}

	/** Does one start or finish; true if something happened. */
	private boolean step() {
		Activity current = top().controller.get();
		IntentForResult forResult = shadowOf(current).getNextStartedActivityForResult();
		if (forResult != null) {
			if (forResult.intent.getComponent() == null) {
				System.out.println("outside the app: " + forResult.intent);
			} else {
				open(forResult.intent, forResult.requestCode >= 0 ? top() : null);
			}
			return true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			Activity activity = screen.controller.get();
			if (!activity.isFinishing())
				continue;
			stack.remove(i);
			boolean wasTop = i == stack.size();
			if (wasTop)
				screen.controller.pause();
			if (stack.isEmpty())
				throw new IllegalStateException("the app closed its last screen");
			// the screen now on top comes back as on Android: restarted and started if it was stopped,
			// then the result, then resumed; the finished one stops and is destroyed after that
			if (wasTop && top().stopped) {
				top().controller.restart();
				top().stopped = false;
			}
			if (screen.caller != null && stack.contains(screen.caller)) {
				Activity caller = screen.caller.controller.get();
				shadowOf(caller).receiveResult(screen.request, shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
			}
			if (wasTop)
				top().controller.resume();
			if (!screen.stopped)
				screen.controller.stop();
			screen.controller.destroy();
			return true;
		}
		return false;
	}

	/** True unless the activity's theme makes it translucent or a floating dialog, which leave the screen below started. */
	private static boolean fullScreen(Activity activity) {
		TypedArray theme = activity.getTheme().obtainStyledAttributes(
				new int[] { android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent });
		boolean full = !theme.getBoolean(0, false) && !theme.getBoolean(1, false);
		theme.recycle();
		return full;
	}

	private static boolean progressShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof ProgressDialog && dialog.isShowing();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the activity's window at 480x800 into target/screens/name.png. */
	static void screenshot(Activity activity, String name) {
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		SCREENS.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
