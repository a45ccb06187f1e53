// Part of the stub server (see StubServer): the shopper paths.
package stubserver;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ShopRoutes {

	static void register(Map<String, StubServer.Route> routes) {
		// whether shopping is on for a country of residence: "y" for the countries listed in canshop.json
		routes.put("/shoppersapp/rpc/canshop.php", params -> {
			JSONArray countries = StubServer.rows("canshop");
			String enabled = "n";
			for (int i = 0; i < countries.length(); i++)
				if (countries.getString(i).equalsIgnoreCase(params.get("countrycode")))
					enabled = "y";
			return new JSONObject().put("enabled", enabled).toString();
		});

		// the shopping sites of a category (1 = all) split into configured and rdi sites, from shopsites.json
		routes.put("/shoppersapp/rpc/sites.php", params -> {
			JSONArray rows = StubServer.rows("shopsites");
			int category = Integer.parseInt(params.get("category"));
			JSONArray configured = new JSONArray(), rdi = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				if (category != 1 && !has(row.getJSONArray("categories"), String.valueOf(category)))
					continue;
				JSONObject site = new JSONObject();
				for (String key : new String[] { "title", "s_site", "initial_points", "reward_code", "phone", "mobile_url", "desktop_url", "barcode_enabled" })
					site.put(key, row.get(key));
				if (row.getString("kind").equals("configured")) {
					site.put("mobile_enabled", row.get("mobile_enabled")).put("desktop_enabled", row.get("desktop_enabled"));
					configured.put(site);
				} else
					rdi.put(site);
			}
			return new JSONObject().put("configured", configured).put("rdi", rdi).toString();
		});

		// the stores of a country (countrycode, "wo" = the world list), from shopsites.json
		routes.put("/shoppersapp/rpc/shop_directory.php", params -> {
			JSONArray rows = StubServer.rows("shopsites");
			JSONArray stores = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				if (has(row.getJSONArray("countries"), params.get("countrycode").toLowerCase()))
					stores.put(new JSONObject().put("s_title", row.get("title")).put("s_site", row.get("s_site"))
							.put("s_url", row.get("desktop_url")).put("s_mobile_url", row.get("mobile_url"))
							.put("s_phone", row.get("phone")).put("reward_code", row.get("reward_code")));
			}
			return stores.toString();
		});

		// a store's gift card and store locator pages, from shopsites.json
		routes.put("/shoppersapp/rpc/siteinfo.php", params -> {
			JSONArray rows = StubServer.rows("shopsites");
			JSONObject info = new JSONObject();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				if (row.getString("s_site").equalsIgnoreCase(params.get("site")))
					for (String key : new String[] { "gift_card_url_mobile", "gift_card_url", "store_locator_url_mobile", "store_locator_url" })
						info.put(key, row.get(key));
			}
			return info.toString();
		});

		// the search script for a site and page type: the site's own for that type, else the generic one ("*")
		routes.put("/shoppersapp/rpc/script.php", params -> {
			JSONArray rows = StubServer.rows("shopscripts");
			JSONObject answer = new JSONObject();
			for (int i = rows.length() - 1; i >= 0; i--) {
				JSONObject row = rows.getJSONObject(i);
				if ((row.getString("site").equals("*") || row.getString("site").equalsIgnoreCase(params.get("site")))
						&& (row.getString("type").equals("*") || row.getString("type").equalsIgnoreCase(params.get("type"))))
					answer.put("script", row.getString("script"));
			}
			return answer.toString();
		});

		// the product service's lookup of a barcode, from products.json; an unknown code has no name
		routes.put("/api/get-product.php", params -> {
			JSONArray rows = StubServer.rows("products");
			JSONObject product = new JSONObject().put("barcode", params.get("barcode")).put("name", JSONObject.NULL);
			for (int i = 0; i < rows.length(); i++)
				if (rows.getJSONObject(i).getString("barcode").equals(params.get("barcode")))
					product.put("name", rows.getJSONObject(i).getString("name"));
			return product.toString();
		});

		// a site's favicon: a 16x16 one-colour BMP whose colour comes from the domain; every byte is below
		// 0x80, so the text answer reaches the app unchanged
		routes.put("/s2/favicons", params -> {
			int h = String.valueOf(params.get("domain")).hashCode();
			StringBuilder bmp = new StringBuilder("BM");
			for (int value : new int[] { 822, 0, 54, 40, 16, 16 })
				le(bmp, value, 4);
			le(bmp, 1, 2);
			le(bmp, 24, 2);
			for (int value : new int[] { 0, 768, 0, 0, 0, 0 })
				le(bmp, value, 4);
			for (int i = 0; i < 256; i++)
				bmp.append((char) (h & 0x7f)).append((char) ((h >> 8) & 0x7f)).append((char) ((h >> 16) & 0x7f));
			return bmp.toString();
		});
	}

	private static void le(StringBuilder out, int value, int bytes) {
		for (int i = 0; i < bytes; i++)
			out.append((char) ((value >> (8 * i)) & 0xff));
	}

	private static boolean has(JSONArray values, String value) throws Exception {
		for (int i = 0; i < values.length(); i++)
			if (values.getString(i).equals(value))
				return true;
		return false;
	}
}
