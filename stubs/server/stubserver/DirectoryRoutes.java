// Part of the stub server (see StubServer): the phone directory, store details, gift card and
// store locator paths, and the airline/hotel/car/agency records the directory's detail screen reads.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class DirectoryRoutes {

	private static final String[] SITE_KEYS = { "s_title", "s_site", "s_url", "s_mobile_url", "s_phone", "reward_code" };

	static void register(Map<String, StubServer.Route> routes) {
		// the stores of a country of residence ("wo": every store), by title
		routes.put("/shoppersapp/rpc/shop_directory.php", params -> {
			String country = params.getOrDefault("countrycode", "wo");
			List<JSONObject> found = new ArrayList<>();
			JSONArray stores = StubServer.rows("directory_stores");
			for (int i = 0; i < stores.length(); i++) {
				JSONObject store = stores.getJSONObject(i);
				if (country.equalsIgnoreCase("wo") || contains(store.getJSONArray("countries"), country))
					found.add(pick(store, SITE_KEYS));
			}
			found.sort(Comparator.comparing(o -> o.optString("s_title").toUpperCase()));
			return new JSONArray(found).toString();
		});
		// one store's gift card and store locator pages; empty for a store not known
		routes.put("/shoppersapp/rpc/siteinfo.php", params -> {
			JSONObject store = find("directory_stores", "s_site", params.get("site"));
			JSONObject answer = new JSONObject();
			for (String key : new String[] { "gift_card_url_mobile", "gift_card_url", "store_locator_url_mobile", "store_locator_url" })
				answer.put(key, store == null ? "" : store.getString(key));
			return answer.toString();
		});
		// the stores of a category (1: all) that have a gift card page, or a store locator
		routes.put("/shoppersapp/rpc/listgiftcards.php", params -> category(params, "gift_card_url"));
		routes.put("/shoppersapp/rpc/liststorelocator.php", params -> category(params, "store_locator_url"));
		// an item's record: a bare array with the item of that code, or empty
		routes.put("www.travelhub.example/rpc/getAirlines.php", params -> item("airline", params.get("airline_code")));
		routes.put("www.travelhub.example/rpc/gethotels.php", params -> item("hotel", params.get("hotel_code")));
		routes.put("www.travelhub.example/rpc/getcars.php", params -> item("car", params.get("car_code")));
		routes.put("www.travelhub.example/rpc/getagencies.php", params -> item("agency", params.get("agency_code")));
	}

	private static String category(Map<String, String> params, String urlKey) throws Exception {
		int category = Integer.parseInt(params.get("category"));
		JSONArray found = new JSONArray();
		JSONArray stores = StubServer.rows("directory_stores");
		for (int i = 0; i < stores.length(); i++) {
			JSONObject store = stores.getJSONObject(i);
			boolean inCategory = category == 1 || contains(store.getJSONArray("categories"), String.valueOf(category));
			if (inCategory && !(store.getString(urlKey).isEmpty() && store.getString(urlKey + "_mobile").isEmpty()))
				found.put(pick(store, "s_title", "s_site", "reward_code", urlKey, urlKey + "_mobile").put("title", store.getString("s_title")));
		}
		return found.toString();
	}

	private static String item(String type, String code) throws Exception {
		JSONArray found = new JSONArray();
		JSONArray items = StubServer.rows("directory_items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (item.getString("type").equals(type) && item.getString("code").equalsIgnoreCase(code))
				found.put(item);
		}
		return found.toString();
	}

	private static JSONObject find(String data, String key, String value) throws Exception {
		JSONArray rows = StubServer.rows(data);
		for (int i = 0; i < rows.length(); i++)
			if (rows.getJSONObject(i).getString(key).equalsIgnoreCase(value))
				return rows.getJSONObject(i);
		return null;
	}

	private static boolean contains(JSONArray values, String value) {
		for (int i = 0; i < values.length(); i++)
			if (values.optString(i).equalsIgnoreCase(value))
				return true;
		return false;
	}

	private static JSONObject pick(JSONObject from, String... keys) throws Exception {
		JSONObject to = new JSONObject();
		for (String key : keys)
			to.put(key, from.get(key));
		return to;
	}
}
