// Stand-in for Google Maps v1's Projection: a linear mapping that fits the MapView's span around its centre.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	// pixels per microdegree, the same on both axes
	private double scale() {
		return Math.min(mapView.getWidth() / (double) Math.max(mapView.lonSpanE6, 1),
				mapView.getHeight() / (double) Math.max(mapView.latSpanE6, 1));
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double s = scale();
		out.x = (int) Math.round(mapView.getWidth() / 2.0
				+ ((double) in.getLongitudeE6() - mapView.center.getLongitudeE6()) * s);
		out.y = (int) Math.round(mapView.getHeight() / 2.0
				- ((double) in.getLatitudeE6() - mapView.center.getLatitudeE6()) * s);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double s = scale();
		if (s == 0) {
			return mapView.center;
		}
		return new GeoPoint(
				(int) Math.round(mapView.center.getLatitudeE6() - (y - mapView.getHeight() / 2.0) / s),
				(int) Math.round(mapView.center.getLongitudeE6() + (x - mapView.getWidth() / 2.0) / s));
	}
}
