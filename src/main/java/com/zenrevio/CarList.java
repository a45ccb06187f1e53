/*
 * Lists the car rental companies of the pickup city chosen in CarsActivity, read from that
 * activity's statics. LoadCarsTask fetches the pickup city's companies, and the drop-off city's
 * too when the drop-off city differs, and fills the static lists with one entry per pickup
 * company, in the order of the pickup answer. Each row shows the selected pickup and drop-off
 * location; tapping either one opens SelectSublocation in a Dialog hosted by TravelGroup, which
 * writes the pick back through these statics. Tapping the row passes the company and the chosen
 * location codes to CarsActivity.searchintent().
 */
package com.zenrevio;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenrevio.utils.Utils;
import com.garvero.airport.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The car search's result list, pushed on TravelGroup's flipper by CarsActivity: the rental
 * companies of the pickup city, each with its pickup and drop-off locations (sublocations), chosen
 * in SelectSublocation shown in a Dialog. A tap on a company hands the search to web.
 */
public class CarList extends ListActivity {
	// SelectSublocation lists items and writes its pick into these, at the row arraypos
	public static String[] items;
	/**
	 * The dialog and TextView of the pick in progress; each new pick replaces them.
	 */
	public static Dialog selectDialog;
	public static TextView temptextview;
	/**
	 * Indexed by company position; each inner list holds that company's location codes or names,
	 * and may be empty.
	 */
	public static List<List<String>> sublocation, sublocationname, dropoff_sublocation, dropoff_sublocationname;
	/**
	 * The current pick per company: a code or name, or "" when the company has no locations.
	 */
	public static List<String> sublocationselected, sublocationnameselected, dropoff_sublocationselected, dropoff_sublocationnameselected;
	private ArrayList<String> companies, companyurls;
	private ProgressBar progress;
	private TextView emptytext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.carlist);
		TextView title = (TextView) findViewById(R.id.carlist_title);
		title.setText(CarsActivity.cars_city.getText() + "\n" + CarsActivity.cars_pickupdate.getText() + " - "
				+ CarsActivity.cars_dropoffdate.getText());
		findViewById(R.id.carlist_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TravelGroup.group.onBackPressed();
			}
		});
		progress = (ProgressBar) findViewById(R.id.carlist_progress);
		emptytext = (TextView) findViewById(R.id.carlist_empty);
		// The second argument is null when the drop-off is in the pickup city, so the pickup
		// answer is reused instead of fetched again.
		new LoadCarsTask().execute(CarsActivity.carcitycode,
				CarsActivity.differentdropoff_toggle.isChecked() ? CarsActivity.cardropoffcode : null);
	}

	/*Back pops this screen off the group's flipper; finishing a child would finish the group*/
	@Override
	public void onBackPressed() {
		TravelGroup.group.onBackPressed();
	}

	private class LoadCarsTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Every list is recreated on each load, so the statics never mix companies from an earlier
		 * search.
		 */
		protected Boolean doInBackground(String... cityids) {
			companies = new ArrayList<String>();
			companyurls = new ArrayList<String>();
			sublocation = new ArrayList<List<String>>();
			sublocationname = new ArrayList<List<String>>();
			dropoff_sublocation = new ArrayList<List<String>>();
			dropoff_sublocationname = new ArrayList<List<String>>();
			sublocationselected = new ArrayList<String>();
			sublocationnameselected = new ArrayList<String>();
			dropoff_sublocationselected = new ArrayList<String>();
			dropoff_sublocationnameselected = new ArrayList<String>();
			try {
				JSONArray pickup = getcars(cityids[0]);
				// With a separate drop-off city, two requests are made; otherwise pickup and
				// drop-off read the same array.
				JSONArray dropoff = (cityids[1] == null) ? pickup : getcars(cityids[1]);
				for (int i = 0; i < pickup.length(); i++) {
					JSONObject company = pickup.getJSONObject(i);
					companies.add(company.getString("s_title"));
					companyurls.add(company.optString("s_url"));
					addlocations(company, sublocation, sublocationname, sublocationselected, sublocationnameselected);
					// the same company's locations in the drop-off city, none when it has no office there
					JSONObject dropoffcompany = new JSONObject();
					for (int j = 0; j < dropoff.length(); j++) {
						if (dropoff.getJSONObject(j).getString("s_title").equals(company.getString("s_title")))
							dropoffcompany = dropoff.getJSONObject(j);
					}
					addlocations(dropoffcompany, dropoff_sublocation, dropoff_sublocationname, dropoff_sublocationselected,
							dropoff_sublocationnameselected);
				}
				// Any exception returns false, possibly with the lists only partly filled;
				// onPostExecute then shows the failure text.
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		protected void onPostExecute(Boolean loaded) {
			progress.setVisibility(View.GONE);
			// A failed load and an empty answer show different messages; the list adapter is set
			// only when companies exist.
			if (!loaded || companies.isEmpty()) {
				emptytext.setText(loaded ? R.string.travel_no_companies : R.string.travel_load_failed);
				emptytext.setVisibility(View.VISIBLE);
				return;
			}
			setListAdapter(new CarListAdapter());
		}
	}

	/*The rental companies of a city, as the app's getcars.php answers for Airlines*/
	private JSONArray getcars(String cityid) throws Exception {
		// Reads the whole answer into a buffer and parses it as a JSON array; network or parse
		// errors are thrown to the task.
		URL updateURL = new URL("http://www.flyinfo.example/rpc/getcars.php?cityid=" + cityid + "&device=android");
		URLConnection conn = updateURL.openConnection();
		InputStream is = conn.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayBuffer baf = new ByteArrayBuffer(100);
		int current = 0;
		while ((current = bis.read()) != -1) {
			baf.append((byte) current);
		}
		return new JSONArray(new String(baf.toByteArray()));
	}

	/*A company's "sublocations" ({code, name}) as one row of the lists; the first is selected*/
	private static void addlocations(JSONObject company, List<List<String>> codes, List<List<String>> names,
			List<String> selected, List<String> nameselected) throws Exception {
		// For example, sublocations [{A,Airport},{D,Downtown}] add rows [A,D] and
		// [Airport,Downtown] and select A/Airport; no sublocations add empty rows and "".
		List<String> rowcodes = new ArrayList<String>();
		List<String> rownames = new ArrayList<String>();
		JSONArray locations = company.optJSONArray("sublocations");
		for (int i = 0; locations != null && i < locations.length(); i++) {
			rowcodes.add(locations.getJSONObject(i).getString("code"));
			rownames.add(locations.getJSONObject(i).getString("name"));
		}
		codes.add(rowcodes);
		names.add(rownames);
		selected.add(rowcodes.isEmpty() ? "" : rowcodes.get(0));
		nameselected.add(rownames.isEmpty() ? "" : rownames.get(0));
	}

	/*Shows SelectSublocation for row arraypos in selectDialog; its pick goes into view*/
	private void selectsublocation(TextView view, int arraypos, String type) {
		// Any type other than "sublocation" reads the drop-off names; a company without locations
		// opens no picker.
		List<String> names = type.equals("sublocation") ? sublocationname.get(arraypos) : dropoff_sublocationname.get(arraypos);
		if (names.isEmpty())
			return;
		items = names.toArray(new String[names.size()]);
		temptextview = view;
		// SelectSublocation is started inside TravelGroup's LocalActivityManager under one id with
		// CLEAR_TOP, and its window's view becomes the dialog's content.
		Intent i = new Intent(TravelGroup.group, SelectSublocation.class);
		i.putExtra("arraypos", arraypos);
		i.putExtra("type", type);
		View selectview = TravelGroup.group.getLocalActivityManager().startActivity("SelectSublocation",
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		selectDialog = new Dialog(TravelGroup.group);
		selectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		selectDialog.setContentView(selectview);
		selectDialog.show();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A blank pickup code falls back to the pickup city's code. A blank drop-off code falls
		// back to the drop-off city when the toggle is on, and to the pickup city otherwise.
		Intent i = CarsActivity.searchintent();
		i.putExtra("sitename", companies.get(position));
		i.putExtra("url", companyurls.get(position));
		String pickupcode = sublocationselected.get(position);
		String dropoffcode = dropoff_sublocationselected.get(position);
		i.putExtra("location", Utils.isBlank(pickupcode) ? CarsActivity.carcitycode : pickupcode);
		if (Utils.isBlank(dropoffcode))
			dropoffcode = CarsActivity.differentdropoff_toggle.isChecked() ? CarsActivity.cardropoffcode : CarsActivity.carcitycode;
		i.putExtra("dropofflocation", dropoffcode);
		TravelGroup.group.startActivity(i);
	}

	private class CarListAdapter extends BaseAdapter {
		public int getCount() {
			return companies.size();
		}

		public Object getItem(int position) {
			return companies.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and position is captured so each row's pickers
			// edit only that company's entries.
			View row = LayoutInflater.from(CarList.this).inflate(R.layout.carlist_row, parent, false);
			((TextView) row.findViewById(R.id.carlist_company)).setText(companies.get(position));
			final TextView pickup = (TextView) row.findViewById(R.id.carlist_pickup);
			pickup.setText(sublocationnameselected.get(position));
			pickup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectsublocation(pickup, position, "sublocation");
				}
			});
			final TextView dropoff = (TextView) row.findViewById(R.id.carlist_dropoff);
			dropoff.setText(dropoff_sublocationnameselected.get(position));
			dropoff.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					selectsublocation(dropoff, position, "dropoff_sublocation");
				}
			});
			return row;
		}
	}
}
