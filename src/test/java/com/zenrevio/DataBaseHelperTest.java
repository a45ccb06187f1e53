/*
 * Checks the helper around the bundled SQLite database that ships with the app. In each test,
 * createDataBase puts the copy in place, openDataBase opens it, and then the queries the screens
 * rely on run against it. Every test builds its own helper and closes it at the end.
 */
package com.zenrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.database.Cursor;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelperTest {

	@Test
	public void firstRunCopiesTheBundledDatabaseWhichTheUpgradeAndQueriesThenUse() throws Exception {
		// the steps SplashScreen takes on a first run, then an upgrade run
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
		// On a first run the copy is made and the call reports true.
		assertTrue(db.createDataBase());
		// the copy is where Android opens the app's databases
		assertTrue(db.getReadableDatabase().rawQuery("select * from airport_finder_en", null).getCount() > 0);
		db.openDataBase();
		// The upgrade runs on the opened copy before anything writes to it.
		db.upgradedatabaseDB20(RuntimeEnvironment.getApplication());
		db.insertRecentSearch_Shopping("travel adapter");
		Cursor c = db.getShoppingRecentSearch();
		// Exactly one row, so the bundled copy carries no earlier shopping searches.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("travel adapter", c.getString(c.getColumnIndex("text")));
		c.close();
		db.closeDB();
		// a later run finds the copy in place
		assertTrue(new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase());
	}

	@Test
	public void aFreshInstallHoldsNoTripsRewardAccountsOrStoreLogins() throws Exception {
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
		db.createDataBase();
		db.openDataBase();
		// Flights, hotels and cars are each read with both flag values, plus the two reward
		// tables; all eight must be empty, and each cursor is closed.
		for (Cursor c : new Cursor[] { db.getTripsFlights(false), db.getTripsFlights(true), db.getTripsHotels(false),
				db.getTripsHotels(true), db.getTripsCars(false), db.getTripsCars(true), db.getRewardsmail(), db.getShoppingRewards() }) {
			assertEquals(0, c.getCount());
			c.close();
		}
		db.closeDB();
	}

	@Test
	public void everyLanguageRowHasItsShoppingCategoriesFinderRowsAndTravelSites() throws Exception {
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication());
		db.createDataBase();
		db.openDataBase();
		// what SelectLanguage writes for each row, as Shopping, AirportFinder, MoreTravel and the searches read it
		Resources res = RuntimeEnvironment.getApplication().getResources();
		// The two arrays are paired by index, so they must have the same length and order.
		String[] languages = res.getStringArray(R.array.language_codes), countries = res.getStringArray(R.array.country_code);
		for (int i = 0; i < languages.length; i++) {
			// Country codes are lowercased before the category and check-in lookups; language
			// codes are passed as they are.
			String country = countries[i].toLowerCase();
			assertTrue(country, db.getCategories(country).getCount() > 0);
			assertTrue(languages[i], db.getContinenets(languages[i]).getCount() > 0);
			// Every country needs rows for each of the four check-in types.
			for (String type : new String[] { "fl", "ho", "ca", "bf" })
				assertTrue(country + " " + type, db.getCheckin(country, type).getCount() > 0);
		}
		db.closeDB();
	}
}
