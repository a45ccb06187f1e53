/*
 * Drives the page group that a shopping search opens: one page per searched site in a ViewFlipper,
 * with a footer of buttons naming each site. The intent comes from ShoppingTest.search, so the
 * five sites and their order follow from that test's data. The test switches pages from the
 * footer, closes the shown page, adds a site from the in-page site list, reopens an already open
 * site, and finally leaves through the list's back button.
 */
package com.zenrevio.shopping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.garvero.airport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopperResultGroupTest {

	/**
	 * Each flipper child holds its own WebView with id webview; this reads the URL that child last
	 * loaded.
	 */
	static String pageUrl(View page) {
		return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void showsAPagePerSiteSwitchesClosesAndAddsFromTheList() throws Exception {
		Intent intent = ShoppingTest.search(ShoppingTest.openShopping().get());
		ShopperResultGroup group = Robolectric.buildActivity(ShopperResultGroup.class, intent).setup().get();
		ViewFlipper flipper = (ViewFlipper) group.findViewById(R.id.wflipper);
		LinearLayout footer = (LinearLayout) group.findViewById(R.id.footer_tab);
		assertEquals(5, flipper.getChildCount());
		assertEquals("http://m.megamart.example/", pageUrl(flipper.getChildAt(0)));
		assertEquals("http://www.stylebox.example/", pageUrl(flipper.getChildAt(3)));
		assertEquals("techhub", ((Button) footer.getChildAt(2)).getText().toString());
		// The highlighted footer button has a yellow background, and the first page starts
		// highlighted.
		assertEquals(Color.YELLOW, ((ColorDrawable) footer.getChildAt(0).getBackground()).getColor());

		// Clicking the third footer button shows the third page and moves the highlight to that
		// button.
		footer.getChildAt(2).performClick();
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals(Color.YELLOW, ((ColorDrawable) footer.getChildAt(2).getBackground()).getColor());

		// Closing the shown third page removes both it and its footer button, so the next site,
		// stylebox, moves up to index 2.
		group.findViewById(R.id.shopping_close_page).performClick();
		assertEquals(4, flipper.getChildCount());
		assertEquals("stylebox", ((Button) footer.getChildAt(2)).getText().toString());

		// the newest page's "Sites" opens the site list; an unopened site becomes a fifth page
		flipper.getChildAt(3).findViewById(R.id.show_list).performClick();
		ListView list = (ListView) group.findViewById(R.id.listV);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(7, list.getAdapter().getCount());
		// Row 5 of the seven-site list has no page yet, so it is appended as the fifth page at
		// index 4, shown, and the list is hidden again.
		list.performItemClick(null, 5, 5);
		assertEquals(5, flipper.getChildCount());
		assertEquals(4, flipper.getDisplayedChild());
		assertEquals("http://m.gadgetlane.example/", pageUrl(flipper.getChildAt(4)));
		assertEquals(View.GONE, list.getVisibility());

		// an open site is shown again rather than reloaded
		flipper.getChildAt(4).findViewById(R.id.show_list).performClick();
		// Row 0 is the first site, which already has a page, so the flipper keeps five children
		// and only switches back to index 0.
		list.performItemClick(null, 0, 0);
		assertEquals(5, flipper.getChildCount());
		assertEquals(0, flipper.getDisplayedChild());

		flipper.getChildAt(0).findViewById(R.id.show_list).performClick();
		group.findViewById(R.id.back).performClick();
		assertEquals(true, group.isFinishing());
	}
}
