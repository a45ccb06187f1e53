package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
		for (int i = stack.size() - 1; i >= 0; i--)
			stack.get(i).controller.saveInstanceState(new Bundle()).stop().destroy();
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
		if (!stack.isEmpty())
			top().controller.pause();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		stack.add(new Screen(controller, caller, caller == null ? null : intent));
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
			screen.controller.pause().stop().destroy();
			if (screen.caller != null && stack.contains(screen.caller)) {
				Activity caller = screen.caller.controller.get();
				shadowOf(caller).receiveResult(screen.request, shadowOf(activity).getResultCode(),
						shadowOf(activity).getResultIntent());
			}
			if (stack.isEmpty())
				throw new IllegalStateException("the app closed its last screen");
			if (i == stack.size())
				top().controller.resume();
			return true;
		}
		return false;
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
