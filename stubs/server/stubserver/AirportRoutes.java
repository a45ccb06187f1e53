// Part of the stub server (see StubServer): the airport services paths (airlines and car rentals of an
// airport or city, airport statistics, next flights between two airports, a flight's status and its
// tracking image).
package stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

final class AirportRoutes {

	static void register(Map<String, StubServer.Route> routes) {
		// airlines serving an airport (Airlines, FlightStatusfromAirlines): rows whose "airports" hold the code
		routes.put("/rpc/getairlines.php", params -> servedBy("airport_airlines", "airports", params.get("airport")));
		// car rental companies of a city (Airlines in car mode): rows whose "cities" hold the city id
		routes.put("/rpc/getcars.php", params -> servedBy("city_car_rentals", "cities", params.get("cityid")));
		// one airport's statistics by its code (AirportData)
		routes.put("/rpc/getairportdata.php", params -> {
			JSONArray rows = StubServer.rows("airport_statistics");
			JSONArray out = new JSONArray();
			for (int i = 0; i < rows.length(); i++)
				if (rows.getJSONObject(i).getString("s_code").equalsIgnoreCase(params.get("code")))
					out.put(rows.getJSONObject(i));
			return out.toString();
		});
		// next flights from one airport to another, by departure time (NextFlightList):
		// /ajax/nextflight/from/<from>/to/<to>/response/json
		routes.put("/ajax/nextflight/", params -> {
			String[] parts = params.get("path").split("/");
			String from = null, to = null;
			for (int i = 0; i + 1 < parts.length; i += 2) {
				if (parts[i].equals("from"))
					from = parts[i + 1];
				if (parts[i].equals("to"))
					to = parts[i + 1];
			}
			JSONArray rows = StubServer.rows("next_flights");
			List<JSONObject> found = new ArrayList<>();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				if (row.getString("from").equalsIgnoreCase(from) && row.getString("to").equalsIgnoreCase(to))
					found.add(row);
			}
			found.sort((a, b) -> a.optString("dep_time").compareTo(b.optString("dep_time")));
			JSONArray flights = new JSONArray();
			for (JSONObject row : found) {
				JSONObject flight = new JSONObject(row.toString());
				flight.remove("from");
				flight.remove("to");
				flights.put(flight);
			}
			return new JSONObject().put("flights", flights).toString();
		});
		// a flight's status on a day, by carrier, number and departure airport (NextFlightDetails)
		routes.put("/rpc/fa/fs.php", params -> {
			java.time.LocalDate.of(Integer.parseInt(params.get("year")), Integer.parseInt(params.get("month")), Integer.parseInt(params.get("day")));
			JSONArray rows = StubServer.rows("flight_status");
			JSONArray out = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				if (row.getString("carrier").equalsIgnoreCase(params.get("flight")) && row.getString("flightnumber").equals(params.get("flightnumber"))
						&& row.getString("airport").equalsIgnoreCase(params.get("airport")))
					out.put(row);
			}
			return out.toString();
		});
		// a tracked flight's picture, w x h: its route as a line and the plane as a dot at its progress
		// (MyTripsUrlImageView); an unknown flight fails
		routes.put("/rpc/fa/trackflight.php", params -> {
			JSONArray rows = StubServer.rows("flight_tracks");
			JSONObject track = null;
			for (int i = 0; i < rows.length(); i++)
				if (rows.getJSONObject(i).getString("flight").equalsIgnoreCase(params.get("flight")))
					track = rows.getJSONObject(i);
			if (track == null)
				throw new IllegalArgumentException("no track for " + params.get("flight"));
			int w = Integer.parseInt(params.get("w")), h = Integer.parseInt(params.get("h"));
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(0xBBDEFB));
			g.fillRect(0, 0, w, h);
			g.setColor(new Color(0x1565C0));
			g.setStroke(new BasicStroke(3));
			g.drawLine(w / 10, h * 9 / 10, w * 9 / 10, h / 10);
			int x = (int) (w / 10 + track.getDouble("progress") * w * 8 / 10);
			int y = (int) (h * 9 / 10 - track.getDouble("progress") * h * 8 / 10);
			g.setColor(new Color(0xE53935));
			g.fillOval(x - 8, y - 8, 16, 16);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return StubServer.BINARY + Base64.getEncoder().encodeToString(png.toByteArray());
		});
	}

	/** The rows of the data file whose list field holds the key, without that field. */
	private static String servedBy(String file, String field, String key) throws Exception {
		JSONArray rows = StubServer.rows(file);
		JSONArray out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
			JSONArray keys = (JSONArray) row.remove(field);
			for (int k = 0; k < keys.length(); k++)
				if (keys.getString(k).equalsIgnoreCase(key))
					out.put(row);
		}
		return out.toString();
	}
}
