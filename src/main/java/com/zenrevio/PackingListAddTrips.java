package com.zenrevio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvero.airport.R;

/**
 * Shows the add-trip layout; its button opens the packing list.
 */
public class PackingListAddTrips extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.packing_list_trips_add);
	}

	/**
	 * Click handler that opens the packing list for the trip.
	 */
	public void showPackingList(View v){
		startActivity(new Intent(PackingListAddTrips.this,PackingList.class));
	}

}
