package com.zenrevio;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

/**
 * Opens the airport search dialog for the default location in Settings. pgroup is the Settings
 * screen in front (set in SettingsActivity.onCreate), so the dialog has a window. The search and
 * the pick run in TravelGroup, which writes the defaultairport prefs and dismisses
 * TravelGroup.customizeDialog, so the dialog is handed to it here. The tab host starts TravelGroup
 * only when the travel tab is chosen (the airport layout has none unless show_travel is 1), so
 * when it is not running it is started here in the tab host, unseen. Its id is no tab's tag: the
 * travel tab, when chosen later, starts its own, whose flight form shows the new default.
 */
public class Password {
	public static Context pgroup;

	/*Launch Search Dialog*/
	public void callcustomdialog(CustomizeDialog dialog, TextView txttemp, String txttitle, String type) {
		if (TravelGroup.group == null)
			((ActivityGroup) Tabviewapp.tabHost.getContext()).getLocalActivityManager().startActivity("settings",
					new Intent(pgroup, TravelGroup.class));
		TravelGroup.customizeDialog = dialog;
		TravelGroup.customizeDialog.showdialog(txttemp, txttitle, type);
		TravelGroup.customizeDialog.show();
	}
}
