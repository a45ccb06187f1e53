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
	}
}
