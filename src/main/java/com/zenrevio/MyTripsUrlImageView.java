/*
 * Downloads a flight-tracking image for the ICAO code and flight number in the intent and shows
 * it. If the download or decoding fails, it shows an empty-state text instead. onCreate builds the
 * URL, the AsyncTask fetches and decodes the image off the UI thread into the shared bitmap field,
 * and onPostExecute swaps the progress bar for the image or the text. onDestroy recycles the
 * bitmap and detaches the drawable callback.
 */
package com.zenrevio;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvero.airport.R;

import java.io.InputStream;
import java.net.URL;

public class MyTripsUrlImageView extends Activity {

	private ProgressBar progressBar1;
	private Bitmap bitmap;
	private String url;
	private ImageView ft_image;
	private TextView emptytxt;
	private Button back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tripsimageview);
		back = (Button) findViewById(R.id.back);
		ft_image = (ImageView) findViewById(R.id.ft_image);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		emptytxt = (TextView) findViewById(R.id.emptytxt);
		// The ICAO code and flight number are joined with no separator. The image size is fixed in
		// the query at 320×460.
		url = "http://www.flightapp.example/rpc/fa/trackflight.php?flight=" +
				getIntent().getStringExtra("icao")+getIntent().getStringExtra("flno") + "&w=320&h=460&device=android";
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		new AsyncLoadImage().execute();
	}

	@Override
	protected void onDestroy() {
		if (bitmap != null)
			bitmap.recycle();
		try {
			// The call throws when the view has no drawable, for instance after a failed download,
			// and that exception is ignored.
			ft_image.getDrawable().setCallback(null);
		} catch (final Exception e) {

		}
		System.gc();
		Runtime.getRuntime().gc();
		super.onDestroy();
	}

	private class AsyncLoadImage extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				InputStream in = (InputStream) new URL(url).getContent();
				// decodeStream returns null for data it cannot decode, and onPostExecute treats
				// that like a network failure.
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (final Exception e) {

				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressBar1.setVisibility(View.GONE);
			if (bitmap != null) {
				ft_image.setImageBitmap(bitmap);
			} else {
				emptytxt.setVisibility(View.VISIBLE);
			}

			super.onPostExecute(result);
		}

	}
}
