// Stand-in for Google Maps v1's MapActivity: a plain Activity, so a screen holding a stand-in MapView runs without the library.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
