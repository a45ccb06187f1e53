/*
 * Shows the trips layout; its AddTrips click handler opens PackingListAddTrips so a new trip can
 * be added.
 */
package com.zenrevio;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvero.airport.R;

public class PackingListTrips extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.packinglist_trips);
	}
	
	public void AddTrips(View v){
		Intent intent=new Intent(PackingListTrips.this,PackingListAddTrips.class);
		startActivity(intent);
	}
	

}
