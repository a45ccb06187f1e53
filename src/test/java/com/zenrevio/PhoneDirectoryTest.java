/*
 * Checks the phone directory: the shop tab lists stores for the country of residence from a
 * fetched list, the airline tab lists the bundled airlines under initial headers, and a tap opens
 * the matching details screen. The list shows shops once its adapter is a PhoneJsonAdapter. Held
 * background tasks check that a late shop fetch does not replace a tab chosen meanwhile, and a tap
 * with no network shows a dialog instead of opening details.
 */
package com.zenrevio;

import static host.Tests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvero.airport.R;
import com.zenrevio.adapters.PhoneJsonAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PhoneDirectoryTest {

	@Before
	public void countryUs() {
		// The shop list depends on the country of residence, read from the "preference" file, so
		// each test fixes it as US before the activity starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
				.putString("country_of_res", "US").commit();
	}

	@Test
	public void shopTabListsTheCountrysStoresAndOpensTheirDetails() {
		PhoneDirectory activity = Robolectric.buildActivity(PhoneDirectory.class).setup().get();
		ListView list = activity.getListView();
		// The shop list is in place once the adapter is a PhoneJsonAdapter; before that another
		// adapter or none is set.
		waitFor(() -> list.getAdapter() instanceof PhoneJsonAdapter);
		assertEquals(4, list.getAdapter().getCount());
		// Shop rows are plain strings: getItem returns the store name.
		assertEquals("Amazon", list.getAdapter().getItem(0));

		// Row 2 is Gap, which has no mobile site, so mob_url comes through as an empty string.
		list.performItemClick(null, 2, 2);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhoneDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("Gap", details.getStringExtra("title"));
		assertEquals("gap", details.getStringExtra("site"));
		assertEquals("", details.getStringExtra("mob_url"));
		assertEquals("1-800-427-7895", details.getStringExtra("phone"));
	}

	@Test
	public void airlineTabOpensTheTappedAirlinesDetails() {
		PhoneDirectory activity = Robolectric.buildActivity(PhoneDirectory.class).setup().get();
		ListView list = activity.getListView();
		waitFor(() -> list.getAdapter() instanceof PhoneJsonAdapter);
		activity.findViewById(R.id.albutton).performClick();
		// The tab change posts work to the main looper; idling runs it before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		// rows of phone_wo: American Airlines, British Airways, Emirates, Singapore Airlines
		assertEquals(4, list.getAdapter().getCount());
		// The first airline row also carries its initial's header, with a leading space.
		assertEquals(" A", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.list_header)).getText().toString());

		list.performItemClick(null, 2, 2);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(AirportDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("ph", details.getStringExtra("from"));
		// Airline rows open AirportDetails with "from" and "from_sub" set as shown and the
		// airline's code.
		assertEquals("ph_fl", details.getStringExtra("from_sub"));
		assertEquals("Emirates", details.getStringExtra("title"));
		assertEquals("EK", details.getStringExtra("al_code"));
	}

	@Test
	public void aTabChosenBeforeTheShopsComeKeepsItsList() {
		List<Runnable> loads = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		PhoneDirectory activity = Robolectric.buildActivity(PhoneDirectory.class).setup().get();
		// the directory's database load, the airline tab, then the shops' fetch
		loads.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.albutton).performClick();
		loads.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.getListView();
		// The late shop fetch must not swap its list in: row 2 is still the airline Emirates, and
		// tapping it opens Emirates.
		assertEquals("Emirates", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.names)).getText().toString());
		list.performItemClick(null, 2, 2);
		assertEquals("Emirates", shadowOf(activity).getNextStartedActivity().getStringExtra("title"));
	}

	@Test
	public void offlineTapShowsNoNetworkInsteadOfDetails() {
		PhoneDirectory activity = Robolectric.buildActivity(PhoneDirectory.class).setup().get();
		ListView list = activity.getListView();
		waitFor(() -> list.getAdapter() instanceof PhoneJsonAdapter);
		activity.findViewById(R.id.hobutton).performClick();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network from here on, so the next tap finds the device offline.
		shadowOf(cm).setActiveNetworkInfo(null);

		list.performItemClick(null, 0, 0);
		// Offline, no activity is started; a dialog with a positive button shows instead.
		assertNull(shadowOf(activity).getNextStartedActivity());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
	}
}
