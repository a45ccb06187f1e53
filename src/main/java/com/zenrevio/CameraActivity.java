/*
 * Shows, replaces and stores one photo per document type, kept as type.jpg in the app files
 * directory. onCreate shows the saved file if it exists; one button starts a gallery pick and the
 * other a camera capture into a new MediaStore row. onActivityResult sends camera results to
 * photoChosen, which decodes the image and writes it out on an AsyncSave task. Gallery results are
 * handled inline by downsampling, writing and then reloading the file. mBitmap is shared by the
 * view, the save task and onDestroy, and the previous one is recycled before a replacement is
 * decoded.
 */
package com.zenrevio;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvero.airport.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends Activity {
	private ImageView image;
	private Bitmap mBitmap;

	/**
	 * The camera capture result comes back under CAMERA_PIC_REQUEST and the gallery pick under
	 * GALLERY_PICK_REQUEST.
	 */
	private static final int CAMERA_PIC_REQUEST = 0;
	private static final int GALLERY_PICK_REQUEST = 1;
	private Uri photoUri;
	/**
	 * The latest save task, checked in onDestroy before mBitmap is recycled.
	 */
	private AsyncTask<String[], Void, String> save;

	private Button takephoto, pickphoto;

	private TextView camera_emptytext, title;

	private String type, title_value;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.camera_layout);

		// The camera may outlast this instance, so the row it writes into is kept across a restart.
		if (savedInstanceState != null)
			photoUri = savedInstanceState.getParcelable("photoUri");

		Bundle extras = getIntent().getExtras();

		// type names the stored file; title_value is only displayed.
		type = extras.getString("type");

		title_value = extras.getString("title_value");

		title = (TextView) findViewById(R.id.title);
		title.setText(title_value);

		camera_emptytext = (TextView) findViewById(R.id.camera_emptytext);
		camera_emptytext.setText("Save a copy of your " + title_value
				+ " here");

		image = (ImageView) findViewById(R.id.passportimage);
		System.gc();
		String fileName = type + ".jpg";
		if (fileName == null || fileName.equals("")) {
			image.setVisibility(View.GONE);
			camera_emptytext.setVisibility(View.VISIBLE);

		} else {
			image.setVisibility(View.VISIBLE);
			camera_emptytext.setVisibility(View.GONE);
			File file = new File(getFilesDir().getAbsolutePath() + "/" + type
					+ ".jpg");
			// Whether type.jpg exists decides which of the image and the empty text is visible.
			if (file.exists()) {
				mBitmap = BitmapFactory.decodeFile(getFilesDir()
						.getAbsolutePath() + "/" + type + ".jpg");
				image.setImageBitmap(mBitmap);
			} else {
				image.setVisibility(View.GONE);
				camera_emptytext.setVisibility(View.VISIBLE);
			}

		}

		pickphoto = (Button) findViewById(R.id.pickphoto);
		pickphoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
				photoPickerIntent.setType("image/*");
				// The view drops its bitmap before the bitmap is recycled, so the view never draws
				// a recycled bitmap while the picker is open.
				image.setImageBitmap(null);
				if (mBitmap != null) {
					mBitmap.recycle();
				}
				startActivityForResult(photoPickerIntent, GALLERY_PICK_REQUEST);

			}
		});
		takephoto = (Button) findViewById(R.id.takephoto);
		takephoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The new row's uri is both where the camera writes and what photoChosen later
				// reads, so it is kept in photoUri rather than taken from the result intent.
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, type + ".jpg");
				photoUri = getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE, null);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				startActivityForResult(intent, CAMERA_PIC_REQUEST);

			}
		});

	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		if (requestCode == CAMERA_PIC_REQUEST) {
			if (resultCode == RESULT_OK) {
				photoChosen(photoUri);
			}
		}
		if (requestCode == GALLERY_PICK_REQUEST) {
			if (resultCode == RESULT_OK) {
				Uri selectedImageUri = imageReturnedIntent.getData();

				// MEDIA GALLERY
				String[] projection = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImageUri,
						projection, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();

				String selectedImagePath = cursor.getString(column_index);

				BitmapFactory.Options opts = new BitmapFactory.Options();

				DisplayMetrics displaymetrics = new DisplayMetrics();

				getWindowManager().getDefaultDisplay()
						.getMetrics(displaymetrics);

				int ht = displaymetrics.heightPixels;

				int wt = displaymetrics.widthPixels;

				opts.inScaled = true;

				// The decoder keeps one pixel in four on each axis, and the result is then
				// stretched to the screen size; a 2000 by 1600 photo decodes to 500 by 400 and is
				// scaled to the display's width and height.
				opts.inSampleSize = 4;

				opts.outHeight = ht;

				opts.outWidth = wt;

				if (mBitmap != null) {
					mBitmap.recycle();
				}
				mBitmap = Bitmap.createScaledBitmap(
						BitmapFactory.decodeFile(selectedImagePath, opts), wt,
						ht, false);

				image.setVisibility(View.VISIBLE);
				camera_emptytext.setVisibility(View.GONE);

				try {

					FileOutputStream out = new FileOutputStream(
							getFilesDir().getAbsolutePath() + "/" + type
									+ ".jpg");
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					// Recycled once written, because the code below reloads the image from the
					// file.
					mBitmap.recycle();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			}
			// This runs for every gallery result, including a cancel, so the view cleared by the
			// pick button is refilled from type.jpg.
			String fileName = type + ".jpg";
			if (fileName == null || fileName.equals("")) {

			} else {
				image.setVisibility(View.VISIBLE);
				camera_emptytext.setVisibility(View.GONE);
				File file = new File(getFilesDir().getAbsolutePath() + "/"
						+ type + ".jpg");
				if (file.exists()) {
					mBitmap = BitmapFactory.decodeFile(getFilesDir()
							.getAbsolutePath() + "/" + type + ".jpg");
					image.setImageBitmap(mBitmap);
				} else {
					image.setVisibility(View.GONE);
					camera_emptytext.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	/**
	 * Picks a power-of-two sample size, halving while both halves stay at least 70 pixels, then
	 * decodes with it; a missing file gives null.
	 */
	private Bitmap decodeFile(File f) {
		Bitmap b = null;
		int IMAGE_MAX_SIZE = 70;
		try {
			// Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions into o, without allocating pixels.
			o.inJustDecodeBounds = true;

			BitmapFactory.decodeStream(new FileInputStream(f), null, o);

			int scale = 1;
			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;
			// Example: 600 by 400 halves to 300 by 200 and then 150 by 100, then stops because 100
			// / 2 is 50, below 70, giving scale 4.
			while (true) {
				if (width_tmp / 2 < IMAGE_MAX_SIZE
						|| height_tmp / 2 < IMAGE_MAX_SIZE) {
					break;
				}
				width_tmp /= 2;
				height_tmp /= 2;
				scale *= 2;
			}

			// Decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			b = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
		} catch (FileNotFoundException e) {
		}
		return b;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	protected void onDestroy() {
		// A save still running compresses mBitmap, so it is left to the garbage collector.
		if (mBitmap != null && (save == null || save.getStatus() == AsyncTask.Status.FINISHED)) {
			mBitmap.recycle();
		}

		try {
			// Any exception is ignored, including the one from a null drawable after the view has
			// been cleared.
			image.getDrawable().setCallback(null);
		} catch (Exception e) {

		}

		System.gc();
		Runtime.getRuntime().gc();
		super.onDestroy();
	}

	protected void photoChosen(Uri uri) {
		photoUri = uri;

		// get path from uri
		String id = photoUri.getLastPathSegment();

		// Only a uri with a last path segment is processed; otherwise the view is left as it is.
		if (id != null) {
			String[] projection = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(uri, projection, null,
					null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();

			String selectedImagePath = cursor.getString(column_index);

			if (mBitmap != null) {
				mBitmap.recycle();
			}

			// Unlike the gallery path, the image is decoded at full size with no sampling.
			mBitmap = BitmapFactory.decodeFile(selectedImagePath);

			image.setVisibility(View.VISIBLE);
			camera_emptytext.setVisibility(View.GONE);
			image.setImageBitmap(mBitmap);
			// The write to type.jpg runs off the main thread, and the task is stored so that
			// onDestroy can tell whether it has finished.
			save = new AsyncSave().execute();
		}

	}

	private class AsyncSave extends AsyncTask<String[], Void, String> {

		protected String doInBackground(String[]... params) {
			try {

				FileOutputStream out = new FileOutputStream(
						getFilesDir().getAbsolutePath() + "/" + type + ".jpg");
				// The JPEG is written at quality 100; a failure is only printed, and the image
				// shown stays unchanged.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();

			} catch (IOException e) {
				e.printStackTrace();
			}

			return "abcd";
		}
	}

}
