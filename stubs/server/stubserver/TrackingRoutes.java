// Part of the stub server (see StubServer): flight status and tracking paths (the airline status script,
// live flight status fs.php) and the Google directions JSON.
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class TrackingRoutes {

	static void register(Map<String, StubServer.Route> routes) {
		// the airline's status page and the script that fills it (POST; the path goes on "<airline>/type/mobile"); an
		// airline with no page of its own in tracking_airlines.json answers "fail" with a plain status page instead
		routes.put("www.flightinfo.example/ajax/getFlightStatusAppScript/airline/", params -> {
			String airline = params.get("path").split("/")[0];
			JSONArray airlines = StubServer.rows("tracking_airlines");
			// an airline with no row of its own gets the general one ("*")
			JSONObject general = null;
			for (int i = 0; i < airlines.length(); i++) {
				if (airlines.getJSONObject(i).getString("airline").equalsIgnoreCase(airline))
					return statusScript(airlines.getJSONObject(i));
				if (airlines.getJSONObject(i).getString("airline").equals("*"))
					general = airlines.getJSONObject(i);
			}
			return statusScript(general);
		});
		// live status of one flight on one day (flight, flightnumber, airport = origin, day, month, year)
		routes.put("api.flightinfo.example/rpc/fa/fs.php", TrackingRoutes::flightStatus);
		// road route between origin and destination ("lat,lon" each)
		routes.put("maps.googleapis.com/maps/api/directions/json", TrackingRoutes::directions);
	}

	private static String statusScript(JSONObject a) throws Exception {
		if (!a.has("page"))
			return new JSONObject().put("status", "fail").put("flightstatus", a.getString("flightstatus")).toString();
		String script = "//z_wbpt_times_count_" + a.getInt("loads") + "\n"
				+ "function z_wbpt_flightstatus(al,fl,d,m,y,dep,arr,dev,x,z){var f=document.forms[0];if(!f)return;"
				+ "f.elements['" + a.getString("flight_field") + "'].value=al+fl;"
				+ "f.elements['" + a.getString("date_field") + "'].value=y+'-'+m+'-'+d;f.submit();}\n";
		return new JSONObject().put("status", "success").put("url", a.getString("page")).put("script", script).toString();
	}

	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

	// the schedule of the matching flight on the asked day, moved by its delay; the status follows the clock
	private static String flightStatus(Map<String, String> params) throws Exception {
		JSONArray out = new JSONArray();
		JSONArray flights = StubServer.rows("tracking_flights");
		for (int i = 0; i < flights.length(); i++) {
			JSONObject f = flights.getJSONObject(i);
			if (!f.getString("airline").equalsIgnoreCase(params.get("flight"))
					|| !f.getString("flightnumber").equals(params.get("flightnumber"))
					|| (params.get("airport") != null && !f.getString("from").equalsIgnoreCase(params.get("airport"))))
				continue;
			LocalDate day = LocalDate.of(Integer.parseInt(params.get("year")), Integer.parseInt(params.get("month")),
					Integer.parseInt(params.get("day")));
			LocalDateTime dep = day.atTime(java.time.LocalTime.parse(f.getString("dep"))).plusMinutes(f.getInt("delay_min"));
			LocalDateTime arr = day.plusDays(f.getInt("arr_days")).atTime(java.time.LocalTime.parse(f.getString("arr")))
					.plusMinutes(f.getInt("delay_min"));
			// local times to UTC by each airport's offset
			long depUtc = dep.toEpochSecond(ZoneOffset.UTC) - (long) (f.getDouble("org_gmt") * 3600);
			long arrUtc = arr.toEpochSecond(ZoneOffset.UTC) - (long) (f.getDouble("dest_gmt") * 3600);
			long now = System.currentTimeMillis() / 1000;
			String status = now < depUtc ? (f.getInt("delay_min") > 0 ? "Delayed" : "Scheduled") : now < arrUtc ? "En Route" : "Landed";
			out.put(new JSONObject().put("status", status)
					.put("estimatedDepLocalDate", dep.format(DATE)).put("estimatedDepLocalTime", dep.format(TIME))
					.put("estimatedArrLocalDate", arr.format(DATE)).put("estimatedArrLocalTime", arr.format(TIME))
					.put("departureTerminal", f.getString("dep_terminal")).put("departureGate", f.getString("dep_gate"))
					.put("arrivalTerminal", f.getString("arr_terminal")).put("arrivalGate", f.getString("arr_gate")));
		}
		return out.toString();
	}

	private static final double ROAD_M_PER_S = 60 / 3.6;			// 60 km/h on average
	private static final String[] COMPASS = { "north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest" };

	// one leg along the great circle, in two steps: origin to the halfway point, halfway point to the destination
	private static String directions(Map<String, String> params) throws Exception {
		double[] o, d;
		try {
			o = latLon(params.get("origin"));
			d = latLon(params.get("destination"));
		} catch (Exception e) {
			return new JSONObject().put("status", "INVALID_REQUEST").put("routes", new JSONArray()).toString();
		}
		double[] mid = midpoint(o, d);
		JSONArray steps = new JSONArray()
				.put(step("Head <b>" + compass(bearing(o, d)) + "</b>", o, mid))
				.put(step("Continue <b>" + compass(bearing(mid, d)) + "</b> to the destination", mid, d));
		double meters = StubServer.metres(o[0], o[1], d[0], d[1]);
		JSONObject leg = new JSONObject().put("distance", distanceJson(meters)).put("duration", durationJson(meters / ROAD_M_PER_S))
				.put("start_location", location(o)).put("end_location", location(d)).put("steps", steps);
		JSONObject route = new JSONObject().put("legs", new JSONArray().put(leg));
		return new JSONObject().put("status", "OK").put("routes", new JSONArray().put(route)).toString();
	}

	private static double[] latLon(String s) {
		String[] p = s.split(",");
		double lat = Double.parseDouble(p[0].trim()), lon = Double.parseDouble(p[1].trim());
		if (Math.abs(lat) > 90 || Math.abs(lon) > 180)
			throw new IllegalArgumentException(s);
		return new double[] { lat, lon };
	}

	private static JSONObject step(String instructions, double[] from, double[] to) throws Exception {
		double meters = StubServer.metres(from[0], from[1], to[0], to[1]);
		return new JSONObject().put("html_instructions", instructions).put("distance", distanceJson(meters))
				.put("duration", durationJson(meters / ROAD_M_PER_S)).put("start_location", location(from))
				.put("end_location", location(to));
	}

	private static JSONObject location(double[] p) throws Exception {
		return new JSONObject().put("lat", p[0]).put("lng", p[1]);
	}

	// initial bearing in degrees, 0 = north
	private static double bearing(double[] a, double[] b) {
		double lat1 = Math.toRadians(a[0]), lat2 = Math.toRadians(b[0]), dLon = Math.toRadians(b[1] - a[1]);
		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
		return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
	}

	private static double[] midpoint(double[] a, double[] b) {
		double lat1 = Math.toRadians(a[0]), lat2 = Math.toRadians(b[0]), lon1 = Math.toRadians(a[1]);
		double dLon = Math.toRadians(b[1] - a[1]);
		double bx = Math.cos(lat2) * Math.cos(dLon), by = Math.cos(lat2) * Math.sin(dLon);
		double lat = Math.atan2(Math.sin(lat1) + Math.sin(lat2), Math.sqrt(Math.pow(Math.cos(lat1) + bx, 2) + by * by));
		double lon = lon1 + Math.atan2(by, Math.cos(lat1) + bx);
		return new double[] { Math.toDegrees(lat), Math.toDegrees(lon) };
	}

	private static String compass(double degrees) {
		return COMPASS[(int) Math.round(degrees / 45) % 8];
	}

	// "850 m", "12.4 km", "312 km"
	private static JSONObject distanceJson(double meters) throws Exception {
		long m = Math.round(meters);
		String text = m < 1000 ? m + " m" : m < 100000 ? String.format(java.util.Locale.US, "%.1f km", m / 1000.0) : Math.round(m / 1000.0) + " km";
		return new JSONObject().put("text", text).put("value", m);
	}

	// "1 min", "25 mins", "1 hour 5 mins", "3 hours 1 min"
	private static JSONObject durationJson(double seconds) throws Exception {
		long s = Math.round(seconds), mins = Math.max(1, Math.round(s / 60.0)), h = mins / 60, mm = mins % 60;
		String text = (h > 0 ? h + (h == 1 ? " hour" : " hours") + (mm > 0 ? " " : "") : "")
				+ (h == 0 || mm > 0 ? mm + (mm == 1 ? " min" : " mins") : "");
		return new JSONObject().put("text", text).put("value", s);
	}
}
