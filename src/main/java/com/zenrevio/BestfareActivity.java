package com.zenrevio;

import android.os.Bundle;

import com.garvero.airport.R;

/**
 * Best fares: the fare-comparison sites of the country of residence, the more_travel rows of type
 * "bf", listed as MoreTravel lists the airline, hotel and car sites.
 */
public class BestfareActivity extends MoreTravel {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra("type", getString(R.string.directory_best_fares));
		getIntent().putExtra("typecode", "bf");
		super.onCreate(savedInstanceState);
	}
}
