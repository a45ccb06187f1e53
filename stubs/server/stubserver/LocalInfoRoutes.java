// Part of the stub server (see StubServer): the local info paths, the Places nearby search and the
// hotel feed of a local city, both from places.json.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class LocalInfoRoutes {

	static void register(Map<String, StubServer.Route> routes) {
		// Places nearby search: the places within radius metres of location ("lat,lng") having one of
		// types ("a|b") and keyword in their name, nearest first
		routes.put("/maps/api/place/search/json", params -> {
			String[] location = params.getOrDefault("location", "").split(",");
			double lat, lng;
			try {
				lat = Double.parseDouble(location[0]);
				lng = Double.parseDouble(location[1]);
			} catch (RuntimeException e) {
				return new JSONObject().put("results", new JSONArray()).put("status", "INVALID_REQUEST").toString();
			}
			double radius = Double.parseDouble(params.getOrDefault("radius", "50000"));
			String types = params.getOrDefault("types", "");
			String keyword = params.getOrDefault("keyword", "").toLowerCase();
			JSONArray places = StubServer.rows("places");
			List<JSONObject> found = new ArrayList<>();
			for (int i = 0; i < places.length(); i++) {
				JSONObject place = places.getJSONObject(i);
				double distance = StubServer.metres(lat, lng, place.getDouble("lat"), place.getDouble("lng"));
				if (distance <= radius && hasType(place, types) && place.getString("name").toLowerCase().contains(keyword))
					found.add(new JSONObject().put("name", place.getString("name")).put("types", place.getJSONArray("types"))
							.put("geometry", new JSONObject().put("location", new JSONObject().put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"))))
							.put("distance", distance));
			}
			found.sort((a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));
			JSONArray results = new JSONArray();
			for (JSONObject place : found) {
				place.remove("distance");
				results.put(place);
			}
			return new JSONObject().put("results", results).put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS").toString();
		});
		// hotel feed of a local city: its lodging places grouped by category (s_category), then by title
		routes.put("www.hotelfinder.example/rpc/gethotels.php", params -> {
			JSONArray places = StubServer.rows("places");
			List<JSONObject> hotels = new ArrayList<>();
			for (int i = 0; i < places.length(); i++) {
				JSONObject place = places.getJSONObject(i);
				if (place.getString("cityid").equals(params.get("cityid")) && hasType(place, "lodging"))
					hotels.add(new JSONObject().put("s_title", place.getString("name")).put("s_phone", place.getString("phone"))
							.put("s_category", place.getInt("category")));
			}
			hotels.sort((a, b) -> a.optInt("s_category") != b.optInt("s_category") ? a.optInt("s_category") - b.optInt("s_category")
					: a.optString("s_title").compareTo(b.optString("s_title")));
			return new JSONArray(hotels).toString();
		});
	}

	private static boolean hasType(JSONObject place, String types) {
		if (types.isEmpty())
			return true;
		JSONArray own = place.optJSONArray("types");
		for (String type : types.split("\\|"))
			for (int i = 0; i < own.length(); i++)
				if (own.optString(i).equals(type))
					return true;
		return false;
	}
}
