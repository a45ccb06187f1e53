package com.zenrevio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

// airport pins on a map; each item's title is "City (CODE)" and its snippet "airport name,gmt offset in hours"
public class CustomOverlays extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private MapView mapView;
	private String from;						// the screen using the pins ("mytrips")

	public CustomOverlays(Drawable defaultMarker, MapView mapView, String from) {
		super(boundCenterBottom(defaultMarker));
		this.mapView = mapView;
		this.from = from;
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	// adds a layer over the pins with each airport's title, name and local time
	public void addAirportInfoOverlay() {
		mapView.getOverlays().add(new Overlay() {
			@Override
			public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
				Paint paint = new Paint();
				paint.setColor(Color.YELLOW);
				paint.setTextSize(14);
				Point at = new Point();
				for (OverlayItem item : mOverlays) {
					mapView.getProjection().toPixels(item.getPoint(), at);
					canvas.drawText(item.getTitle(), at.x + 14, at.y - 16, paint);
					canvas.drawText(snippetLine(item.getSnippet()), at.x + 14, at.y, paint);
				}
				return super.draw(canvas, mapView, shadow, when);
			}
		});
	}

	// "name,5.5" becomes "name 14:05", the airport's local time now
	private static String snippetLine(String snippet) {
		int comma = snippet.lastIndexOf(',');
		try {
			double gmt = Double.parseDouble(snippet.substring(comma + 1));
			SimpleDateFormat df = new SimpleDateFormat("HH:mm");
			df.setTimeZone(TimeZone.getTimeZone("GMT"));
			return snippet.substring(0, comma) + " " + df.format(new Date(System.currentTimeMillis() + (long) (gmt * 3600 * 1000)));
		} catch (Exception e) {
			return snippet;
		}
	}

	// on the trips map a tapped airport goes back to the caller as result 1 with its code
	@Override
	protected boolean onTap(int index) {
		if ("mytrips".equals(from)) {
			String title = mOverlays.get(index).getTitle();
			Activity activity = (Activity) mapView.getContext();
			activity.setResult(1, new Intent().putExtra("code", title.substring(title.lastIndexOf('(') + 1, title.lastIndexOf(')'))));
			activity.finish();
			return true;
		}
		return false;
	}
}
