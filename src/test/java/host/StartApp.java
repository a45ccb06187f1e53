package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zenrevio.SelectLanguage;
import com.zenrevio.SplashScreen;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from a fresh install, as a launcher tap does, and runs it until the first screen
 * that waits for the user: the language choice. `mvn -B test -Dtest=StartApp` (add
 * -Dapp.package=com.garvero.shopping for the shopper build) prints the screens and leaves their
 * pictures in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void freshInstallStopsAtTheLanguageChoice() {
		System.out.println("package " + org.robolectric.RuntimeEnvironment.getApplication().getPackageName());
		List<Activity> screens = AppRun.run(SplashScreen.class);
		Activity waiting = screens.get(screens.size() - 1);
		assertEquals(SelectLanguage.class, waiting.getClass());
		assertTrue(new File(AppRun.SCREENS, screens.size() + "-SelectLanguage-waiting.png").length() > 0);
	}
}
