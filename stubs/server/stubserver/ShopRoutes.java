// Part of the stub server (see StubServer): the shopper paths.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Map;

import javax.imageio.ImageIO;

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
		routes.put("www.outpan.com/api/get-product.php", params -> {
			JSONArray rows = StubServer.rows("products");
			JSONObject product = new JSONObject().put("barcode", params.get("barcode")).put("name", JSONObject.NULL);
			for (int i = 0; i < rows.length(); i++)
				if (rows.getJSONObject(i).getString("barcode").equals(params.get("barcode")))
					product.put("name", rows.getJSONObject(i).getString("name"));
			return product.toString();
		});

		// a site's favicon: a 16x16 square in a colour taken from the domain
		routes.put("www.google.com/s2/favicons", params -> {
			BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(String.valueOf(params.get("domain")).hashCode() & 0xFFFFFF));
			g.fillRect(0, 0, 16, 16);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return StubServer.BINARY + Base64.getEncoder().encodeToString(png.toByteArray());
		});
	}

	private static boolean has(JSONArray values, String value) throws Exception {
		for (int i = 0; i < values.length(); i++)
			if (values.getString(i).equals(value))
				return true;
		return false;
	}
}
