/*
 * Checks the flight track image screen: it hides its progress bar once a load finishes, then shows
 * either the fetched image or its empty text.
 */
package com.zenrevio;

import static host.Tests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyTripsUrlImageViewTest {

	private static MyTripsUrlImageView open(String icao, String flno) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyTripsUrlImageView.class).putExtra("icao", icao).putExtra("flno", flno);
		MyTripsUrlImageView activity = Robolectric.buildActivity(MyTripsUrlImageView.class, intent).setup().get();
		// The progress bar turning GONE marks the end of the background fetch, whether or not an
		// image came back.
		waitFor(() -> activity.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		return activity;
	}

	@Test
	public void showsTheFlightsTrackImage() throws Exception {
		MyTripsUrlImageView activity = open("AAL", "2");
		Bitmap image = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ft_image)).getDrawable()).getBitmap();
		// Flight 2 of AAL yields a 320 by 460 image.
		assertEquals(320, image.getWidth());
		assertEquals(460, image.getHeight());
		assertEquals(View.GONE, activity.findViewById(R.id.emptytxt).getVisibility());
	}

	@Test
	public void noImageShowsTheEmptyText() throws Exception {
		MyTripsUrlImageView activity = open("AAL", "999");
		// No image for flight 999 leaves the view without a drawable and shows the empty text.
		assertNull(((ImageView) activity.findViewById(R.id.ft_image)).getDrawable());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptytxt).getVisibility());
	}
}
