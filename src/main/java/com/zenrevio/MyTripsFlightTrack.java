/*
 * Shows one trip's flight on a satellite map, with pins for both airports, a great-circle path,
 * and an aircraft icon placed by how much of the flight has elapsed. onCreate reads airport
 * coordinates, GMT offsets and scheduled times from the launching intent. It then computes the
 * elapsed percentage into the static flPos and builds 100 path points. A static LinesOverlay reads
 * flPos, mv and the origin coordinates each time it draws. When online and the arrival date is
 * near today, an AsyncTask fetches live status JSON, fills the estimated-time fields, updates the
 * labels and recomputes flPos from the estimates.
 */
package com.zenrevio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrevio.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.garvero.airport.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyTripsFlightTrack extends MapActivity {

	/**
	 * Static so the static LinesOverlay can project points without holding a reference to the
	 * activity.
	 */
	private static MapView mv;

	/**
	 * Holds the 100 great-circle points from computeFlightPath: one step past the origin up to the
	 * destination itself.
	 */
	private List<GeoPoint> gpArray;

	// overlays shown on the map
	private List<Overlay> mapOverlays;

	private TextView titletext;
	private Button back;
	private ImageView backi;

	private TextView airline, date, dep_time_tv, arr_time_tv, status_tv,
			from_to, arrives, term, gate;

	private Drawable drawable;
	private CustomOverlays itemizedoverlay;
	private OverlayItem overlayitem;

	/**
	 * Static for the same reason as mv: LinesOverlay draws its first segment and the pre-departure
	 * icon from these coordinates.
	 */
	private static Double org_lat, org_long;

	private Double dest_lat, dest_long;

	/**
	 * Percentage of the flight elapsed, truncated to int: negative before departure, 1 to 99 in
	 * the air, above 100 after arrival. Only these three ranges draw the aircraft icon.
	 */
	private static int flPos;

	/**
	 * dep_date and arr_date come from the intent as MM/dd/yyyy, and the times as hh:mm with an
	 * AM/PM marker.
	 */
	private String dep_date, arr_date, dep_ftime, arr_ftime, status, estArrtime;
	/**
	 * The _api fields are written by getFlightDetails on the background thread and read in
	 * onPostExecute. They use yyyy-MM-dd and HH:mm:ss.
	 */
	private String dep_date_api, arr_date_api, dep_ftime_api, arr_ftime_api,
			arrTerminal, arrGate;

	/**
	 * Hours each airport's local time is ahead of GMT, used to bring both local timestamps onto a
	 * common clock.
	 */
	private double destGmtDif, orgGmtDif;

	private Calendar c;

	private String urlstr;

	private String jString = "";

	// to check flight status
	private class AsyncLoadFlightDetails extends
			AsyncTask<String, Void, JSONArray> {

		private Date depDate;

		@Override
		protected void onPreExecute() {
			// getting the current/selected date
			SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
			try {
				// A parse failure is swallowed here, leaving depDate at its previous value.
				depDate = df.parse(dep_date);
			} catch (Exception e) {
			}
			// create a calendar
			Calendar cal = GregorianCalendar.getInstance();
			// set flight date to calendar
			cal.setTime(depDate);

			int mon = cal.get(Calendar.MONTH);
			// Calendar.MONTH is zero-based, so March gives 2 and the query needs 3.
			mon = mon + 1;

			urlstr = "http://api.flightinfo.example/rpc/fa/fs.php?"
					+ "flight="
					+ getIntent().getStringExtra("s_code")
					+ "&" + "flightnumber="
					+ getIntent().getStringExtra("flno") + "&day="
					+ cal.get(Calendar.DAY_OF_MONTH) + "&month=" + (mon)
					+ "&airport=" + getIntent().getStringExtra("ap_code")
					+ "&year=" + cal.get(Calendar.YEAR) + "&device=android";
			super.onPreExecute();
		}

		@Override
		protected JSONArray doInBackground(String... params) {
			JSONArray array;
			// getFlightDetails is attempted at most twice; if both throw, null is returned and
			// onPostExecute falls back to the intent schedule.
			try {
				array = getFlightDetails();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					array = getFlightDetails();
				} catch (Exception f) {
					f.printStackTrace();
					array = null;
				}
			}
			return array;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			super.onPostExecute(result);
			// Arrives
			try {
				// Reads HH:mm from the estimated time, e.g. "14:35:00" splits to ["14","35","00"],
				// giving "14:35". Any failure, including a null estArrtime when the fetch failed,
				// leaves the label unchanged.
				String[] timesplit = estArrtime.trim().split("\\s*\\:\\s*", -1);
				String[] timesplitMnt = timesplit[1].trim().split(
						"\\s*\\:\\s*", -1);
				arrives.setText(getString(R.string.arrives) + timesplit[0]
						+ ":" + timesplitMnt[0]);
			} catch (Exception e) {

			}
			// status is set only when getFlightDetails got past its first key, so terminal and
			// gate are shown only with a live result.
			if (status != null) {
				status_tv.setText(getString(R.string.status) + status);
				term.setText(getString(R.string.terminal) + arrTerminal);
				gate.setText(getString(R.string.gate) + arrGate);
			}

			// if new arrival date not found then putting default one
			if (arr_date_api == null || arr_date_api.equalsIgnoreCase("")) {
				arr_date_api = arr_date;
			}
			// if new arrival time not found then putting default one
			if (arr_ftime_api == null || arr_ftime_api.equalsIgnoreCase("")) {
				arr_ftime_api = arr_ftime;
			}

			// if new departure date not found then putting default one
			if (dep_date_api == null || dep_date_api.equalsIgnoreCase("")) {
				dep_date_api = dep_date;
			}
			// if new departure time not found then putting default one
			if (dep_ftime_api == null || dep_ftime_api.equalsIgnoreCase("")) {
				dep_ftime_api = dep_ftime;
			}
			// plotting the aircraft moving towards destination
			AddApiFlightToPath();

		}
	}

	/**
	 * Draws the path as 100 white segments and the rotated aircraft icon. Nested and static, so it
	 * relies on the activity's static fields.
	 */
	private static class LinesOverlay extends Overlay {
		private Bitmap rotate_bm;
		private List<GeoPoint> gpList;
		private Bitmap fl_marker;

		// takes the points of the flight path and the aircraft marker bitmap
		public LinesOverlay(List<GeoPoint> gpArray, Bitmap bitmap) {
			this.gpList = gpArray;
			fl_marker = bitmap;
		}

		// draws the flight path and the aircraft at its current position
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
				long when) {
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(5);
			// here i convert to pixels from Gps location coordinates
			// this is the orginal location of the airport
			Point orgloc = new Point();
			mv.getProjection().toPixels(
					new GeoPoint((int) (org_lat * 1E6),
							(int) (org_long * 1E6)), orgloc);

			// end of airport location

			Point loc = new Point();
			// The loop draws segment i-1 before moving forward: the first pass draws origin to
			// point 0, and pass i then loads points i-1 and i. The line after the loop draws the
			// last segment, 98 to 99.
			mv.getProjection().toPixels(gpList.get(0), loc);
			for (int i = 1; i < 100; i++) {

				// drawing the path line
				canvas.drawLine(orgloc.x, orgloc.y, loc.x, loc.y, paint);
				orgloc = mv.getProjection().toPixels(gpList.get(i - 1), orgloc);
				loc = mv.getProjection().toPixels(gpList.get(i), loc);

			}
			canvas.drawLine(orgloc.x, orgloc.y, loc.x, loc.y, paint);
			// In flight, the icon sits at point flPos-1 and points toward point flPos. With flPos
			// 50 it is drawn at point 49, aimed at point 50.
			if ((flPos < 100) && (flPos > 0)) {
				Point tempOrg = new Point();
				Point tempDest = new Point();
				mv.getProjection().toPixels(gpList.get(flPos - 1), tempOrg);
				mv.getProjection().toPixels(gpList.get(flPos), tempDest);

				// calculating angle to rotate the aircraft at specific location

				Matrix matrix = new Matrix();
				// The angle comes from pixel coordinates, where y grows downward, so it matches
				// the on-screen direction of the segment.
				matrix.postRotate((float) Math.toDegrees(Math.atan2(
						tempDest.y - tempOrg.y, tempDest.x - tempOrg.x)));
				rotate_bm = Bitmap.createBitmap(fl_marker, 0, 0,
						fl_marker.getWidth(), fl_marker.getHeight(), matrix,
						true);

				canvas.drawBitmap(rotate_bm, tempOrg.x
						- (rotate_bm.getWidth() / 2), tempOrg.y
						- (rotate_bm.getHeight() / 2), null);
			}
			// plotting the aircraft at the destination when the flight has arrived
			if (flPos > 100) {

				Matrix matrix = new Matrix();
				matrix.postRotate((float) Math.toDegrees(Math.atan2(loc.y
						- orgloc.y, loc.x - orgloc.x)));
				rotate_bm = Bitmap.createBitmap(fl_marker, 0, 0,
						fl_marker.getWidth(), fl_marker.getHeight(), matrix,
						true);

				canvas.drawBitmap(rotate_bm, loc.x - (rotate_bm.getWidth() / 2),
						loc.y - (rotate_bm.getHeight() / 2), null);
			}

			// plotting the plane when flight is still to depart
			if (flPos < 0) {
				Point tempOrg = new Point();
				mv.getProjection().toPixels(
						new GeoPoint((int) (org_lat * 1E6),
								(int) (org_long * 1E6)), tempOrg);
				Point tempDest = new Point();
				mv.getProjection().toPixels(gpList.get(0), tempDest);

				Matrix matrix = new Matrix();
				matrix.postRotate((float) Math.toDegrees(Math.atan2(
						tempDest.y - tempOrg.y, tempDest.x - tempOrg.x)));
				rotate_bm = Bitmap.createBitmap(fl_marker, 0, 0,
						fl_marker.getWidth(), fl_marker.getHeight(), matrix,
						true);

				canvas.drawBitmap(rotate_bm, tempOrg.x
						- (rotate_bm.getWidth() / 2), tempOrg.y
						- (rotate_bm.getHeight() / 2), null);

			}

			return super.draw(canvas, mapView, shadow, when);
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		setContentView(R.layout.trips_flighttrack);

		back = (Button) findViewById(R.id.back);
		mv = (MapView) findViewById(R.id.mapview);

		titletext = (TextView) findViewById(R.id.titletext);
		from_to = (TextView) findViewById(R.id.from_to);
		airline = (TextView) findViewById(R.id.airline);
		date = (TextView) findViewById(R.id.clock);
		dep_time_tv = (TextView) findViewById(R.id.dep_time);
		arr_time_tv = (TextView) findViewById(R.id.arr_time);
		status_tv = (TextView) findViewById(R.id.status);
		arrives = (TextView) findViewById(R.id.arrives);
		term = (TextView) findViewById(R.id.term);
		gate = (TextView) findViewById(R.id.gate);
		backi = (ImageView) findViewById(R.id.backi);

		// Coordinates are decimal degrees; every GeoPoint below multiplies by 1E6 into integer
		// microdegrees.
		org_lat = getIntent().getExtras().getDouble("org_lat");
		org_long = getIntent().getExtras().getDouble("org_lon");

		dest_lat = getIntent().getExtras().getDouble("dest_lat");
		dest_long = getIntent().getExtras().getDouble("dest_lon");

		orgGmtDif = getIntent().getExtras().getDouble("org_gmt_diff");
		destGmtDif = getIntent().getExtras().getDouble("dest_gmt_diff");
		dep_date = getIntent().getStringExtra("dep_date");
		arr_date = getIntent().getStringExtra("arr_date");
		dep_ftime = getIntent().getStringExtra("dep_time");
		arr_ftime = getIntent().getStringExtra("arr_time");

		from_to.setText(getIntent().getStringExtra("from_to"));
		titletext.setText(getIntent().getStringExtra("airline"));
		airline.setText(getIntent().getStringExtra("airline"));
		date.setText(getIntent().getStringExtra("date"));
		dep_time_tv.setText(getIntent().getStringExtra("dep_time"));
		arr_time_tv.setText(getIntent().getStringExtra("arr_time"));
		// rec_no must be present, since length() is called on it; a value longer than one
		// character replaces the airline label.
		if (getIntent().getStringExtra("rec_no").length() > 1) {
			airline.setText(getIntent().getStringExtra("rec_no"));
		}

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		backi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mv.setBuiltInZoomControls(true);
		mv.displayZoomControls(true);
		mv.setSatellite(true);

		mapOverlays = mv.getOverlays();

		drawable = this.getResources().getDrawable(R.drawable.marker);
		// Holds the two airport pins; their snippet carries the airport name and GMT offset joined
		// by a comma.
		itemizedoverlay = new CustomOverlays(drawable, mv, "mytrips");

		overlayitem = new OverlayItem(new GeoPoint((int) (org_lat * 1E6),
				(int) (org_long * 1E6)),
				getIntent().getStringExtra("from_city") + " ("
						+ getIntent().getStringExtra("ap_code") + ")",
				getIntent().getStringExtra("org_ap_name") + ","
						+ this.orgGmtDif);
		itemizedoverlay.addOverlay(overlayitem);

		overlayitem = new OverlayItem(new GeoPoint((int) (dest_lat * 1E6),
				(int) (dest_long * 1E6)), getIntent()
				.getStringExtra("to_city")
				+ " ("
				+ getIntent().getStringExtra("to_ap_code") + ")", getIntent()
				.getStringExtra("dest_ap_name") + "," + this.destGmtDif);
		itemizedoverlay.addOverlay(overlayitem);

		mapOverlays.add(itemizedoverlay);
		itemizedoverlay.addAirportInfoOverlay();

		// Centers on the arithmetic midpoint of the two airports in microdegrees, then zooms to
		// fit the pins' span.
		mv.getController().animateTo(
				new GeoPoint((int) ((org_lat * 1E6 + dest_lat * 1E6) / 2),
						(int) ((org_long * 1E6 + dest_long * 1E6) / 2)));
		mv.getController().zoomToSpan(itemizedoverlay.getLatSpanE6(),
				itemizedoverlay.getLonSpanE6());

		// Must run before the overlay is added so flPos is set for the first draw;
		// computeFlightPath must fill gpArray before LinesOverlay takes it.
		AddFlightToPath();

		computeFlightPath();
		mv.getOverlays().add(
				new LinesOverlay(gpArray, BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_flight)));

		// Yesterday and tomorrow as MM/dd/yyyy; live status is requested only when
		// Utils.dateLessthan places arr_date between them.
		Date yDate = new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24);
		Date nDate = new Date(System.currentTimeMillis() + 1000 * 60 * 60 * 24);
		String ystrDay = new SimpleDateFormat("MM/dd/yyyy").format(yDate);
		String tmoro = new SimpleDateFormat("MM/dd/yyyy").format(nDate);
		try {
			if (isOnline() && Utils.dateLessthan(arr_date, tmoro)
					&& Utils.dateLessthan(ystrDay, arr_date)) {

				new AsyncLoadFlightDetails().execute();

			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Interpolates along the great circle. d is the haversine angular distance; each fraction f
	 * mixes the two endpoints' 3D unit vectors with weights sin((1-f)d)/sin(d) and sin(fd)/sin(d),
	 * then converts back to latitude and longitude.
	 */
	private void computeFlightPath() {
		// Points along the great circle between origin and destination

		double lat1 = org_lat * (Math.PI / 180);
		double lon1 = org_long * (Math.PI / 180);
		double lat2 = dest_lat * (Math.PI / 180);
		double lon2 = dest_long * (Math.PI / 180);

		gpArray = new ArrayList<GeoPoint>();

		// angular distance between origin and destination
		double d = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin((lat1 - lat2) / 2),
				2)
				+ Math.cos(lat1)
				* Math.cos(lat2)
				* Math.pow(Math.sin((lon1 - lon2) / 2), 2)));
		// numsegs should be the number of points on the curve,
		// minimum of 2 for source and dest
		int numsegs = 100;
		double f = 0;
		// f runs 0.01, 0.02, up to 1.00, so the origin itself is never added and the last point is
		// the destination.
		for (int i = 1; i <= numsegs; i++) {
			f += 1.0 / numsegs;
			double A = Math.sin((1 - f) * d) / Math.sin(d);
			double B = Math.sin(f * d) / Math.sin(d);
			double x = A * Math.cos(lat1) * Math.cos(lon1) + B
					* Math.cos(lat2) * Math.cos(lon2);
			double y = A * Math.cos(lat1) * Math.sin(lon1) + B
					* Math.cos(lat2) * Math.sin(lon2);
			double z = A * Math.sin(lat1) + B * Math.sin(lat2);
			double latr = Math.atan2(z, Math.sqrt(Math.pow(x, 2)
					+ Math.pow(y, 2)));
			double lonr = Math.atan2(y, x);
			double lat = latr * (180 / Math.PI);
			double lon = lonr * (180 / Math.PI);
			gpArray.add(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)));
		}
	}

	/**
	 * Required by MapActivity; false reports that no driving route is shown.
	 */
	protected boolean isRouteDisplayed() {

		return false;

	}

	/**
	 * Computes flPos from the intent schedule. Both local times are parsed in the device zone and
	 * each is shifted back by its airport's GMT offset. The current time is shifted by the
	 * device's own offset, so all three values share one reference. Example: leaving 10:00 AM at
	 * GMT+2 (08:00) and landing 2:00 PM at GMT+5 (09:00) gives a 60-minute flight. At 08:30 GMT,
	 * cur_pos is 30 minutes and flPos is 50.
	 */
	private void AddFlightToPath() {

		Time time = new Time();
		time.setToNow();

		c = Calendar.getInstance(new Locale("en", "US"));
		// time.gmtoff is the device zone's offset in seconds, subtracted so c reads the current
		// wall-clock time as GMT.
		c.add(Calendar.SECOND, -((int) time.gmtoff));
		SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm aaa");

		try {
			Date arrDate = df.parse(arr_date + " " + arr_ftime);
			Date depDate = df.parse(dep_date + " " + dep_ftime);

			long flight_dur = (arrDate.getTime() - ((long) (this.destGmtDif * 3600 * 1000)))
					- (depDate.getTime() - ((long) (this.orgGmtDif * 3600 * 1000)));

			Date curDate = c.getTime();
			long cur_pos = curDate.getTime()
					- (depDate.getTime() - ((long) (this.orgGmtDif * 3600 * 1000)));
			flPos = (int) (((double) cur_pos / flight_dur) * 100);

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	// to get flight details

	private JSONArray getFlightDetails() throws Exception {

		URL updateURL = new URL(urlstr);

		URLConnection conn = updateURL.openConnection();

		InputStream is = conn.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is);
		ByteArrayBuffer baf = new ByteArrayBuffer(100);
		int current = 0;

		try {
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
		} finally {
			bis.close();
		}
		// The body is decoded with the platform default charset. It must be a JSON array, because
		// it is wrapped as the value of popup.menuitem before parsing.
		String html = new String(baf.toByteArray());

		jString = "{ \"popup\": {\"menuitem\":";

		jString = jString + html;

		jString = jString + "}}";

		final JSONObject jObject = new JSONObject(jString);
		JSONObject pop = jObject.getJSONObject("popup");
		JSONArray menuitemArray = pop.getJSONArray("menuitem");

		// Only the first array element is read; getString throws on a missing key, so later fields
		// keep their old values and the caller retries.
		status = menuitemArray.getJSONObject(0).getString("status");

		dep_date_api = menuitemArray.getJSONObject(0)
				.getString("estimatedDepLocalDate");
		
		dep_ftime_api = menuitemArray.getJSONObject(0)
				.getString("estimatedDepLocalTime");

		arr_date_api = menuitemArray.getJSONObject(0)
				.getString("estimatedArrLocalDate");
		arr_ftime_api = menuitemArray.getJSONObject(0)
				.getString("estimatedArrLocalTime");

		arrTerminal = menuitemArray.getJSONObject(0)
				.getString("arrivalTerminal");
		arrGate = menuitemArray.getJSONObject(0).getString("arrivalGate");
		estArrtime = menuitemArray.getJSONObject(0)
				.getString("estimatedArrLocalTime");

		return menuitemArray;
	}

	// to check for online status
	private boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * Same calculation as AddFlightToPath, but it parses the estimated date and time fields in the
	 * feed's yyyy-MM-dd HH:mm:ss format.
	 */
	private void AddApiFlightToPath() {

		Time time = new Time();
		time.setToNow();

		c = Calendar.getInstance(new Locale("en", "US"));
		c.add(Calendar.SECOND, -((int) time.gmtoff));
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			Date arrDate = df.parse(arr_date_api + " " + arr_ftime_api);
			Date depDate = df.parse(dep_date_api + " " + dep_ftime_api);

			long flight_dur = (arrDate.getTime() - ((long) (this.destGmtDif * 3600 * 1000)))
					- (depDate.getTime() - ((long) (this.orgGmtDif * 3600 * 1000)));

			Date curDate = c.getTime();
			long cur_pos = curDate.getTime()
					- (depDate.getTime() - ((long) (this.orgGmtDif * 3600 * 1000)));
			flPos = (int) (((double) cur_pos / flight_dur) * 100);

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Starts and stops analytics activity tracking in step with the activity's visible
		// lifetime.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		EasyTracker.getInstance(this).activityStop(this);

	}

}
