/*
 * Shows a bar of shopping categories and, for the chosen one, a list of sites the user ticks
 * before searching them together. AsyncLoadData reads categories from the local database, builds
 * the bar, then starts AsyncCategorySites to fetch that category's sites as JSON.
 * generateListViewArray turns the JSON into parallel lists. It ranks them by server points plus
 * locally stored rank points and ticks the top rows before the list is handed to the adapter. A
 * barcode mode, set through flags on the application object and checked in onResume, narrows the
 * list to barcode-enabled sites. getOffers packs the ticked sites into an intent for
 * ShopperResultGroup and records their rank.
 */
package com.zenrevio.shopping;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.zenrevio.DataBaseHelper;
import com.zenrevio.TabviewApplication;
import com.google.analytics.tracking.android.EasyTracker;
import com.garvero.airport.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in parallel ArrayLists indexed by list position. A list that exchange or
 * exchangeRdi reorders must stay the same length as the points list it is sorted with, or rows
 * pick up another site's values.
 */
public class Shopping extends ListActivity {

	private static final int SWIPE_DURATION = 250;
	private static final int MOVE_DURATION = 150;
	private ListView mListView;
	private Cursor cursor;
	/**
	 * Category sent with each site request. It stays 1 until AsyncLoadData reads the first
	 * category row, and after that it is set by taps on the category bar.
	 */
	private int cat_id = 1;
	private RelativeLayout emptytxt;
	private RelativeLayout progressBar1;
	private String cat_name;
	private View.OnClickListener listener;
	private HashMap<String, Integer> icons_sel;
	private HashMap<String, Integer> icons_unsel;
	/**
	 * Both maps key the category id, which is also the view id of each bar item, to its selected
	 * or unselected icon drawable. They are filled while the bar is built, and the click listener
	 * reads them to swap icons.
	 */
	private HashMap<Integer, Integer> icon_array_sel;
	private HashMap<Integer, Integer> icon_array_unsel;
	private DataBaseHelper myDbHelper;
	/**
	 * Array and whole response from the last site fetch. generateListViewArray reads the "rdi"
	 * array from jObj, so getWebsites has to have run first. Elsewhere a non-null sites_array is
	 * the test for "sites are loaded".
	 */
	private JSONArray sites_array;
	private JSONObject jObj;
	private String device;
	private boolean isTablet = false;
	private ArrayList<String> site_list_title;
	private View selectedCategory;
	/**
	 * List positions of ticked rows, in the order they were ticked; getOffers builds its result
	 * arrays in this order. The list is cleared whenever the site list is rebuilt.
	 */
	private ArrayList<Integer> selected_items = new ArrayList<Integer>();
	private TabviewApplication application;
	/**
	 * Number of rows taken from the "configured" array. Rows at or after this position in the
	 * merged lists come from the rdi lists, at index position minus header_pos.
	 */
	private int header_pos;
	private TextView textView;
	private SearchView searchView;
	private Cursor cursor_rank;
	private ArrayList<String> rdi_list;
	private ArrayList<Integer> rdi_initial_points_list;
	private ArrayList<String> rdi_phone;
	private ArrayList<String> rdi_reward_code;
	/**
	 * Points for configured sites, kept parallel to site_list, reward_code, phone and the URL and
	 * enabled lists up to header_pos.
	 */
	private ArrayList<Integer> initial_points_list;
	private JSONArray rdi_array;
	private ArrayList<String> site_list;
	private ArrayList<String> reward_code;
	private ArrayList<String> phone;
	private ArrayList<String> mobile_url;
	private ArrayList<String> desktop_url;
	private ArrayList<String> rdi_mobile_url;
	private ArrayList<String> rdi_desktop_url;
	private ArrayList<String> mobile_enabled;
	private ArrayList<String> desktop_enabled;
	private ArrayList<String> rdi_list_title;
	/**
	 * Screen width in pixels, read in onCreate and divided among the category bar items.
	 */
	private int total_width;
	private LinearLayout item_layout;
	private LinearLayout item_layout2;
	private SharedPreferences myPrefs;
	/**
	 * True while the list shows only barcode-enabled sites. prevShowBarCodeRes holds the value
	 * from before the last onResume, so a barcode lookup rebuilds the list only when the mode
	 * actually changes.
	 */
	private boolean showBarCodeRes = false;
	private boolean prevShowBarCodeRes = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These preferences hold the language code (default "en") and the country of residence
		// (default "wo"), which are read again when fetching sites, loading categories and
		// starting a search.
		myPrefs = getSharedPreferences("preference", MODE_PRIVATE);
		
		// The locale is replaced before setContentView, so layouts and strings inflated afterwards
		// resolve in the stored language.
		Resources res = getResources(); 
        DisplayMetrics dm = res.getDisplayMetrics(); 
        android.content.res.Configuration conf = res.getConfiguration(); 
        conf.locale = new Locale(myPrefs.getString("default_language_code", "en")); 
        res.updateConfiguration(conf, dm);

		// The device value is sent with the site request. Large and extra-large screens send
		// "honeycomb" instead, and getOffers later prefers desktop URLs for them.
		device = "android";

		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE
				|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			isTablet = true;
			device = "honeycomb";
		}

		setContentView(R.layout.shopper_app);

		item_layout = (LinearLayout) findViewById(R.id.item_layout);
		item_layout2 = (LinearLayout) findViewById(R.id.item_layout2);
		progressBar1 = (RelativeLayout) findViewById(R.id.progressBar1);
		emptytxt = (RelativeLayout) findViewById(R.id.emptytxt);
		mListView = getListView();

		application = (TabviewApplication) getApplication();

		myDbHelper = new DataBaseHelper(this);

		// Database work runs off the main thread. Its onPostExecute runs on the main thread only
		// after onCreate returns, so total_width, the icon maps and the listener set below are
		// ready when it builds the category bar.
		new AsyncLoadData().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		total_width = size.x;

		initializeIconsArray();

		// A tap is ignored when no category is selected yet or when the selected item is tapped
		// again. Otherwise it swaps the two icons through the id-keyed maps, clears the ticks and
		// fetches sites for the new category. cat_id is set before the fetch starts because
		// getWebsites reads it.
		listener = new View.OnClickListener() {
			public void onClick(View v) {
				if (selectedCategory != null && selectedCategory != v) {
					cat_id = v.getId();
					cat_name = v.getTag().toString();
					ImageView imv = (ImageView) v
							.findViewById(R.id.imageview);
					imv.setBackgroundResource(icon_array_sel.get(cat_id));
					imv = (ImageView) selectedCategory
							.findViewById(R.id.imageview);
					imv.setBackgroundResource(icon_array_unsel.get(selectedCategory
							.getId()));					
					selected_items.clear();
					new AsyncCategorySites().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);
					selectedCategory = v;
				}
			}
		};

		searchView = (SearchView) findViewById(R.id.searchView);
		// Tapping the search view expands it with empty text.
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSearchText("");
			}
		});

		// Submitting a query searches the ticked sites. Returning false from text changes leaves
		// them to the widget's default handling.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				getOffers(null);
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}
		});

		// The framework ids of the query field and the close button are looked up by name because
		// SearchView offers no getter for them. The field is kept in textView; later code reads
		// the query from it and compares it with the barcode.
		int id = searchView.getContext()
				.getResources()
				.getIdentifier("android:id/search_src_text", null,
						null);

		textView = (TextView) searchView.findViewById(id);
		textView.setTextColor(Color.WHITE);

		int id1 = searchView.getContext()
				.getResources()
				.getIdentifier("android:id/search_close_btn", null,
						null);
		ImageView iv = (ImageView) searchView.findViewById(id1);
		// Clearing the query also turns the barcode filter off and rebuilds the full list, but
		// only if the filter was on and sites are loaded. A JSON error leaves the current list in
		// place.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textView.setText("");
				if (showBarCodeRes && sites_array != null) {
					showBarCodeRes = false;
					try {
						generateListViewArray();
						setListAdapter(new CategorySiteListArrayAdapter(
								Shopping.this, site_list_title,
								desktop_url, site_list, selected_items, mTouchListener, header_pos));
					} catch (JSONException e) {
					}					
				}				
				
			}
		});

	}

	/**
	 * Builds the site request from device, cat_id and language, reads the whole response byte by
	 * byte, and parses it. It keeps both the object (jObj) and its "configured" array. It runs on
	 * a background thread from AsyncCategorySites, and any network or JSON failure propagates as
	 * an exception. The bytes are decoded with the platform default charset.
	 */
	private JSONArray getWebsites() throws Exception {
		
		String pkg_name = getPackageName();
		// If the app's package name splits into more than three dot-separated parts and the fourth
		// is "cl", an extra cl=true parameter is added. For example, a.b.c.cl gives arr[3] = "cl".
		// The other two branches build the same URL.
		String[] arr = pkg_name.split("[.]");
		
		String url;
		if(arr.length > 3){
			if(arr[3].equalsIgnoreCase("cl"))
				url = "http://www.shopping-portal.example/shoppersapp/rpc/sites.php?device=" + device
						+ "&category=" + cat_id + "&ml=" + myPrefs.getString("default_language_code", "en") + "&cl=true";
			else
				url = "http://www.shopping-portal.example/shoppersapp/rpc/sites.php?device=" + device
						+ "&category=" + cat_id + "&ml=" + myPrefs.getString("default_language_code", "en");
		}else{
			url = "http://www.shopping-portal.example/shoppersapp/rpc/sites.php?device=" + device
								+ "&category=" + cat_id + "&ml=" + myPrefs.getString("default_language_code", "en");
		}
		
		URL updateURL = new URL(url);
		URLConnection conn = updateURL.openConnection();
		InputStream is = conn.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayBuffer baf = new ByteArrayBuffer(50);
		int current = 0;
		while ((current = bis.read()) != -1) {
			baf.append((byte) current);
		}
		String html = new String(baf.toByteArray());
		jObj = new JSONObject(html);
		sites_array = jObj.getJSONArray("configured");

		return sites_array;
	}

	/**
	 * Rebuilds every parallel list from sites_array and jObj and adds local rank points. It then
	 * sorts by points, highest first, ticks up to the first four rows and appends the rdi rows
	 * after header_pos. It is called from onPostExecute handlers and the close button, all on the
	 * main thread. A missing JSON key throws JSONException partway through, leaving the lists
	 * partly filled.
	 */
	private void generateListViewArray() throws JSONException {
		
		selected_items.clear();
		
		// Unfiltered mode takes every configured site.
		if (!showBarCodeRes) {
			site_list_title = new ArrayList<String>();
			site_list = new ArrayList<String>();
			reward_code = new ArrayList<String>();
			phone = new ArrayList<String>();
			mobile_url = new ArrayList<String>();
			mobile_enabled = new ArrayList<String>();
			desktop_url = new ArrayList<String>();
			desktop_enabled = new ArrayList<String>();
			
			initial_points_list = new ArrayList<Integer>();

			for (int i = 0; i < sites_array.length(); i++) {
				site_list_title.add(sites_array.getJSONObject(i)
						.getString("title"));
				site_list
						.add(sites_array.getJSONObject(i).getString("s_site"));
				initial_points_list.add(sites_array.getJSONObject(i).getInt(
						"initial_points"));
				reward_code.add(sites_array.getJSONObject(i).getString(
						"reward_code"));
				phone.add(sites_array.getJSONObject(i).getString("phone"));
				mobile_url.add(sites_array.getJSONObject(i).getString(
						"mobile_url"));
				mobile_enabled.add(sites_array.getJSONObject(i).getString(
						"mobile_enabled"));
				desktop_url.add(sites_array.getJSONObject(i).getString(
						"desktop_url"));
				desktop_enabled.add(sites_array.getJSONObject(i).getString(
						"desktop_enabled"));
			}
			
			// Each rank row adds its points to the site with the same s_site key; keys not in the
			// list are skipped. For example, initial_points 10 and a rank row of 3 for that site
			// give 13 before sorting.
			cursor_rank = myDbHelper.getShoppingRank(cat_id);
			cursor_rank.moveToFirst();
			while (!cursor_rank.isAfterLast()) {
				String s_site = cursor_rank.getString(cursor_rank
						.getColumnIndex("s_site"));
				int points = cursor_rank.getInt(cursor_rank
						.getColumnIndex("points"));
				int index = site_list.indexOf(s_site);
				if(index != -1)
				initial_points_list
						.set(index,
								initial_points_list.get(index) + points);
				cursor_rank.moveToNext();
			}

			// Sorting runs after the points are added, and exchange swaps every parallel list, so
			// each site keeps its own title, URLs and flags.
			Shopping.this.quicksort(0, initial_points_list.size() - 1);
			
			// Up to four top-ranked rows start ticked. With two sites, only positions 0 and 1 are
			// ticked.
			int max_size = 4;
			if (max_size > initial_points_list.size())
				max_size = initial_points_list.size();
			
			for(int i=0; i<max_size; i++)
				selected_items.add(i);
			
			// Taken before the rdi rows are appended, so it marks where they begin.
			header_pos = initial_points_list.size();

			rdi_array = jObj.getJSONArray("rdi");

			rdi_list_title = new ArrayList<String>();
			rdi_list = new ArrayList<String>();
			rdi_reward_code = new ArrayList<String>();
			rdi_phone = new ArrayList<String>();
			rdi_mobile_url = new ArrayList<String>();
			
			rdi_desktop_url = new ArrayList<String>();
			
			rdi_initial_points_list = new ArrayList<Integer>();

			for (int i = 0; i < rdi_array.length(); i++) {
				rdi_list_title.add(rdi_array.getJSONObject(i)
						.getString("title"));
				rdi_list.add(rdi_array.getJSONObject(i).getString("s_site"));
				rdi_initial_points_list.add(rdi_array.getJSONObject(i).getInt(
						"initial_points"));
				rdi_reward_code.add(rdi_array.getJSONObject(i).getString(
						"reward_code"));
				rdi_phone.add(rdi_array.getJSONObject(i).getString("phone"));
				rdi_mobile_url.add(rdi_array.getJSONObject(i).getString(
						"mobile_url"));				
				rdi_desktop_url.add(rdi_array.getJSONObject(i).getString(
						"desktop_url"));				
			}
			
			// The same rank cursor is rewound so rdi sites get their local points as well.
			cursor_rank.moveToFirst();
			while (!cursor_rank.isAfterLast()) {
				String s_site = cursor_rank.getString(cursor_rank
						.getColumnIndex("s_site"));
				int points = cursor_rank.getInt(cursor_rank
						.getColumnIndex("points"));
				int index = rdi_list.indexOf(s_site);
				if(index != -1)
				rdi_initial_points_list
						.set(index,
								rdi_initial_points_list.get(index) + points);
				cursor_rank.moveToNext();
			}
			

			// A sort is needed only with two or more rdi rows.
			if (rdi_initial_points_list.size() > 1)
				Shopping.this.quicksortRdi(0, rdi_initial_points_list.size()-1);

			// Only the title, site, mobile URL and desktop URL lists receive the rdi rows. Points,
			// reward codes, phones and enabled flags keep header_pos entries, so index those only
			// below header_pos.
			site_list_title.addAll(rdi_list_title);
			site_list.addAll(rdi_list);
			mobile_url.addAll(rdi_mobile_url);
			desktop_url.addAll(rdi_desktop_url);
			
		} else { //BUILD THE FILTERED LIST
			
			// list_size counts the configured sites kept by the filter, and is later reset to
			// count the kept rdi sites.
			int list_size = 0;

			site_list_title = new ArrayList<String>();
			site_list = new ArrayList<String>();
			reward_code = new ArrayList<String>();
			phone = new ArrayList<String>();
			mobile_url = new ArrayList<String>();
			mobile_enabled = new ArrayList<String>();
			desktop_url = new ArrayList<String>();
			desktop_enabled = new ArrayList<String>();
			
			initial_points_list = new ArrayList<Integer>();

			for (int i = 0; i < sites_array.length(); i++) {
				// Only entries whose barcode_enabled is "yes", in any letter case, are kept.
				if(sites_array.getJSONObject(i).getString("barcode_enabled").equalsIgnoreCase("yes")){
					site_list_title.add(sites_array.getJSONObject(i)
							.getString("title"));
					site_list.add(sites_array.getJSONObject(i).getString("s_site"));
					initial_points_list.add(sites_array.getJSONObject(i).getInt(
							"initial_points"));
					reward_code.add(sites_array.getJSONObject(i).getString(
							"reward_code"));
					phone.add(sites_array.getJSONObject(i).getString("phone"));
					mobile_url.add(sites_array.getJSONObject(i).getString(
							"mobile_url"));
					mobile_enabled.add(sites_array.getJSONObject(i).getString(
							"mobile_enabled"));
					desktop_url.add(sites_array.getJSONObject(i).getString(
							"desktop_url"));
					desktop_enabled.add(sites_array.getJSONObject(i).getString(
							"desktop_enabled"));
					list_size++;
				}
			}
			
			cursor_rank = myDbHelper.getShoppingRank(cat_id);
			cursor_rank.moveToFirst();
			while (!cursor_rank.isAfterLast()) {
				String s_site = cursor_rank.getString(cursor_rank
						.getColumnIndex("s_site"));
				int points = cursor_rank.getInt(cursor_rank
						.getColumnIndex("points"));
				int index = site_list.indexOf(s_site);
				if(index != -1)
					initial_points_list
							.set(index,
									initial_points_list.get(index) + points);
				cursor_rank.moveToNext();
			}

			// Here list_size equals initial_points_list.size(), so the whole kept range is sorted
			// when it has two or more rows.
			if (list_size > 1)
				Shopping.this.quicksort(0, list_size - 1);
			
			int max_size = 4;
			if (max_size > initial_points_list.size())
				max_size = initial_points_list.size();
			
			for(int i=0; i<max_size; i++)
				selected_items.add(i);
			
			header_pos = initial_points_list.size();
			list_size = 0; //reset the list size
			
			rdi_array = jObj.getJSONArray("rdi");

			rdi_list_title = new ArrayList<String>();
			rdi_list = new ArrayList<String>();
			rdi_reward_code = new ArrayList<String>();
			rdi_phone = new ArrayList<String>();
			rdi_mobile_url = new ArrayList<String>();
			
			rdi_desktop_url = new ArrayList<String>();
			
			rdi_initial_points_list = new ArrayList<Integer>();

			for (int i = 0; i < rdi_array.length(); i++) {
				if(rdi_array.getJSONObject(i).getString("barcode_enabled").equalsIgnoreCase("yes")){					
					rdi_list_title.add(rdi_array.getJSONObject(i)
							.getString("title"));
					rdi_list.add(rdi_array.getJSONObject(i).getString("s_site"));
					rdi_initial_points_list.add(rdi_array.getJSONObject(i).getInt(
							"initial_points"));
					rdi_reward_code.add(rdi_array.getJSONObject(i).getString(
							"reward_code"));
					rdi_phone.add(rdi_array.getJSONObject(i).getString("phone"));
					rdi_mobile_url.add(rdi_array.getJSONObject(i).getString(
							"mobile_url"));				
					rdi_desktop_url.add(rdi_array.getJSONObject(i).getString(
							"desktop_url"));
					list_size++;
				}
			}
			
			// rdi rows are ranked and merged only if at least one passed the filter; otherwise the
			// list ends at header_pos.
			if(list_size > 0){

				cursor_rank.moveToFirst();
				while (!cursor_rank.isAfterLast()) {
					String s_site = cursor_rank.getString(cursor_rank
							.getColumnIndex("s_site"));
					int points = cursor_rank.getInt(cursor_rank
							.getColumnIndex("points"));
					int index = rdi_list.indexOf(s_site);
					if(index != -1)
						rdi_initial_points_list
								.set(index,
										rdi_initial_points_list.get(index) + points);
					cursor_rank.moveToNext();
				}			
	
				Shopping.this.quicksortRdi(0, list_size-1);
	
				site_list_title.addAll(rdi_list_title);
				site_list.addAll(rdi_list);
				mobile_url.addAll(rdi_mobile_url);
				desktop_url.addAll(rdi_desktop_url);
			
			}
		}
		// The cursor is closed only after both passes over it.
		cursor_rank.close();

	}

	/**
	 * Toggles the tapped position in selected_items and redraws the list so the adapter shows the
	 * new ticks. With five rows ticked, a sixth tap shows the limit dialog; with four, the tap is
	 * added, so at most five rows are ticked at once.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		boolean exist = false;
		int i;
		for (i = 0; i < selected_items.size(); i++) {
			if (selected_items.get(i) == position) {
				exist = true;
				break;
			}
		}

		if (exist) {
			selected_items.remove(i);
		} else {
			if(selected_items.size() > 4)
				showMaxSizeDialog();
			else
				selected_items.add(position);
		}

		((BaseAdapter) getListAdapter()).notifyDataSetChanged();
	}

	/**
	 * Needs at least one ticked row. Otherwise it builds three arrays, one slot per ticked row in
	 * tick order, holding the URL, site key and "desktop" or "mobile" type, and starts
	 * ShopperResultGroup with them. It is wired both to the search submit and, through its View
	 * parameter, to a view click.
	 */
	public void getOffers(View view) {
		if (selected_items.size() < 1) {
			noSelection();
		} else {

			String urls[] = new String[selected_items.size()];
			String sites[] = new String[selected_items.size()];
			String types[] = new String[selected_items.size()];
			
			Intent intent = new Intent(this, ShopperResultGroup.class);

			// Non-empty query text is passed to two database helper calls in order, on a separate
			// thread so database work stays off the main thread. Errors there are only logged and
			// do not stop the search.
			if (!textView.getText().toString().equalsIgnoreCase("")) {
				new Thread() {
					public void run() {
						try {
							myDbHelper.ifSoppingrowexists(textView.getText()
									.toString());
							myDbHelper.insertRecentSearch_Shopping(textView
									.getText().toString());
						} catch (Exception e) {
							Log.i(this.toString() + "SqlException",
									e.toString());
						}
					};
				}.start();
			}

			// For configured rows, tablets use the desktop URL when desktop_enabled is "y" and
			// fall back to mobile, while phones do the reverse. If neither flag is "y", that slot
			// stays null.
			for (int i = 0; i < selected_items.size(); i++) {				
				if (selected_items.get(i) < header_pos) { 
					if (isTablet) { 
						if (desktop_enabled.get(selected_items.get(i)).equalsIgnoreCase("y")) {
							urls[i] = desktop_url.get(selected_items
									.get(i));
							sites[i] = site_list.get(selected_items.get(i));
							types[i] = "desktop";
						} else if (mobile_enabled.get(selected_items.get(i)).equalsIgnoreCase("y")) {
							urls[i] = mobile_url.get(selected_items.get(i));
							sites[i] = site_list.get(selected_items.get(i));
							types[i] = "mobile";
						}

					} else { // if it is a mobile
						if (mobile_enabled.get(selected_items.get(i)).equalsIgnoreCase("y")) {
							urls[i] = mobile_url.get(selected_items
									.get(i));
							sites[i] = site_list.get(selected_items.get(i));
							types[i] = "mobile";
						} else if (desktop_enabled.get(selected_items.get(i)).equalsIgnoreCase("y")) {
							urls[i] = desktop_url.get(selected_items
									.get(i));
							sites[i] = site_list.get(selected_items.get(i));
							types[i] = "desktop";
						}
					}
				} else {
					
					// rdi rows are found by position minus header_pos; with header_pos 6, position
					// 8 maps to rdi entry 2. An empty mobile URL selects the desktop one.
					if(rdi_mobile_url.get(selected_items.get(i) - header_pos).equalsIgnoreCase("")){
						urls[i] = rdi_desktop_url.get(selected_items.get(i) - header_pos);
						sites[i] = rdi_list.get(selected_items.get(i) - header_pos);
						types[i] = "desktop";
					}else{
						urls[i] = rdi_mobile_url.get(selected_items.get(i) - header_pos);
						sites[i] = rdi_list.get(selected_items.get(i) - header_pos);
						types[i] = "mobile";
					}
				}
			}

			// Rank is recorded for every ticked row before the next activity starts. updateRank
			// reads site_list, which also holds rdi keys after header_pos.
			updateRank();
			
			// The receiving activity gets the per-selection arrays and the full merged lists. It
			// also gets header_pos, which separates configured rows from rdi rows.
			intent.putExtra("urlsArray", urls);
			intent.putExtra("sitesArray", sites);
			intent.putExtra("typesArray", types);
			intent.putExtra("header_pos", header_pos);
			intent.putExtra("category", cat_name);
			intent.putStringArrayListExtra("site_list_title", site_list_title);
			intent.putStringArrayListExtra("site_list", site_list);
			intent.putStringArrayListExtra("mobile_url", mobile_url);
			intent.putExtra("searchText", textView.getText().toString());
			intent.putExtra("country_code", myPrefs.getString("country_of_res", "wo"));
			intent.putExtra("language", myPrefs.getString("default_language_code", "en"));
			

			startActivity(intent);
		}
	}

	private void animateRemoval(final ListView listView, View viewToRemove) {
	}

	/**
	 * Passes 1, the current cat_id and the site key of each ticked row to the database helper. The
	 * rows read back by getShoppingRank supply the points that generateListViewArray adds.
	 */
	private void updateRank() {
		for (int i = 0; i < selected_items.size(); i++) {
			String s_site = site_list.get(selected_items.get(i));
			myDbHelper.updateShoppingRank(1, cat_id, s_site);
		}
	}

	// Sorts the site lists by points, highest first
	private void quicksort(int low, int high) {
		// Sorts initial_points_list in descending order between low and high inclusive, moving
		// every parallel list through exchange. For example, [3,9,5] on (0,2) takes the pivot from
		// index 1, which is 9. j skips 5, and swapping indexes 0 and 1 gives [9,3,5]. The
		// recursion on (1,2) then swaps to [9,5,3]. Rows with equal points may change order.
		int i = low, j = high;
		// Get the pivot element from the middle of the list
		int pivot = initial_points_list.get((high - low) / 2 + low);

		// Divide into two lists
		while (i <= j) {
			// Skip elements on the left that already have more points than the pivot
			while (initial_points_list.get(i) > pivot) {
				i++;
			}
			// Skip elements on the right that already have fewer points than the pivot
			while (initial_points_list.get(j) < pivot) {
				j--;
			}

			// Swap the misplaced pair and move both indexes on
			if (i <= j) {
				exchange(i, j);
				i++;
				j--;
			}
		}
		// Recursion
		if (low < j)
			quicksort(low, j);
		if (i < high)
			quicksort(i, high);
	}

	// Sorts the rdi lists by points, highest first
	private void quicksortRdi(int low, int high) {
		// Same algorithm over the rdi lists through exchangeRdi. A one-element range (0,0) swaps
		// the element with itself and stops.
		int i = low, j = high;
		// Get the pivot element from the middle of the list

		int pivot = rdi_initial_points_list.get((high - low) / 2 + low);

		// Divide into two lists
		while (i <= j) {
			// Skip elements on the left that already have more points than the pivot
			while (rdi_initial_points_list.get(i) > pivot) {
				i++;
			}
			// Skip elements on the right that already have fewer points than the pivot
			while (rdi_initial_points_list.get(j) < pivot) {
				j--;
			}

			// Swap the misplaced pair and move both indexes on
			if (i <= j) {
				exchangeRdi(i, j);
				i++;
				j--;
			}
		}
		// Recursion
		if (low < j)
			quicksortRdi(low, j);
		if (i < high)
			quicksortRdi(i, high);
	}

	private void exchange(int i, int j) {
		// Swaps entries i and j in all nine configured-site lists. A new list parallel to
		// initial_points_list needs a swap here, or its rows will not line up after sorting.
		int temp = initial_points_list.get(i);
		initial_points_list.set(i, initial_points_list.get(j));
		initial_points_list.set(j, temp);

		String tempS = site_list_title.get(i);
		site_list_title.set(i, site_list_title.get(j));
		site_list_title.set(j, tempS);

		String tempS1 = site_list.get(i);
		site_list.set(i, site_list.get(j));
		site_list.set(j, tempS1);

		String tempS2 = mobile_url.get(i);
		mobile_url.set(i, mobile_url.get(j));
		mobile_url.set(j, tempS2);
		
		String tempS3 = mobile_enabled.get(i);
		mobile_enabled.set(i, mobile_enabled.get(j));
		mobile_enabled.set(j, tempS3);
		
		String tempS7 = desktop_enabled.get(i);
		desktop_enabled.set(i, desktop_enabled.get(j));
		desktop_enabled.set(j, tempS7);
		
		String tempS6 = desktop_url.get(i);
		desktop_url.set(i, desktop_url.get(j));
		desktop_url.set(j, tempS6);

		String tempS5 = reward_code.get(i);
		reward_code.set(i, reward_code.get(j));
		reward_code.set(j, tempS5);

		String tempS4 = phone.get(i);
		phone.set(i, phone.get(j));
		phone.set(j, tempS4);
	}

	private void exchangeRdi(int i, int j) {
		// Swaps entries i and j in all seven rdi lists, keeping them aligned with
		// rdi_initial_points_list.
		int temp = rdi_initial_points_list.get(i);
		rdi_initial_points_list.set(i, rdi_initial_points_list.get(j));
		rdi_initial_points_list.set(j, temp);

		String tempS = rdi_list_title.get(i);
		rdi_list_title.set(i, rdi_list_title.get(j));
		rdi_list_title.set(j, tempS);

		String tempS1 = rdi_list.get(i);
		rdi_list.set(i, rdi_list.get(j));
		rdi_list.set(j, tempS1);

		String tempS2 = rdi_mobile_url.get(i);
		rdi_mobile_url.set(i, rdi_mobile_url.get(j));
		rdi_mobile_url.set(j, tempS2);
		
		String tempS6 = rdi_desktop_url.get(i);
		rdi_desktop_url.set(i, rdi_desktop_url.get(j));
		rdi_desktop_url.set(j, tempS6);

		String tempS5 = rdi_reward_code.get(i);
		rdi_reward_code.set(i, rdi_reward_code.get(j));
		rdi_reward_code.set(j, tempS5);

		String tempS4 = rdi_phone.get(i);
		rdi_phone.set(i, rdi_phone.get(j));
		rdi_phone.set(j, tempS4);
	}

	/**
	 * Fetches the current category's sites off the main thread, then rebuilds the lists and
	 * installs a new adapter. It is started once after the categories load and again on each
	 * category tap.
	 */
	private class AsyncCategorySites extends
			AsyncTask<String, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(String... params) {
			// Any failure is turned into a null result, which onPostExecute treats as no data.
			try {
				return getWebsites();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			progressBar1.setVisibility(View.GONE);
			// A null result or a failed rebuild leaves result null, so the empty message is shown
			// instead of a list.
			try {
				if (result != null)
					generateListViewArray();
			} catch (Exception e) {
				result = null;
			}
			if (result != null) {
				setListAdapter(new CategorySiteListArrayAdapter(
						Shopping.this, site_list_title,
						desktop_url, site_list, selected_items, mTouchListener, header_pos));
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			} else
				emptytxt.setVisibility(View.VISIBLE);

		}

		@Override
		protected void onPreExecute() {
			// Releases the category cursor, relying on AsyncLoadData having assigned it. Barcode
			// mode is then chosen by comparing the query text with the stored barcode, ignoring
			// case. That way a category change keeps the filter while the barcode is still in the
			// search box.
			cursor.close();
			progressBar1.setVisibility(View.VISIBLE);
			emptytxt.setVisibility(View.GONE);
			
			if(textView.getText().toString().equalsIgnoreCase(application.getBarCode())){
				showBarCodeRes = true;				
			}else{
				showBarCodeRes = false;
			}
			
			super.onPreExecute();
		}
	}

	/**
	 * Shows an alert with a title and one OK button that only dismisses it. noSerchText and
	 * noSelection below follow the same pattern.
	 */
	private void noNetwork() {

		AlertDialog.Builder noNet = new AlertDialog.Builder(this);
		noNet.setTitle(R.string.network_not_available);
		noNet.setIcon(R.drawable.alert_dialog_icon);
		noNet.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		noNet.show();

	}

	private void noSerchText() {

		AlertDialog.Builder noNet = new AlertDialog.Builder(this);
		noNet.setTitle(R.string.please_specify_a_search_text);
		noNet.setIcon(R.drawable.alert_dialog_icon);
		noNet.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		noNet.show();

	}

	/**
	 * Shown by getOffers when no row is ticked.
	 */
	private void noSelection() {

		AlertDialog.Builder noNet = new AlertDialog.Builder(this);
		noNet.setTitle(R.string.please_select_a_website_to_search);
		noNet.setIcon(R.drawable.alert_dialog_icon);
		noNet.setPositiveButton(R.string.alert_dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		noNet.show();

	}

	/**
	 * Creates the database if needed, opens it, and loads the categories for the stored country of
	 * residence, lowercased, with "wo" as the default. It returns the cursor and also stores it in
	 * the cursor field. A creation failure is rethrown as an Error on the background thread.
	 */
	private class AsyncLoadData extends
			AsyncTask<String[], Void, Cursor> {

		@Override
		protected Cursor doInBackground(String[]... params) { // Create database
																// if it does
																// not exists
			try {
				myDbHelper.createDataBase();
			} catch (IOException ioe) {
				throw new Error("Unable to create database");
			}

			try {
				myDbHelper.openDataBase();
			} catch (SQLException sqle) {
				throw sqle;
			}
			cursor = myDbHelper.getCategories(myPrefs.getString("country_of_res", "wo").toLowerCase());
			return cursor;
		}

		@Override
		protected void onPostExecute(Cursor result) {
			// The first row supplies the initial category id and name, and its bar item is drawn
			// selected.
			cursor.moveToFirst();
			cat_id = cursor.getInt(cursor.getColumnIndex("cat_id"));
			cat_name = cursor
					.getString(cursor.getColumnIndex("title"));

			// On tablets every item gets an equal share of one row; for example, 1280 px across 8
			// categories gives 160 px each.
			int item_width = total_width / cursor.getCount();
			int item_width1, item_width2, count = 0;
			boolean first_run = true;

			icon_array_sel = new HashMap<Integer, Integer>();
			icon_array_unsel = new HashMap<Integer, Integer>();

			LayoutInflater mInflater;
			View convertView;

			if (isTablet) { // if it is tablet so add only in first
							// layout
				while (!cursor.isAfterLast()) {

					mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
					convertView = mInflater.inflate(
							R.layout.shopping_items_element, item_layout,
							false);
					convertView.getLayoutParams().width = item_width;
					TextView textView = (TextView) convertView
							.findViewById(R.id.title);
					textView.setText(cursor.getString(cursor
							.getColumnIndex("title")));
					convertView.setId(cursor.getInt(cursor
							.getColumnIndex("cat_id")));
					convertView.setTag(cursor.getString(cursor
							.getColumnIndex("title")));

					convertView.setOnClickListener(listener);

					if (first_run) {
						selectedCategory = convertView;
						ImageView imv = (ImageView) convertView
								.findViewById(R.id.imageview);
						imv.setBackgroundResource(icons_sel.get(cursor
								.getString(cursor.getColumnIndex("icon"))));
						first_run = false;
					} else {
						ImageView imv = (ImageView) convertView
								.findViewById(R.id.imageview);
						imv.setBackgroundResource(icons_unsel.get(cursor
								.getString(cursor.getColumnIndex("icon"))));
					}

					item_layout.addView(convertView);

					// Icons are stored by cat_id so the click listener can find them from a view
					// id.
					icon_array_sel.put(
							cursor.getInt(cursor.getColumnIndex("cat_id")),
							icons_sel.get(cursor.getString(cursor
									.getColumnIndex("icon"))));
					icon_array_unsel.put(
							cursor.getInt(cursor.getColumnIndex("cat_id")),
							icons_unsel.get(cursor.getString(cursor
									.getColumnIndex("icon"))));
					cursor.moveToNext();
				}

			} else { // split evenly

				// Phones split the categories over two rows, with the extra one in the first row.
				// For example, 9 categories on a 1080 px screen give 5 items of 216 px and 4 items
				// of 270 px. With a single category div2 is 0, and the width is set to 0 instead
				// of dividing by zero.
				int div1 = (int) Math.ceil((double) cursor.getCount() / 2);
				int div2 = cursor.getCount() - div1;

				item_width1 = total_width / div1;
				item_width2 = div2 > 0 ? total_width / div2 : 0;

				while (!cursor.isAfterLast()) {

					// Only the first row can hold the first category, so only this branch handles
					// the selected icon. Items in the second row always start unselected.
					if (count < div1) { // add to first layout

						mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						convertView = mInflater.inflate(
								R.layout.shopping_items_element,
								item_layout, false);
						convertView.getLayoutParams().width = item_width1;
						TextView textView = (TextView) convertView
								.findViewById(R.id.title);
						textView.setText(cursor.getString(cursor
								.getColumnIndex("title")));
						convertView.setId(cursor.getInt(cursor
								.getColumnIndex("cat_id")));
						convertView.setTag(cursor
								.getString(cursor.getColumnIndex("title")));

						convertView.setOnClickListener(listener);

						if (first_run) {
							selectedCategory = convertView;
							ImageView imv = (ImageView) convertView
									.findViewById(R.id.imageview);
							imv.setBackgroundResource(icons_sel.get(cursor
									.getString(cursor.getColumnIndex("icon"))));
							first_run = false;
						} else {
							ImageView imv = (ImageView) convertView
									.findViewById(R.id.imageview);
							imv.setBackgroundResource(icons_unsel.get(cursor
									.getString(cursor.getColumnIndex("icon"))));
						}

						item_layout.addView(convertView);

					} else { // add to second layout

						mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
						convertView = mInflater.inflate(
								R.layout.shopping_items_element,
								item_layout2, false);
						convertView.getLayoutParams().width = item_width2;
						TextView textView = (TextView) convertView
								.findViewById(R.id.title);
						textView.setText(cursor.getString(cursor
								.getColumnIndex("title")));
						convertView.setId(cursor.getInt(cursor
								.getColumnIndex("cat_id")));
						convertView.setTag(cursor
								.getString(cursor.getColumnIndex("title")));

						convertView.setOnClickListener(listener);

						ImageView imv = (ImageView) convertView
								.findViewById(R.id.imageview);
						imv.setBackgroundResource(icons_unsel.get(cursor
								.getString(cursor.getColumnIndex("icon"))));

						item_layout2.addView(convertView);
					}

					icon_array_sel.put(
							cursor.getInt(cursor.getColumnIndex("cat_id")),
							icons_sel.get(cursor.getString(cursor
									.getColumnIndex("icon"))));
					icon_array_unsel.put(
							cursor.getInt(cursor.getColumnIndex("cat_id")),
							icons_unsel.get(cursor.getString(cursor
									.getColumnIndex("icon"))));
					cursor.moveToNext();
					count++;
				}

				item_layout2.invalidate();
			}

			item_layout.invalidate();

			// The first site fetch starts only here, once cat_id, cat_name and the bar have been
			// set from the categories.
			new AsyncCategorySites().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);

		}
	}

	/**
	 * Maps each "icon" column value to its selected and unselected drawables. Each category row's
	 * icon must be one of these nine keys, because the bar code unboxes the looked-up value into
	 * setBackgroundResource.
	 */
	private void initializeIconsArray() {
		icons_sel = new HashMap<String, Integer>();

		icons_sel.put("shop_all", R.drawable.all_selected);
		icons_sel.put("shop_clothing", R.drawable.clothing_selected);
		icons_sel.put("shop_electronics", R.drawable.electronics_selected);
		icons_sel.put("shop_home", R.drawable.home_selected);
		icons_sel.put("shop_health", R.drawable.health_selected);
		icons_sel.put("shop_office", R.drawable.office_selected);
		icons_sel.put("shop_shoes", R.drawable.shoes_selected);
		icons_sel.put("shop_sports", R.drawable.sports_selected);
		icons_sel.put("shop_toys", R.drawable.toy_selected);

		icons_unsel = new HashMap<String, Integer>();

		icons_unsel.put("shop_all", R.drawable.all_unselected);
		icons_unsel.put("shop_clothing", R.drawable.clothing_unselected);
		icons_unsel.put("shop_electronics",
				R.drawable.electronics_unselected);
		icons_unsel.put("shop_home", R.drawable.home_unselected);
		icons_unsel.put("shop_health", R.drawable.health_unselected);
		icons_unsel.put("shop_office", R.drawable.office_unselected);
		icons_unsel.put("shop_shoes", R.drawable.shoes_unselected);
		icons_unsel.put("shop_sports", R.drawable.sports_unselected);
		icons_unsel.put("shop_toys", R.drawable.toy_unselected);
	}

	/**
	 * Opens the recent-search dialog, calling its showdialog before show.
	 */
	public void showHistory(View v) {
		ShoppingRecentSearchDailog dailog = new ShoppingRecentSearchDailog(
				Shopping.this);
		dailog.showdialog();
		dailog.show();
	}

	/**
	 * Expands the search view and sets its text. Focus is cleared only for non-empty text, so an
	 * empty call leaves focus where it was.
	 */
	public void setSearchText(String text) {
		searchView.setIconified(false);
		textView.setText(text);
		if (!text.equalsIgnoreCase("")) {
			searchView.clearFocus();
			textView.clearFocus();
		}
	}
	
	/**
	 * Shown by onListItemClick when five rows are already ticked.
	 */
	private void showMaxSizeDialog() {
		AlertDialog.Builder noNet = new AlertDialog.Builder(this);
		noNet.setTitle(R.string.limit_of_five_tabs);
		noNet.setIcon(R.drawable.alert_dialog_icon);
		noNet.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int id) {
		 }
		});
		noNet.show();
	}
	

	/**
	 * Starts analytics tracking and consumes the application's barcode flag. If the flag is set,
	 * the product lookup starts and the flag is cleared, so later resumes do not repeat the
	 * lookup.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		EasyTracker.getInstance(this).activityStart(this);

		// The old mode is saved before it is overwritten, so AsyncBarCodeDetails can tell whether
		// the list needs rebuilding.
		prevShowBarCodeRes = showBarCodeRes;
		showBarCodeRes = application.getShowBarCode();
		
		if(showBarCodeRes){
			new AsyncBarCodeDetails().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR);
			application.setShowBarCode(false);
		}
	}

	private class AsyncBarCodeDetails extends
			AsyncTask<String, Void, String> {

		/**
		 * Requests product details for the stored barcode and returns the "name" field. Any
		 * failure, including a missing field, returns null.
		 */
		@Override
		protected String doInBackground(String... params) {
			try {
				String url = "http://www.outpan.com/api/get-product.php?apikey=YOUR_OUTPAN_API_KEY&barcode=" + application.getBarCode();
				URL updateURL = new URL(url);
				URLConnection conn = updateURL.openConnection();
				InputStream is = conn.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				
				String html = new String(baf.toByteArray());
				JSONObject jObj = new JSONObject(html);
				return jObj.getString("name");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			progressBar1.setVisibility(View.GONE);
			
			// With no product name, the filter turns on and the barcode becomes the query; the
			// list is rebuilt only if it was not already filtered. With a name, the filter turns
			// off and the name becomes the query; the list is rebuilt only if it was filtered
			// before.
			if (result == null || result.equalsIgnoreCase("") || result.equalsIgnoreCase("null")) {
				showBarCodeRes = true;	
				setSearchText(application.getBarCode());
				if (sites_array != null && !prevShowBarCodeRes) {
					try {
						generateListViewArray();
						setListAdapter(new CategorySiteListArrayAdapter(
								Shopping.this, site_list_title,
								desktop_url, site_list, selected_items, mTouchListener, header_pos));
					} catch (JSONException e) {
					}					
				}				
			}else {
				
				showBarCodeRes = false;
				setSearchText(result);
				if (sites_array != null && prevShowBarCodeRes) {
					try {
						generateListViewArray();
						setListAdapter(new CategorySiteListArrayAdapter(
								Shopping.this, site_list_title,
								desktop_url, site_list, selected_items, mTouchListener, header_pos));
					} catch (JSONException e) {
					}					
				}
			}

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar1.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Swipe state shared across touch events. mDownX is the x at touch down, mSwipeSlop is read
	 * lazily, and mItemPressed makes a second press return false while one item is held.
	 */
	private float mDownX;
	private int mSwipeSlop = -1;
	private boolean mSwiping = false;
	private boolean mItemPressed = false;
	private HashMap<Long, Integer> mItemIdTopMap = new HashMap<Long, Integer>();
	
	@Override
	protected void onPause() {
		// Stops analytics, pairing with activityStart in onResume.
		EasyTracker.getInstance(this).activityStop(this);		
		super.onPause();
	}
	
	/**
	 * Handed to the list adapter. It lets a row follow a horizontal drag and fade out as it moves.
	 */
	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(final View v, MotionEvent event) {			
			// The -1 sentinel means the scaled touch slop is read from the system only on the
			// first touch.
			if (mSwipeSlop < 0) {
				mSwipeSlop = ViewConfiguration.get(Shopping.this).getScaledTouchSlop();
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				if (mItemPressed) {
					// Multi-item swipes not handled
					return false;
				}
				mItemPressed = true;
				mDownX = event.getX();
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				v.setAlpha(1);
				v.setTranslationX(0);
				mItemPressed = false;
				break;
			case MotionEvent.ACTION_UP: {
				mItemPressed = false;
				break;
			}
			case MotionEvent.ACTION_MOVE: {				
				// Event x is relative to the already translated view. Adding the translation gives
				// the position in the unshifted frame, so deltaX measures the whole drag from
				// touch down.
				float x = event.getX() + v.getTranslationX();
				float deltaX = x - mDownX;
				float deltaXAbs = Math.abs(deltaX);
				if (!mSwiping) {
					if (deltaXAbs > mSwipeSlop) {
						mSwiping = true;
						// Once the drag passes the slop, the ListView is told not to intercept the
						// gesture, so it does not take over the drag as a scroll.
						mListView.requestDisallowInterceptTouchEvent(true);
					}
				}
				if (mSwiping) {
					v.setTranslationX((x - mDownX));
					// Alpha falls with distance; for example, a 400 px wide row dragged 100 px
					// gets alpha 0.75.
					v.setAlpha(1 - deltaXAbs / v.getWidth());
				}
				break;
			}
			default:
				// Other actions are not consumed.
				return false;
			}
			return true;
		}
	};
	
}
