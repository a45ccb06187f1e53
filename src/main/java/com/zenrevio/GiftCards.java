/*
 * Shows a bar of shopping categories above a list of gift-card or store-locator sites; the "type"
 * extra chooses which, with "gift" giving gift cards. onCreate sets the locale, treats large
 * screens as tablets, prepares the views and starts AsyncLoadData. That task opens the local
 * database through DataBaseHelper and reads the categories for the saved country. Its
 * onPostExecute builds one tappable tile per category, in one row on tablets and two rows
 * otherwise, then starts AsyncCategorySites. AsyncCategorySites fetches the sites of the current
 * cat_id through getWebsites into sites_array and shows them with GiftCardsJSONAdapter. Tapping a
 * tile swaps the icons and reloads; tapping a row opens Webview with that site's URL and details.
 */
package com.zenrevio;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevio.adapters.GiftCardsJSONAdapter;
import com.google.analytics.tracking.android.EasyTracker;
import com.garvero.airport.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;

public class GiftCards extends ListActivity {
	private DataBaseHelper myDbHelper;
	private Cursor cursor;
	private LinearLayout item_layout, item_layout2, root_view;
	private Button history;		
	/**
	 * Map each cat_id to its selected and unselected drawables. They are filled while the tiles
	 * are built, so the click listener can swap icons using a tile's view id.
	 */
	private HashMap<Integer, Integer> icon_array_sel, icon_array_unsel;
	/**
	 * Map an icon name, taken from a category row's "icon" column, to its selected or unselected
	 * drawable.
	 */
	private HashMap<String, Integer> icons_sel, icons_unsel;
	/**
	 * The tile currently highlighted. It stays null until the tiles exist, so taps before then do
	 * nothing.
	 */
	private View selectedCategory;
	/**
	 * total_width is the display width in pixels. cat_id starts at 1 until the first category row
	 * replaces it.
	 */
	private int total_width, cat_id = 1;
	private View.OnClickListener listener;
	private RelativeLayout progressBar1, search_layout, emptytxt;
	private TextView header;
	private SharedPreferences myPrefs;
	private String device, type, cat_name;
	/**
	 * Written by getWebsites on the background thread; read by the adapter and by onListItemClick.
	 */
	private JSONArray sites_array;
	private boolean isTablet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myPrefs = getSharedPreferences("preference", MODE_PRIVATE);	
		Resources res = getResources();
    	DisplayMetrics dm = res.getDisplayMetrics();
    	android.content.res.Configuration conf = res.getConfiguration();
    	conf.locale = new Locale(myPrefs.getString("default_language_code", "en"));
    	res.updateConfiguration(conf, dm);
    	device = "android";
		// Large and xlarge screen layouts count as tablets, which later get a single row of
		// category tiles.
		if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE
				|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
    		isTablet = true;
    		device = "honeycomb";
    	}
		setContentView(R.layout.shopper_app);
		search_layout = (RelativeLayout) findViewById(R.id.search_layout);
		header = (TextView) findViewById(R.id.header);
		history = (Button) findViewById(R.id.history);
		root_view = (LinearLayout) findViewById(R.id.root_view);
		root_view.setBackgroundResource(R.drawable.airportbg);
		history.setVisibility(View.GONE);
		search_layout.setVisibility(View.GONE);		
		item_layout = (LinearLayout) findViewById(R.id.item_layout);
		item_layout2 = (LinearLayout) findViewById(R.id.item_layout2);
		progressBar1 = (RelativeLayout) findViewById(R.id.progressBar1);
		emptytxt = (RelativeLayout) findViewById(R.id.emptytxt);
		type = getIntent().getStringExtra("type");
		// The "type" extra must be present. A case-insensitive "gift" picks gift cards; any other
		// value picks the store locator.
		if(type.equalsIgnoreCase("gift")) {
			header.setText(getString(R.string.gift_card));
		} else {
			header.setText(getString(R.string.store_locator));
		}
		myDbHelper = new DataBaseHelper(this);
		// onPostExecute runs on the main thread only after onCreate returns, so the width, icon
		// maps and listener set below are in place before the tiles are built.
		new AsyncLoadData().execute();
		
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		total_width = size.x;		
		
		// Paired with activityStop in onDestroy.
		EasyTracker.getInstance(this).activityStart(this); 
		
		initializeIconsArray();
		
		listener = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Taps on the tile that is already selected are ignored. A tile's view id is its
				// cat_id and its tag is its title.
				if(selectedCategory != null && selectedCategory != v) {					
					cat_id = v.getId();
					cat_name = v.getTag().toString();
					((ImageView) v.findViewById(R.id.imageview)).setBackgroundResource(icon_array_sel.get(cat_id));
					((ImageView) selectedCategory.findViewById(R.id.imageview)).setBackgroundResource(icon_array_unsel.get(selectedCategory.getId()));	
					// The list reloads for the newly stored cat_id; the old tile has already been
					// switched to its unselected icon.
					new AsyncCategorySites().execute();
					selectedCategory = v;		
				}			
			}
		};		
	}
	
	private class AsyncLoadData extends AsyncTask<String[], Void, Cursor> {
		@Override
		protected Cursor doInBackground(String[]... params) {		
			
			try {
				// A failure to create the database is rethrown as an Error, and an SQLException
				// from opening it is rethrown as is. Either way the background step ends without a
				// cursor.
				myDbHelper.createDataBase();
			} catch (IOException ioe) {
				throw new Error("Unable to create database");
			}
			try {
				myDbHelper.openDataBase();
			} catch (SQLException sqle) {				
				throw sqle;
			}			
			// Categories are filtered by the saved country of residence, lower-cased, with "wo" as
			// the default.
			cursor = myDbHelper.getCategories(myPrefs.getString("country_of_res", "wo").toLowerCase());			
			return cursor;
		}
	
		@Override
		protected void onPostExecute(Cursor result) {
			int i = 0;
			boolean first_run = true;
			// The first category row becomes the initial cat_id and cat_name, and later the first
			// selected tile.
			cursor.moveToFirst();
			cat_id = cursor.getInt(cursor.getColumnIndex("cat_id"));
			cat_name = cursor.getString(cursor.getColumnIndex("title"));
			// Tablet tiles share the width equally; for example, 1280 px with 8 categories gives
			// 160 px per tile.
			int item_width = total_width / cursor.getCount();
			icon_array_sel = new HashMap<Integer, Integer>();
			icon_array_unsel = new HashMap<Integer, Integer>();
			
			if(isTablet) {
				while(!cursor.isAfterLast()) {
					LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View convertView = mInflater.inflate(R.layout.shopping_items_element, item_layout, false);					
					convertView.getLayoutParams().width = item_width;
					((TextView) convertView.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndex("title")));
					// The tile's id is set to the category id so the listener can read it back
					// with getId.
					convertView.setId(cursor.getInt(cursor.getColumnIndex("cat_id")));
					convertView.setTag(cursor.getString(cursor.getColumnIndex("title")));
					convertView.setOnClickListener(listener);
					if(first_run) {
						selectedCategory = convertView;
						((ImageView) convertView.findViewById(R.id.imageview)).setBackgroundResource(icons_sel.get(cursor.getString(cursor.getColumnIndex("icon"))));
						first_run = false;
					} else {
						((ImageView) convertView.findViewById(R.id.imageview)).setBackgroundResource(icons_unsel.get(cursor.getString(cursor.getColumnIndex("icon"))));
					}
					item_layout.addView(convertView);	
					// Both maps are keyed by cat_id for the icon swaps in the click listener.
					icon_array_sel.put(cursor.getInt(cursor.getColumnIndex("cat_id")), icons_sel.get(cursor.getString(cursor.getColumnIndex("icon"))));
					icon_array_unsel.put(cursor.getInt(cursor.getColumnIndex("cat_id")), icons_unsel.get(cursor.getString(cursor.getColumnIndex("icon"))));					
					cursor.moveToNext();				
				}
			} else {
				// Phones split the categories over two rows
				int div1 = (int) Math.ceil(cursor.getCount()/2.0);
				int div2 = cursor.getCount()-div1;
				int item_width1 = total_width / div1;
				// With a single category div2 is 0; the guard avoids dividing by zero.
				int item_width2 = div2 > 0 ? total_width / div2 : total_width;				
				while(!cursor.isAfterLast()) {
					// i counts the rows read so far. The first div1 rows go to item_layout and the
					// rest go to item_layout2.
					if(i < div1) {
						LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View convertView = mInflater.inflate(R.layout.shopping_items_element, item_layout, false);					
						convertView.getLayoutParams().width = item_width1;
						((TextView) convertView.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndex("title")));
						convertView.setId(cursor.getInt(cursor.getColumnIndex("cat_id")));
						convertView.setTag(cursor.getString(cursor.getColumnIndex("title")));
						convertView.setOnClickListener(listener);
						// The first row read always lands in the top row, so the selected tile is
						// always there.
						if(first_run) {
							selectedCategory = convertView;
							((ImageView) convertView.findViewById(R.id.imageview)).setBackgroundResource(icons_sel.get(cursor.getString(cursor.getColumnIndex("icon"))));
							first_run = false;
						} else {
							((ImageView) convertView.findViewById(R.id.imageview)).setBackgroundResource(icons_unsel.get(cursor.getString(cursor.getColumnIndex("icon"))));
						}
						item_layout.addView(convertView);					
					} else {
						LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View convertView = mInflater.inflate(R.layout.shopping_items_element, item_layout2, false);					
						convertView.getLayoutParams().width = item_width2;
						((TextView) convertView.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndex("title")));
						convertView.setId(cursor.getInt(cursor.getColumnIndex("cat_id")));
						convertView.setTag(cursor.getString(cursor.getColumnIndex("title")));
						convertView.setOnClickListener(listener);					
						((ImageView) convertView.findViewById(R.id.imageview)).setBackgroundResource(icons_unsel.get(cursor.getString(cursor.getColumnIndex("icon"))));					
						item_layout2.addView(convertView);	
					}
					icon_array_sel.put(cursor.getInt(cursor.getColumnIndex("cat_id")), icons_sel.get(cursor.getString(cursor.getColumnIndex("icon"))));
					icon_array_unsel.put(cursor.getInt(cursor.getColumnIndex("cat_id")), icons_unsel.get(cursor.getString(cursor.getColumnIndex("icon"))));				
					cursor.moveToNext();
					i++;				
				}			
				item_layout2.invalidate();		
			}		
			item_layout.invalidate();
			// Loads the sites for the first category once the tiles exist.
			new AsyncCategorySites().execute();
		}
		
	}
	
	private class AsyncCategorySites extends AsyncTask<String, Void, JSONArray> {	
		@Override
		protected JSONArray doInBackground(String... params) {
			JSONArray jArray = null;			
			try {
				// Any exception turns into a null result, which shows the empty-text view.
				jArray = getWebsites();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jArray;
		}
		
		@Override
		protected void onPostExecute(JSONArray result) {		
			progressBar1.setVisibility(View.GONE);
			if(result != null) {
				// The adapter is given sites_array, which is the same array returned as the
				// result.
				setListAdapter(new GiftCardsJSONAdapter(GiftCards.this, sites_array));
				((BaseAdapter) getListAdapter()).notifyDataSetChanged();
			} else {
				emptytxt.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		protected void onPreExecute() {
			// Runs before every fetch, including category switches: the progress view is shown and
			// any earlier empty message is hidden.
			progressBar1.setVisibility(View.VISIBLE);
			emptytxt.setVisibility(View.GONE);
			super.onPreExecute();
		}				
	}
	
	private JSONArray getWebsites() throws Exception {
		String url;
		// The endpoint depends on type. cat_id is read when the background task runs, so it is the
		// most recently selected category.
		if(type.equalsIgnoreCase("gift")) {
			url = "http://www.app-host.example/shoppersapp/rpc/listgiftcards.php?category="+cat_id+"&device=android&ml=" + myPrefs.getString("default_language_code", "en");
		} else {
			url = "http://www.app-host.example/shoppersapp/rpc/liststorelocator.php?category="+cat_id+"&device=android&ml=" + myPrefs.getString("default_language_code", "en");
		}
        URL updateURL = new URL(url);
        URLConnection conn = updateURL.openConnection();
        InputStream is = conn.getInputStream();
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayBuffer baf = new ByteArrayBuffer(50);
        int current = 0;
        try {
                // Bytes are read one at a time until end of stream.
                while((current = bis.read()) != -1){
                        baf.append((byte)current);
                }
        } finally {
                bis.close();
        }
        String html = new String(baf.toByteArray());
        // The response must be a top-level JSON array, which is parsed directly without any
        // wrapping.
        sites_array = new JSONArray(html);
        return sites_array;
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent(GiftCards.this, Webview.class);
		if(type.equalsIgnoreCase("gift")) {
			try {				
				String url, title, reward_code, s_site;
				// The mobile gift-card URL is used when it is non-empty. Every extra is put only
				// after all reads succeed, so a missing key skips all of them, but Webview is
				// still started.
				if(sites_array.getJSONObject(position).getString("gift_card_url_mobile") != null && !sites_array.getJSONObject(position).getString("gift_card_url_mobile").equalsIgnoreCase("")) {
					url = sites_array.getJSONObject(position).getString("gift_card_url_mobile");
				} else {
					url = sites_array.getJSONObject(position).getString("gift_card_url");
				}
				title = sites_array.getJSONObject(position).getString("title");				
				reward_code = sites_array.getJSONObject(position).getString("reward_code");
				s_site = sites_array.getJSONObject(position).getString("s_site");
				intent.putExtra("url", url);
				intent.putExtra("title", title);				
				intent.putExtra("reward_code", reward_code);
				intent.putExtra("s_site", s_site);
			} catch(JSONException e) {}
		} else {
			try {
				String url, title, reward_code, s_site;
				if(sites_array.getJSONObject(position).getString("store_locator_url_mobile") != null && !sites_array.getJSONObject(position).getString("store_locator_url_mobile").equalsIgnoreCase("")) {
					url = sites_array.getJSONObject(position).getString("store_locator_url_mobile");
				} else {
					url = sites_array.getJSONObject(position).getString("store_locator_url");
				}
				title = sites_array.getJSONObject(position).getString("title");								
				reward_code = sites_array.getJSONObject(position).getString("reward_code");
				s_site = sites_array.getJSONObject(position).getString("s_site");
				intent.putExtra("url", url);
				// The title passed here is the fixed store-locator string, not the site's title.
				intent.putExtra("title", getString(R.string.store_locator));				
				intent.putExtra("reward_code", reward_code);
				intent.putExtra("s_site", s_site);
			} catch(JSONException er) {}
		}
		startActivity(intent);
	}		
	
	/**
	 * The keys are icon names as stored in the category rows; each has a selected and an
	 * unselected drawable.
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
		icons_unsel.put("shop_electronics", R.drawable.electronics_unselected);
		icons_unsel.put("shop_home", R.drawable.home_unselected);
		icons_unsel.put("shop_health", R.drawable.health_unselected);
		icons_unsel.put("shop_office", R.drawable.office_unselected);
		icons_unsel.put("shop_shoes", R.drawable.shoes_unselected);
		icons_unsel.put("shop_sports", R.drawable.sports_unselected);
		icons_unsel.put("shop_toys", R.drawable.toy_unselected);		
	}
	
	@Override
    protected void onDestroy() {
      // Stops the tracking that activityStart began in onCreate.
      EasyTracker.getInstance(this).activityStop(this);
      super.onDestroy();
    }
		
}
