package com.zenrevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.io.File;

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
		assertTrue(db.createDataBase());
		assertTrue(new File("/data/data/com.garvero.airport/databases/webport.db").length() > 0);
		db.openDataBase();
		db.upgradedatabaseDB20(RuntimeEnvironment.getApplication());
		db.insertRecentSearch_Shopping("travel adapter");
		Cursor c = db.getShoppingRecentSearch();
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
		for (Cursor c : new Cursor[] { db.getTripsFlights(false), db.getTripsFlights(true), db.getTripsHotels(false),
				db.getTripsHotels(true), db.getTripsCars(false), db.getTripsCars(true), db.getRewardsmail(), db.getShoppingRewards() }) {
			assertEquals(0, c.getCount());
			c.close();
		}
		db.closeDB();
	}
}
