package host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenrevio.DataBaseHelper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: waiting for the app's background work, its preferences, a location fix, a view's text,
 * sample user records.
 */
public final class Tests {

	private Tests() {
	}

	/** Runs the main looper until condition holds (10 s at most), then asserts it. */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.getAsBoolean());
	}

	/** The app's own preferences file. */
	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE);
	}

	/** A network fix at lat, lng, now, as lm's listeners receive it. */
	public static void locate(LocationManager lm, double lat, double lng) {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
	}

	/** The text of activity's TextView id. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The text of the TextView id within view. */
	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The app's database as DataBaseHelper makes it, with the trips, reward accounts and store logins of sample_records.sql. */
	public static void sampleRecords() {
		try {
			new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
			SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("webport.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
			for (String insert : new String(Tests.class.getResourceAsStream("/sample_records.sql").readAllBytes(), StandardCharsets.UTF_8).split(";\n"))
				db.execSQL(insert);
			db.close();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
