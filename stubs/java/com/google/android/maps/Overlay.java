// Stand-in for Google Maps v1's Overlay: a layer the stand-in MapView draws and offers taps to.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	// Called from MapView.onDraw; the result is not used.
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		return false;
	}

	// Called from MapView.onTouchEvent, top overlay first; true stops the tap there.
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
