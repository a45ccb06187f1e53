/*
 * Checks the packing list screens: More's entry leads through the trip list and the add-trip
 * screen to the checklist, whose categories open and close on a tap. Every open or close installs
 * a new adapter, so waits compare adapter identity; ticks must survive that rebuild, and a first
 * load that finishes while the screen is paused must not leave the list empty.
 */
package com.zenrevio;

import static host.Tests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.garvero.airport.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PackingListTest {

	@Test
	public void moresPackingListLeadsToTheChecklist() {
		// More's packing list row starts PackingListTrips, with no extras
		PackingListTrips trips = Robolectric.buildActivity(PackingListTrips.class).setup().get();
		trips.findViewById(R.id.add_trip).performClick();
		assertEquals(PackingListAddTrips.class.getName(), shadowOf(trips).getNextStartedActivity().getComponent().getClassName());
		// Built without extras, as the add-trip screen is started from the trip list.
		PackingListAddTrips add = Robolectric.buildActivity(PackingListAddTrips.class).setup().get();
		add.findViewById(R.id.show_packing_list).performClick();
		assertEquals(PackingList.class.getName(), shadowOf(add).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCategoryOpensAndClosesOnATapAndKeepsItsTicks() {
		PackingList activity = Robolectric.buildActivity(PackingList.class).setup().get();
		ListView list = activity.getListView();
		// The categories load in the background; the adapter is null until then.
		waitFor(() -> list.getAdapter() != null);
		// Documents, Clothing, Toiletries
		assertEquals(3, list.getAdapter().getCount());

		// Each tap on a category header replaces the adapter, so the wait ends when a new adapter
		// object appears.
		Object closed = list.getAdapter();
		list.performItemClick(null, 0, 0);
		waitFor(() -> list.getAdapter() != closed);
		// Opening Documents adds its two items under its header: 3 category rows plus 2 items
		// gives 5, with Passport at position 1.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Passport", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.subtitle)).getText().toString());

		// a ticked item stays ticked when its category is closed and opened again
		list.getChildAt(1).findViewById(R.id.check).performClick();
		Object open = list.getAdapter();
		list.performItemClick(null, 0, 0);
		waitFor(() -> list.getAdapter() != open);
		assertEquals(3, list.getAdapter().getCount());
		Object closedAgain = list.getAdapter();
		list.performItemClick(null, 0, 0);
		waitFor(() -> list.getAdapter() != closedAgain);
		// After closing and reopening, Passport is still ticked and the next item is not, so ticks
		// are kept per item rather than per row position.
		assertTrue(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.check)).isChecked());
		assertFalse(((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.check)).isChecked());
	}

	@Test
	public void leavingBeforeTheFirstLoadAndComingBackShowsTheList() {
		List<Runnable> loads = new ArrayList<>();
		// Each background load is held in the list until it is run by hand.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		ActivityController<PackingList> controller = Robolectric.buildActivity(PackingList.class).setup();
		// the user leaves before the first load has run, and it runs on while the list is away
		controller.pause();
		// The first load is run while the activity is paused.
		loads.remove(0).run();
		controller.resume();
		// Resuming queues a second load; after it runs the list must show the three categories.
		loads.remove(0).run();
		ListView list = controller.get().getListView();
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
	}
}
