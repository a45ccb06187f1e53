package com.zenrevio;

import android.app.Activity;
import android.os.Bundle;

import com.garvero.airport.R;

/**
 * Shows the add-trip layout only; it has no behaviour of its own.
 */
public class PackingListAddTrips extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.packing_list_trips_add);
	}

}
