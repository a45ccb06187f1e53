/*
 * Lets the user pick a store. On creation it fetches a JSON array of sites in the background,
 * filtered by the country and language saved in preferences, and lists them. getWebsites fills
 * five parallel lists (name, desktop URL, mobile URL, phone, reward code) in array order, so index
 * i in each list belongs to row i. Clicking a row returns that row's fields with RESULT_OK and
 * closes the activity. If the fetch or parse fails, the progress view is hidden and the empty
 * message is shown.
 */
package com.zenrevio.shopping;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garvero.airport.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;

public class SelectStore extends ListActivity{
	private SharedPreferences myPrefs;
	private RelativeLayout progressBar1,emptytxt;
	/**
	 * These lists are filled only by getWebsites, on the background thread, before onPostExecute
	 * installs the adapter.
	 */
	private ArrayList<String> site_list = new ArrayList<String>();
	private ArrayList<String> dtop_url_list = new ArrayList<String>();
	private ArrayList<String> mob_url_list = new ArrayList<String>();
	private ArrayList<String> phone_list = new ArrayList<String>();
	private ArrayList<String> reward_list = new ArrayList<String>();
	private JSONArray sites_array;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Supplies the country and language used in the request URL.
		myPrefs = getSharedPreferences("preference",MODE_PRIVATE);
		setContentView(R.layout.select_store);
		progressBar1 = (RelativeLayout) findViewById(R.id.progressBar1);
		emptytxt = (RelativeLayout) findViewById(R.id.emptytxt);
	    new AsyncLoadData().execute();
	}

    private class AsyncLoadData extends AsyncTask<String, Void, JSONArray> {
        @Override
        protected JSONArray doInBackground(String... params) {
        	// Any exception is printed and swallowed, and the null result tells onPostExecute to
        	// show the empty message.
        	JSONArray array = null;
        	try {
				array = getWebsites();
			} catch (Exception e) {
				e.printStackTrace();
			}
        	return array;
        }

        @Override
        protected void onPostExecute(JSONArray result) {
        	progressBar1.setVisibility(RelativeLayout.GONE);
        	if(result != null){
    	 		// sites_array is the same array getWebsites returned as result, set on the
    	 		// background thread.
    	 		setListAdapter(new SelectStoreJSONAdapter(SelectStore.this,sites_array));
    	 		((BaseAdapter)getListAdapter()).notifyDataSetChanged();
        	}else{
        		emptytxt.setVisibility(RelativeLayout.VISIBLE);
        	}
        }
        
        @Override
        protected void onPreExecute(){
        	// Resets both views before the load, so a previous empty message is hidden while
        	// loading.
        	progressBar1.setVisibility(RelativeLayout.VISIBLE);
        	emptytxt.setVisibility(RelativeLayout.GONE);
        	super.onPreExecute();
        }
    }

	private JSONArray getWebsites() throws Exception { 
			// Falls back to "wo" and "en" when the preferences lack a country or language.
			String url = "http://www.shopdirectory.example/shoppersapp/rpc/shop_directory.php?countrycode="+myPrefs.getString("country_of_res","wo")+"&device=android&ml="+myPrefs.getString("default_language_code","en");
			
			URL updateURL = new URL(url);
			URLConnection conn = updateURL.openConnection(); 
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			// 50 is only the initial capacity; the buffer grows as bytes are appended.
			ByteArrayBuffer baf = new ByteArrayBuffer(50);

			int current = 0;
			try {
				// Reads one byte at a time until end of stream; the buffered stream keeps each
				// read cheap.
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} finally {
				bis.close();
			}

			// The bytes are decoded with the platform default charset before JSON parsing.
			String html = new String(baf.toByteArray());
			sites_array = new JSONArray(html);
			
			// A missing key in any object throws, so doInBackground returns null and the empty
			// message shows, even though earlier rows were already added to the lists.
			for(int i = 0;i < sites_array.length();i++){
				site_list.add(sites_array.getJSONObject(i).getString("s_site"));
				dtop_url_list.add(sites_array.getJSONObject(i).getString("s_url"));
				mob_url_list.add(sites_array.getJSONObject(i).getString("s_mobile_url"));
				phone_list.add(sites_array.getJSONObject(i).getString("s_phone"));
				reward_list.add(sites_array.getJSONObject(i).getString("reward_code"));
			}
			
			return sites_array;
	}

	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent returnIntent = new Intent();
		// position indexes the parallel lists, which follow the same order as the adapter's rows.
		returnIntent.putExtra("site", site_list.get(position));
		returnIntent.putExtra("dtop_url", dtop_url_list.get(position));
		returnIntent.putExtra("mob_url", mob_url_list.get(position));
		returnIntent.putExtra("phone_no", phone_list.get(position));
		returnIntent.putExtra("reward_code", reward_list.get(position));
		// The title is whatever the adapter returns for this row, converted with toString.
		returnIntent.putExtra("title", l.getItemAtPosition(position).toString());
		setResult(RESULT_OK,returnIntent);
		finish();
	}
}
