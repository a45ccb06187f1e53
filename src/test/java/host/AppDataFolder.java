package host;

import java.io.File;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * What Android makes at install: the folder /data/data/&lt;package&gt;/databases/ that DataBaseHelper
 * writes to. Made before each test and emptied after it, so every test starts as a fresh install.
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
