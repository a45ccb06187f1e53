package com.zenrevio;

import android.app.Application;
import android.os.Bundle;

import org.json.JSONArray;

/**
 * Process-wide state shared between the tabs and screens: plain values, set by one screen and
 * read by another.
 */
public class TabviewApplication extends Application {

	private String flightsNonstop;
	private String flightsTriptype;
	// Extras of the alarm that started the app, consumed once by MyTrips.
	private Bundle bundle;
	// A scanned barcode waiting for the Shopping tab.
	private String barCode;
	private boolean showBarCode;
	// Set when the region changes, so the phone directory reloads.
	private boolean phonerefresh;
	// Rows of the airport detail list: names, urls, icon names and whether each url is a desktop page.
	private String[] airportdetailNames;
	private String[] airportdetailUrls;
	private String[] apdetailRes;
	private boolean[] isDtop;
	// Flights found for one flight number, when there is more than one.
	private JSONArray jsArray;
	// The local info airport's position and city id.
	private String latitude;
	private String longitude;
	private String localcityid;

	public void setFlightsNonstop(String flightsNonstop) {
		this.flightsNonstop = flightsNonstop;
	}

	public void setflightsTriptype(String flightsTriptype) {
		this.flightsTriptype = flightsTriptype;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	public String getBarCode() {
		return barCode;
	}

	public void setBarCode(String barCode) {
		this.barCode = barCode;
	}

	public boolean getShowBarCode() {
		return showBarCode;
	}

	public void setShowBarCode(boolean showBarCode) {
		this.showBarCode = showBarCode;
	}

	public boolean getphonerefresh() {
		return phonerefresh;
	}

	public void setphonerefresh(boolean phonerefresh) {
		this.phonerefresh = phonerefresh;
	}

	public String[] getAirportdetailNames() {
		return airportdetailNames;
	}

	public void setAirportdetailNames(String[] airportdetailNames) {
		this.airportdetailNames = airportdetailNames;
	}

	public String[] getAirportdetailUrls() {
		return airportdetailUrls;
	}

	public void setAirportdetailUrls(String[] airportdetailUrls) {
		this.airportdetailUrls = airportdetailUrls;
	}

	public String[] getApdetailRes() {
		return apdetailRes;
	}

	public void setApdetailRes(String[] apdetailRes) {
		this.apdetailRes = apdetailRes;
	}

	public boolean[] getIsDtop() {
		return isDtop;
	}

	public void setIsDtop(boolean[] isDtop) {
		this.isDtop = isDtop;
	}

	public JSONArray getJsArray() {
		return jsArray;
	}

	public void setJsArray(JSONArray jsArray) {
		this.jsArray = jsArray;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLocalcityid() {
		return localcityid;
	}

	public void setLocalcityid(String localcityid) {
		this.localcityid = localcityid;
	}
}
