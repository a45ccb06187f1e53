package com.zenrevio;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

/**
 * Opens the airport search dialog for the default location in Settings. pgroup is the Settings
 * screen in front (set in SettingsActivity.onCreate), so the dialog has a window. The search and
 * the pick run in TravelGroup, which writes the defaultairport prefs and dismisses
 * TravelGroup.customizeDialog, so the dialog is handed to it here.
 */
public class Password {
	public static Context pgroup;

	/*Launch Search Dialog*/
	public void callcustomdialog(CustomizeDialog dialog, TextView txttemp, String txttitle, String type) {
		// TravelGroup exists only once its tab was opened: start it in the tab host, as that tab would
		if (TravelGroup.group == null)
			((Tabviewapp) Tabviewapp.tabHost.getContext()).getLocalActivityManager()
					.startActivity("travel", new Intent(pgroup, TravelGroup.class));
		TravelGroup.customizeDialog = dialog;
		TravelGroup.customizeDialog.showdialog(txttemp, txttitle, type);
		TravelGroup.customizeDialog.show();
	}
}
