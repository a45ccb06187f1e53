/*
 * Shows a popup holding a horizontal row of image buttons, one per added action, dropped down
 * below an anchor view. The constructor builds the row and wraps it in a wrap-content, focusable
 * window. addActionItem appends a button to that row, and show and dismiss open and close the
 * window.
 */
package com.zenrevio;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A popup row of icon buttons, one per {@link ActionItem}, shown below the view it is anchored to.
 */
public class QuickAction {
	private final View anchor;
	private final LinearLayout track;
	private final PopupWindow window;

	public QuickAction(View anchor) {
		this.anchor = anchor;
		Context context = anchor.getContext();
		track = new LinearLayout(context);
		track.setOrientation(LinearLayout.HORIZONTAL);
		window = new PopupWindow(track, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem action) {
		ImageButton button = new ImageButton(anchor.getContext());
		button.setImageDrawable(action.icon);
		// Nothing here closes the popup when a button is clicked; the action's own listener has to
		// call dismiss if the popup should close.
		button.setOnClickListener(action.listener);
		track.addView(button);
	}

	public void show() {
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
