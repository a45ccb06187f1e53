// Part of the stub server (see StubServer): the my-trips paths (a flight's schedule on a day, the e-mail
// flight alert, an airline's favicon).
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

final class MyTripsRoutes {

	private static final Map<String, JSONArray> ALERTS = new ConcurrentHashMap<>();

	static void register(Map<String, StubServer.Route> routes) {
		// the legs of an airline's flight number on a day (MyTripsAddFlighs): dates "M/d/yyyy" from the
		// asked day, the arrival moved by the leg's day offset; no leg, an empty array
		routes.put("www.flightdata.example/rpc/fa/flightScheduleFA.php", params -> {
			LocalDate day = LocalDate.of(Integer.parseInt(params.get("year")), Integer.parseInt(params.get("month")),
					Integer.parseInt(params.get("day")));
			JSONArray rows = StubServer.rows("flight_schedules");
			JSONArray out = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = new JSONObject(rows.getJSONObject(i).toString());
				if (!row.getString("airline").equalsIgnoreCase(params.get("flight"))
						|| !row.getString("flightnumber").equalsIgnoreCase(params.get("flightnumber")))
					continue;
				LocalDate arr = day.plusDays(row.getInt("arrDayOffset"));
				row.remove("airline");
				row.remove("flightnumber");
				row.remove("arrDayOffset");
				row.put("depDate", day.getMonthValue() + "/" + day.getDayOfMonth() + "/" + day.getYear());
				row.put("arrDate", arr.getMonthValue() + "/" + arr.getDayOfMonth() + "/" + arr.getYear());
				out.put(row);
			}
			return out.toString();
		});
		// an e-mail alert for a flight (MyTripsAddFlighs): added when the address and flight are given;
		// action=list answers the alerts added for the address
		routes.put("www.flightdata.example/rpc/notify.php", params -> {
			JSONObject answer = new JSONObject();
			String email = params.getOrDefault("email", "");
			if ("list".equals(params.get("action")))
				return ALERTS.getOrDefault(email, new JSONArray()).toString();
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || params.getOrDefault("flightnumber", "").isEmpty()
					|| !"add".equals(params.get("action"))) {
				answer.put("status", "fail");
				return answer.toString();
			}
			answer.put("status", "success");
			answer.put("id", Math.abs((email + params.get("airline_code") + params.get("flightnumber") + params.get("notificationTime")).hashCode()));
			answer.put("notificationTime", params.get("notificationTime"));
			ALERTS.computeIfAbsent(email, e -> new JSONArray()).put(answer);
			return answer.toString();
		});
		// an airline's favicon (MyTripsDetails): a square in a colour of its code; a name not of 2-3 letters or digits fails
		routes.put("/assets/images/favicons/", params -> {
			String code = params.get("path").replaceFirst("\\.png$", "");
			if (!code.matches("[A-Za-z0-9]{2,3}"))
				throw new IllegalArgumentException("no favicon for " + code);
			BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(new Color(code.toUpperCase().hashCode() & 0xFFFFFF));
			g.fillRect(0, 0, 16, 16);
			g.dispose();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return StubServer.BINARY + Base64.getEncoder().encodeToString(png.toByteArray());
		});
	}
}
