package com.zenrevio;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ViewFlipper;

/**
 * Hosts the US travel tools in one flipper. ToolsActivity is child 0; the tools it opens
 * (Travelguides, BaggageFees, Pets and PetsHotels) are pushed above it and popped back to it.
 */
public class ToolsGroup extends ActivityGroup {

	// Set in onCreate, before ToolsActivity starts, so its clicks and the children can reach the group.
	public static ToolsGroup toolsgroup;
	public ViewFlipper toolsflipper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toolsgroup = this;
		toolsflipper = new ViewFlipper(this);
		View view = getLocalActivityManager().startActivity("ToolsActivity",
				new Intent(this, ToolsActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		toolsflipper.addView(view);
		setContentView(toolsflipper);
	}

	// A pushed tool goes back to child 0; at child 0 the group closes.
	@Override
	public void onBackPressed() {
		if (toolsflipper.getChildCount() > 1) {
			toolsflipper.removeViews(1, toolsflipper.getChildCount() - 1);
			toolsflipper.setDisplayedChild(0);
		} else {
			finish();
		}
	}
}
