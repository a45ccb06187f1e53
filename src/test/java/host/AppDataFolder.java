package host;

import java.io.File;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The device folder /data/data/&lt;package&gt;/databases/, made before each test and emptied after it.
 * DataBaseHelper keeps the database where Context.getDatabasePath puts it, which under Robolectric is
 * a folder of each test's own, so every test starts as a fresh install without this one.
 */
public class AppDataFolder extends RunListener {

	static final File DATABASES = new File("/data/data/" + System.getProperty("app.package", "com.garvero.airport") + "/databases");

	@Override
	public void testStarted(Description description) {
		DATABASES.mkdirs();
	}

	@Override
	public void testFinished(Description description) {
		File[] files = DATABASES.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}
}
