package com.zenrevio;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;

import java.io.IOException;

/**
 * Hosts the purchased local info of the chosen airport: HotelLocalList, which reads the airport's
 * position and local city id from TabviewApplication, set here from the inapp_airports row.
 */
public class LocalInfoGroup extends ActivityGroup {

	private SharedPreferences myPrefs;
	private DataBaseHelper myDbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myPrefs = getSharedPreferences("preference", MODE_PRIVATE);

		myDbHelper = new DataBaseHelper(this);
		if (!myPrefs.contains("database_set")) {
			try {
				myDbHelper.createDataBase();
			} catch (IOException ioe) {
				throw new Error("Unable to create database");
			}
		}
		try {
			myDbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
		// The airport chosen in DefaultAirport (or the airport tab) is stored under
		// airport_code_more. An airport with no local info clears the values, so no other
		// airport's list is shown.
		String latitude = null, longitude = null, cityid = null;
		Cursor cur = myDbHelper.getApLocalInfo(myPrefs.getString("airport_code_more", ""));
		if (cur.moveToFirst()) {
			latitude = cur.getString(cur.getColumnIndex("latitude"));
			longitude = cur.getString(cur.getColumnIndex("longitude"));
			cityid = cur.getString(cur.getColumnIndex("cityid"));
		}
		cur.close();
		myDbHelper.closeDB();
		TabviewApplication application = (TabviewApplication) getApplication();
		application.setLatitude(latitude);
		application.setLongitude(longitude);
		application.setLocalcityid(cityid);

		View view = getLocalActivityManager().startActivity("HotelLocalList",
				new Intent(this, HotelLocalList.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		setContentView(view);
	}
}
