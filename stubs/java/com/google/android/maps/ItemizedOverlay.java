// Stand-in for Google Maps v1's ItemizedOverlay: draws one marker per item and reports taps on a marker.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
		if (defaultMarker.getBounds().isEmpty()) {
			boundCenterBottom(defaultMarker);
		}
	}

	// Sets the marker's bounds so its bottom centre sits on the item's point.
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : 32;
		int h = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : 32;
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	// Reads the items again through size() and createItem(int).
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public Item getItem(int position) {
		return items.get(position);
	}

	public GeoPoint getCenter() {
		int[] lat = extent(true);
		int[] lon = extent(false);
		return new GeoPoint((lat[0] + lat[1]) / 2, (lon[0] + lon[1]) / 2);
	}

	public int getLatSpanE6() {
		int[] lat = extent(true);
		return lat[1] - lat[0];
	}

	public int getLonSpanE6() {
		int[] lon = extent(false);
		return lon[1] - lon[0];
	}

	// {min, max} of the populated items' latitudes or longitudes; {0, 0} when there are none
	private int[] extent(boolean latitude) {
		if (items.isEmpty()) {
			return new int[] { 0, 0 };
		}
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (Item item : items) {
			int v = latitude ? item.getPoint().getLatitudeE6() : item.getPoint().getLongitudeE6();
			min = Math.min(min, v);
			max = Math.max(max, v);
		}
		return new int[] { min, max };
	}

	// Called when the marker of item index is tapped.
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(p, null);
		Point at = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			mapView.getProjection().toPixels(items.get(i).getPoint(), at);
			if (defaultMarker.getBounds().contains(tap.x - at.x, tap.y - at.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		Point at = new Point();
		for (Item item : items) {
			mapView.getProjection().toPixels(item.getPoint(), at);
			canvas.save();
			canvas.translate(at.x, at.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
		return false;
	}
}
