/*
 * Shows a list of hotels for the current city, fetched from a hotel server and grouped under
 * category sub headers, with a tap-to-call button on each row that has a phone number. onCreate
 * shows a cancelable progress dialog and starts AsyncLoadPlacesFeed, which fetches nearby lodging
 * names from the Google Places search service. When it finishes, it starts AsyncLoadJSonFeed, so
 * the two requests always run one after the other. That task fetches the hotel array, records in
 * the static s_typepos where each category group starts, pairs hotels with Places names, and
 * installs an IconicAdapter. IconicAdapter reads s_typepos to decide which rows show a header, so
 * getlocalres must have run before rows are drawn.
 */
package com.zenrevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrevio.utils.Utils;
import com.garvero.airport.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelLocalList extends ListActivity {
	
	/**
	 * Hotel array from the most recent successful getlocalres call; onPostExecute walks it when
	 * matching against Places names.
	 */
	private JSONArray localresarray; 
	private HotelLocalList resobj;
	private ViewHolder holder=null;
	private JSONArray results ;
	public static ProgressDialog progressDialog;
	/**
	 * Parallel lists: entry k of maplist is a hotel index and entry k of placesmaplist is the
	 * index of the Places name it matched.
	 */
	private ArrayList<Integer> maplist;
	private ArrayList<Integer> placesmaplist;
	private ArrayList<String> placeresarray;
	private TabviewApplication application;
	private Double latitude;
	private Double longitude;
	/**
	 * Search radius sent to the Places query, in meters.
	 */
	private int radius;
	private RelativeLayout empty;
	private TextView emptytext,res_title;
	private Button back;
	private String placetype;
	private String cityid;
	private String subheadertext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restaurent_list);
		res_title=(TextView)findViewById(R.id.res_title);
		res_title.setText("Hotels");
		back=(Button)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
			finish();
			}});
		application = (TabviewApplication)getApplication();
		radius=5000;
		resobj=this;
		// Any parse failure is swallowed, leaving latitude or longitude null when the Places URL
		// is built.
		try {
			latitude = Double.parseDouble(application.getLatitude());
			longitude = Double.parseDouble(application.getLongitude());
		}
		catch (Exception e) {
			
		}
		// Places type filter sent with the nearby search.
		placetype="lodging";
		cityid=application.getLocalcityid();
		empty = (RelativeLayout)findViewById(R.id.empty);
		emptytext =(TextView)findViewById(R.id.emptytext);		
		// Cancelable, so it may already be gone when the second task finishes; that is why
		// onPostExecute checks isShowing before dismissing.
		progressDialog = ProgressDialog.show(this,getString(R.string.loading), getString(R.string.app_name) + " " + getString(R.string.app_version), true, true);
		new AsyncLoadPlacesFeed().execute();
	}
	/**
	 * True when there is an active network that is connected or still connecting; used only to
	 * choose the message for an empty result.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
    /**
     * Downloads the hotel list for city c and, as a side effect, rebuilds the static s_typepos
     * used by IconicAdapter.getView. It throws on network or JSON failure, and in that case
     * s_typepos is not rebuilt.
     */
    private static JSONArray getlocalres(String c,String[] hoteltypearr) throws Exception {
        // Whitespace in the city id is turned into %20, so "12 a" becomes "12%20a".
        String urlstring = ("http://www.hotelfinder.example/rpc/gethotels.php?cityid="
                + c +"&device=android")
                .replaceAll("\\s", "%20");
        URL updateURL = new URL(urlstring);
        URLConnection con = updateURL.openConnection();
        InputStream js = con.getInputStream();
        BufferedInputStream bis = new BufferedInputStream(js);
        // 100 is only the starting capacity; the buffer grows as the body is read one byte at a
        // time.
        ByteArrayBuffer baf = new ByteArrayBuffer(100);
        int current = 0;
        try {
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }
        } finally {
            bis.close();
        }

        // Decoded with the platform default charset.
        String html = new String(baf.toByteArray());
        // The body is wrapped as {"scriptobj":{"scriptitem": body}}, so parsing only succeeds when
        // the body is a JSON array; a body of [] gives an empty array and no headers.
        String jstring = "{ \"scriptobj\": {\"scriptitem\":";
        jstring = jstring + html;
        jstring = jstring + "}}";
       
        JSONObject json;
        json = new JSONObject(jstring);
        JSONArray menuitemArray = json.getJSONObject("scriptobj").getJSONArray(
                "scriptitem");
        // Positions where a new hotel category starts get a sub header
        s_typepos=new ArrayList<Integer>();
        // Position 0 always starts a group when the list is not empty.
        if (menuitemArray.length() > 0)
            s_typepos.add(0);
        // A position starts a group when its category label differs from the previous entry's. For
        // example, categories 1,1,2,3 give positions 0, 2 and 3.
        for (int i = 1; i < menuitemArray.length(); i++) {
            if (categoryLabel(hoteltypearr, menuitemArray.getJSONObject(i).getInt("s_category")) != categoryLabel(hoteltypearr, menuitemArray.getJSONObject(i-1).getInt("s_category"))) {
                s_typepos.add(i);
            }
        }
        return menuitemArray;
    }
    /**
     * Maps an s_category value to its label: 0 all, 1 economy, 2 mid, 3 upper. Negative or
     * too-large values give null instead of throwing.
     */
    private static String categoryLabel(String[] hoteltypearr, int category) {
        if (category < 0 || category >= hoteltypearr.length) {
            return null;
        }
        return hoteltypearr[category];
    }
	/**
	 * Queries Places around the stored coordinates and returns the result names in order. It also
	 * keeps the raw results array in the results field.
	 */
	public ArrayList<String> getplacesres() throws Exception {
		  String urlstr = ("https://maps.googleapis.com/maps/api/place/search/json?location="+latitude+","+longitude+"&radius="+radius+"&types="+placetype+"&sensor=false&key=YOUR_API_KEY");
	        URL updateURL = new URL(urlstr);
	        URLConnection conn = updateURL.openConnection();
	        InputStream is = conn.getInputStream();
	        BufferedInputStream bis = new BufferedInputStream(is);
	        ByteArrayBuffer baf = new ByteArrayBuffer(50);
        int current = 0;
	        try {
	            while ((current = bis.read()) != -1) {
	                baf.append((byte) current);
	            }
	        } finally {
	            bis.close();
	        }
	        String html = new String(baf.toByteArray());
            // The body is wrapped as {"menuitem": body}, so the service's top-level "results"
            // array is read from menuitem.
            String jString = " {\"menuitem\":";
            jString = jString + html;
            jString = jString + "}";
    		JSONObject json = new JSONObject(jString);
    		 results = json.getJSONObject("menuitem").getJSONArray("results");
    		 ArrayList<String> temp = new ArrayList<String>();
    	        for (int i = 0; i < results.length(); i++) {
    	            temp.add(results.getJSONObject(i).getString("name"));    	           
    	        }
    	        return temp;
	}
	/**
	 * First stage: loads Places names off the UI thread, then hands over to the hotel stage. A
	 * failure leaves placeresarray null, and the hotel stage then runs without matches.
	 */
	private class AsyncLoadPlacesFeed extends AsyncTask<String, Void, Void> {
		@Override
		protected Void doInBackground(String... params) {

			try {
				placeresarray = getplacesres();
			} catch (Exception e) {

				e.printStackTrace();
			}

			return null;
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Starting the hotel task here keeps the Places names ready before matching.
			new AsyncLoadJSonFeed().execute();

		}
	}
	private class AsyncLoadJSonFeed extends
			AsyncTask<String, Void, JSONArray> {
		 /**
		  * Built when the task object is created on the UI thread. Index order must follow
		  * s_category values, because categoryLabel indexes into it directly.
		  */
		 String[] hoteltypearr=new String[]{getString(R.string.all), getString(R.string.economy),getString(R.string.mid),getString(R.string.upper)};
			@Override
			protected JSONArray doInBackground(String... params) {

				try {
					// On failure localresarray keeps its old value (null on the first load), and
					// that value is still returned.
					localresarray = getlocalres(cityid,hoteltypearr);

				} catch (Exception e) {

					e.printStackTrace();
				}

				return localresarray;
			}

			protected void onPostExecute(JSONArray result) {
				String[] reviews_arr = {};
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// An empty ArrayAdapter clears any earlier rows, and the message tells apart no
				// network from no matches.
				if (result == null || result.length() == 0) {
					if (!isOnline()) {
						emptytext.setText(getString(R.string.no_network));
					} else {
						emptytext.setText(getString(R.string.no_results_found));
					}
					empty.setVisibility(View.VISIBLE);
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
							R.layout.review_list, reviews_arr);
					setListAdapter(adapter);
					adapter.notifyDataSetChanged();
				}

				else {
					empty.setVisibility(View.GONE);
					// Fresh lists on each load, so pairs from an earlier load do not carry over.
					maplist=new ArrayList<Integer>();
					placesmaplist=new ArrayList<Integer>();
				 for(int i=0;i<localresarray.length();i++) {
		                try {
		                    // The null check covers a failed Places fetch. A pair is added when
		                    // the lowercased Places name contains the lowercased hotel title, e.g.
		                    // title "Grand Inn" matches "The Grand Inn Downtown". One hotel can
		                    // pair with several names.
		                    for (int j = 0; placeresarray != null && j < placeresarray.size(); j++) {
		                        if (placeresarray
		                                .get(j)
		                                .toLowerCase()
		                                .contains(
		                                        result.getJSONObject(i)
		                                                .getString("s_title")
		                                                .toLowerCase())) {
		                            maplist.add(i);
		                            	placesmaplist.add(j);
		                        }
		                    }
		                } catch (JSONException e) {
		                    e.printStackTrace();
		                }

		            } 
				
				   setListAdapter(new IconicAdapter(HotelLocalList.this,result));
		        }
			
			}
		}
	public class ViewHolder {
		public TextView textTitle;
		public ImageView phone;
		public TextView sub_header;
	}
	/**
	 * Header start positions written by getlocalres and read by getView; being static, it is
	 * shared by every instance of this activity.
	 */
	private static ArrayList<Integer> s_typepos;
	/**
	 * Row adapter over the hotel JSON array. Row id is the position, and getItem gives the
	 * s_title, or null if it is missing.
	 */
	public class IconicAdapter extends BaseAdapter implements ListAdapter {
		private final JSONArray jsonArray;
		private final Activity activity;

		private IconicAdapter(Activity activity, JSONArray jsonArray) {
			assert activity != null;
			assert jsonArray != null;
			this.jsonArray = jsonArray;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		/**
		 * Gets the title of the hotel at position.
		 */
		@Override
		public Object getItem(int position) {
			{
				String s = null;
				try {
					s = jsonArray.getJSONObject(position).getString("s_title");
				} catch (JSONException e) {
				}
				return s;
				}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			boolean issubheader = false;
			// Rows are recycled: the holder's views are looked up once per inflated row and stored
			// as its tag. Every branch below resets visibility so a reused row does not keep an
			// old header or phone state.
			if (view == null) {
				view = activity.getLayoutInflater().inflate(R.layout.res_row,
						parent, false);

				holder = new ViewHolder();

				holder.textTitle = (TextView) view.findViewById(R.id.label);
				holder.phone = (ImageView) view.findViewById(R.id.phone);
				holder.sub_header = (TextView) view.findViewById(R.id.list_subheader);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			try {
				holder.textTitle.setText(jsonArray.getJSONObject(position).getString("s_title"));

			} catch (JSONException e) {
				e.printStackTrace();
			}


			try {
				if (Utils.isBlank(jsonArray.getJSONObject(position).getString(
						"s_phone"))) {
					// INVISIBLE rather than GONE keeps the row layout the same whether or not a
					// number exists.
					holder.phone.setVisibility(View.INVISIBLE);
				} else {
					holder.phone.setVisibility(View.VISIBLE);
					holder.phone.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								// The number is read again from the array inside the click, so the
								// dialog always uses the current position's phone.
								new AlertDialog.Builder(resobj)
										.setIcon(R.drawable.alert_dialog_icon)
									
										
										.setTitle(
												getString(R.string.call)
														+ PhoneNumberUtils
																.formatNumber(""
																		+ jsonArray
																				.getJSONObject(
																						position)
																				.getString(
																						"s_phone")))
										
										
										
										.setPositiveButton(
												R.string.alert_dialog_ok,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														try {
															// The number is stripped of separators, formatted,
															// and has dashes removed by Utils.removedash before
															// call() strips separators again for the tel: URI.
															call(Utils
																	.removedash(PhoneNumberUtils
																			.formatNumber(PhoneNumberUtils
																					.stripSeparators(jsonArray
																							.getJSONObject(
																									position)
																							.getString(
																									"s_phone")))));
														} catch (JSONException e) {
															e.printStackTrace();
														}

													}
												})
										.setNegativeButton(
												R.string.alert_dialog_cancel,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														removeDialog(1);
													}
												})
										.setOnCancelListener(
												new DialogInterface.OnCancelListener() {

													@Override
													public void onCancel(
															DialogInterface dialog) {
														removeDialog(1);

													}
												}).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			String[] hoteltypearr = new String[] {
					getString(R.string.all),
					getString(R.string.economy),
					getString(R.string.mid),
					getString(R.string.upper) };
            // Header text is the category label of the first row in each group, e.g. position 2 in
            // the example above shows the mid label.
            if (s_typepos.contains(position)) {
                issubheader = true;
                try {
                    subheadertext=categoryLabel(hoteltypearr, jsonArray.getJSONObject(position).getInt("s_category"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }         
                if (issubheader) {
                    holder.sub_header.setVisibility(View.VISIBLE);
                    holder.sub_header.setText(subheadertext);

                } else {
                    holder.sub_header.setVisibility(View.GONE);
                }
			return view;
		}
	}

	/******
	 * 
	 * Places a phone call to the given number
	 */

	private void call(String number) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// ACTION_CALL dials directly without a confirm screen; a missing dialer activity is
			// silently ignored below.
			callIntent.setData(Uri.parse("tel:" + PhoneNumberUtils.stripSeparators(number)));
			startActivity(callIntent);
		} catch (ActivityNotFoundException activityException) {
		}
	}

	

}
