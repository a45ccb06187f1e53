/*
 * Exercises the document-photo screen under Robolectric, with a fake media provider standing in
 * for the device's media store. Before each test, a small JPEG is written to the cache dir, and
 * the provider answers every query with one row pointing at that file, so camera and gallery
 * results both resolve to a real image. Each test starts the screen with the extras it reads, taps
 * take or pick, and feeds a result back through the shadow activity. It then checks view
 * visibilities and the copy written to passport.jpg. Some saves finish off the main thread, so
 * those tests poll or drain queued work before reading the file.
 */
package com.zenrevio;

import static host.Tests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvero.airport.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	/** The device's media store, as far as the screen uses it: each row's DATA is the photo file. */
	public static class Media extends ContentProvider {
		static String photoPath;
		@Override public boolean onCreate() { return true; }
		/**
		 * Appends row id 7 to whatever URI it is given, so an inserted row's URI keeps the
		 * caller's prefix.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 7); }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One DATA column and exactly one row, regardless of the projection asked for.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { photoPath });
			return c;
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		/**
		 * Delete and update change nothing and report zero rows affected.
		 */
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The copy the screen should keep; File.length() is 0 while it does not exist, which the tests
	 * read as "not saved yet".
	 */
	private File saved;

	@Before
	public void photoOnTheDevice() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "camera.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			// A 64x48 image; the width 64 is what the last test decodes back from the saved copy.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Media.photoPath = photo.getAbsolutePath();
		// Registers the fake under the "media" authority that MediaStore content URIs use, so
		// resolver calls on those URIs reach it.
		Robolectric.setupContentProvider(Media.class, "media");
		saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "passport.jpg");
	}

	/** as ToolsActivity starts it */
	private static ActivityController<CameraActivity> start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
				.putExtra("type", "passport").putExtra("title_value", "Passport");
		// setup() drives the activity through create, start and resume, so its views are laid out
		// before the test touches them.
		return Robolectric.buildActivity(CameraActivity.class, intent).setup();
	}

	private CameraActivity open() {
		return start().get();
	}

	/** Taps Take photo; returns the camera's intent. */
	private static Intent takePhoto(CameraActivity activity) {
		activity.findViewById(R.id.takephoto).performClick();
		// getNextStartedActivity removes the intent from the queue, so each call sees only
		// activities started since the last one.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void takesAPhotoOfTheDocumentShowsItAndKeepsACopy() throws Exception {
		CameraActivity activity = open();
		assertEquals("Passport", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		TextView empty = (TextView) activity.findViewById(R.id.camera_emptytext);
		assertEquals("Save a copy of your Passport here", empty.getText().toString());
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.passportimage).getVisibility());

		activity.findViewById(R.id.takephoto).performClick();
		Intent camera = shadowOf(activity).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is told where to write; the assertion only requires the URI to sit under the
		// external images content URI.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(output.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
		// Data is null because a camera that was given EXTRA_OUTPUT writes to that URI and returns
		// no data intent.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.passportimage).getVisibility());
		assertEquals(View.GONE, empty.getVisibility());
		// Polls at most 100 times with 100 ms sleeps (about 10 seconds), idling the main looper
		// each round so callbacks posted by the background save can run.
		for (int i = 0; i < 100 && saved.length() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(saved.length() > 0);
	}

	@Test
	public void choosesAPhotoFromTheGalleryAndShowsItOnTheNextVisit() {
		CameraActivity activity = open();
		activity.findViewById(R.id.pickphoto).performClick();
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/3")));
		// Checked at once with no waiting, so the gallery path must have written the copy by the
		// time receiveResult returns.
		assertTrue(saved.length() > 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.passportimage).getVisibility());

		// A fresh instance has no result delivered, so showing the image proves it is loaded from
		// the saved file.
		CameraActivity again = open();
		assertEquals(View.VISIBLE, again.findViewById(R.id.passportimage).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.camera_emptytext).getVisibility());
	}

	@Test
	public void aGalleryPictureIsKeptAtTheScreensWidthAndHeight() {
		CameraActivity activity = open();
		activity.findViewById(R.id.pickphoto).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/3")));
		Bitmap kept = BitmapFactory.decodeFile(saved.getPath());
		DisplayMetrics screen = activity.getResources().getDisplayMetrics();
		// Comparing "WxH" strings makes a failure show both dimensions at once; the 64x48 source
		// must come out at the screen's pixel size.
		assertEquals(screen.widthPixels + "x" + screen.heightPixels, kept.getWidth() + "x" + kept.getHeight());
	}

	@Test
	public void aPhotoTakenWhileTheScreenWasRecreatedIsShownAndKept() {
		// The controller is kept because recreate() swaps in a new activity instance, which
		// screen.get() then returns.
		ActivityController<CameraActivity> screen = start();
		Intent camera = takePhoto(screen.get());
		screen.recreate();
		// The result goes to the recreated instance, not the one that launched the camera.
		shadowOf(screen.get()).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, screen.get().findViewById(R.id.passportimage).getVisibility());
		waitFor(() -> saved.length() > 0);
	}

	@Test
	public void leavingRightAfterAPhotoStillSavesItWhole() {
		List<Runnable> background = new ArrayList<Runnable>();
		// Queues AsyncTask work instead of running it, so the save cannot finish before the
		// activity is torn down.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		ActivityController<CameraActivity> screen = start();
		shadowOf(screen.get()).receiveResult(takePhoto(screen.get()), Activity.RESULT_OK, null);
		// Full teardown happens while the save is still queued.
		screen.pause().stop().destroy();
		// the photo shown is the one the save compresses
		Bitmap photo = ((BitmapDrawable) ((ImageView) screen.get().findViewById(R.id.passportimage)).getDrawable()).getBitmap();
		// Teardown must not recycle the bitmap, because the queued save still has to compress it.
		assertFalse(photo.isRecycled());
		background.forEach(Runnable::run);
		// Width 64 shows that the whole original image was written after destroy.
		assertEquals(64, BitmapFactory.decodeFile(saved.getPath()).getWidth());
	}
}
