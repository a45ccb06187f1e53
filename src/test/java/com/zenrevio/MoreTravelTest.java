/*
 * Checks the site lists opened from More's travel rows. MoreTravel is started with the type and
 * typecode extras the airlines row sends, and BestfareActivity with no extras. Each test builds
 * the activity, reads its header and row count, clicks a row and checks the Webview intent it
 * starts.
 */
package com.zenrevio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreTravelTest {

	@Test
	public void listsTheCountrysSitesOfTheKindAndOpensOne() {
		// US as the country of residence selects which airline sites are listed, and the expected
		// count of 2 rests on that.
		RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
				.putString("country_of_res", "US").commit();
		// More's airlines row
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreTravel.class).putExtra("type", "Airlines")
				.putExtra("typecode", "fl");
		MoreTravel activity = Robolectric.buildActivity(MoreTravel.class, intent).setup().get();
		assertEquals("Airlines", ((TextView) activity.findViewById(R.id.header)).getText().toString());
		ListView list = activity.getListView();
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second site. Its intent carries the site url and the title "Back" for
		// Webview.
		list.performItemClick(null, 1, 1);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Webview.class.getName(), web.getComponent().getClassName());
		assertEquals("https://www.united.example", web.getStringExtra("url"));
		assertEquals("Back", web.getStringExtra("title"));
	}

	@Test
	public void bestFaresListsTheFareSitesOfTheRestOfTheWorld() {
		// More's money row: no extras, and no country chosen yet ("wo")
		BestfareActivity activity = Robolectric.buildActivity(BestfareActivity.class).setup().get();
		assertEquals("Best Fares", ((TextView) activity.findViewById(R.id.header)).getText().toString());
		// With no country chosen only one fare site is listed, and clicking position 0 opens its
		// url.
		assertEquals(1, activity.getListAdapter().getCount());
		activity.getListView().performItemClick(null, 0, 0);
		assertEquals("https://www.skyscanner.example", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
	}
}
