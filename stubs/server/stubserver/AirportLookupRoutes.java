// Part of the stub server (see StubServer): the airport and city look-ups (an airport or city by typed
// text or by a location, and the airports of a country or state), answered from stubs/data/airports.json
// and stubs/data/cities.json.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class AirportLookupRoutes {

	/** How many places a location search answers, nearest first. */
	static final int NEAREST = 10;

	static void register(Map<String, StubServer.Route> routes) {
		// airports by typed text (key: code prefix, or part of the name or city) or by location
		// (type=geo&lat&long): DefaultAirport, AirportFinder, TravelGroup, NextFlightSearch
		routes.put("/rpc/getairportfromcodes.php", params -> search(StubServer.rows("airports"), params,
				"s_latitude", "s_longitude", row -> startsWith(row, "s_code", params) || contains(row, "s_title", params) || contains(row, "s_city", params)));
		// cities by typed text (key: part of the name, or the city id) or by location: TravelGroup,
		// MyTripsAddHotels (through CustomizeDialog's "cities" type)
		routes.put("/rpc/getcities.php", params -> search(StubServer.rows("cities"), params,
				"latitude", "longitude", row -> row.getString("cityid").equals(params.get("key")) || contains(row, "city", params)));
		// the airports of a country, or of one of its states (AirportFinder)
		routes.put("/rpc/getairports.php", params -> {
			JSONArray rows = StubServer.rows("airports");
			JSONArray out = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				if (row.getString("s_countrycode").equalsIgnoreCase(params.get("countrycode"))
						&& (params.get("state") == null || row.getString("s_state").equalsIgnoreCase(params.get("state"))))
					out.put(row);
			}
			return out.toString();
		});
	}

	interface Match {
		boolean test(JSONObject row) throws Exception;
	}

	/** type=geo: the nearest rows to lat/long; otherwise the rows the key matches. */
	private static String search(JSONArray rows, Map<String, String> params, String latField, String lonField, Match match) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		if ("geo".equals(params.get("type"))) {
			double lat = Double.parseDouble(params.get("lat")), lon = Double.parseDouble(params.get("long"));
			for (int i = 0; i < rows.length(); i++)
				found.add(rows.getJSONObject(i));
			found.sort((a, b) -> Double.compare(StubServer.metres(lat, lon, a.optDouble(latField), a.optDouble(lonField)),
					StubServer.metres(lat, lon, b.optDouble(latField), b.optDouble(lonField))));
			found = found.subList(0, Math.min(NEAREST, found.size()));
		} else {
			for (int i = 0; i < rows.length(); i++)
				if (match.test(rows.getJSONObject(i)))
					found.add(rows.getJSONObject(i));
		}
		return new JSONArray(found).toString();
	}

	private static boolean startsWith(JSONObject row, String field, Map<String, String> params) throws Exception {
		return params.get("key") != null && row.getString(field).toLowerCase().startsWith(params.get("key").trim().toLowerCase());
	}

	private static boolean contains(JSONObject row, String field, Map<String, String> params) throws Exception {
		return params.get("key") != null && row.getString(field).toLowerCase().contains(params.get("key").trim().toLowerCase());
	}
}
