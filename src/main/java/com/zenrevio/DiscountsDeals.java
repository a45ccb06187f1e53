/*
 * Shows a list of offer rows, each of which opens a fixed web address in the Webview screen when
 * tapped. Every row handler first checks connectivity and, when offline, shows a managed
 * no-network dialog instead of launching anything. All handlers share one Intent built in
 * onCreate. Each sets the same "title" and "url" extras on it and starts it with request code 1,
 * while the back button just finishes the screen.
 */
package com.zenrevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garvero.airport.R;

public class DiscountsDeals extends Activity {
	private Button back;
	private RelativeLayout layout_hotels, layout_marriot, layout_bestwestern,
			layout_motel6, layout_dollar, layout_thrifty, layout_expedia,
			layout_expediafh;
	/**
	 * Reused by every row handler; each tap overwrites both the "title" and "url" extras before
	 * starting, so a launch never carries the previous row's address.
	 */
	private Intent intent;
	/**
	 * Passed to showDialog and matched in onCreateDialog; the Activity keeps the dialog it builds
	 * for this id, so onCreateDialog runs for it only on the first offline tap.
	 */
	private final static int DIALOG_NO_NETWORK = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discountsdeals);
		back = (Button) this.findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Created here, after the layout is set and before any listener can fire, so every handler
		// below finds it non-null.
		intent = new Intent().setClass(this, Webview.class);
		layout_expedia = (RelativeLayout) findViewById(R.id.layout_expedia);
		layout_expedia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked on every tap rather than once in onCreate, because connectivity can
				// change while the screen is open.
				if (!isOnline()){
					showDialog(DIALOG_NO_NETWORK);
					return;
				}
				intent.putExtra("title", "Back");
				intent.putExtra("url",
						"http://www.kqzyfj.com/click-5232933-10790295");
				startActivityForResult(intent, 1);

			}
		});
		layout_bestwestern = (RelativeLayout) findViewById(R.id.layout_bestwestern);
		layout_bestwestern.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isOnline()){
					showDialog(DIALOG_NO_NETWORK);
					return;
				}
				intent.putExtra("title", "Back");
				intent.putExtra("url",
						"http://www.kqzyfj.com/click-5232933-10526391");
				startActivityForResult(intent, 1);

			}
		});
		layout_motel6 = (RelativeLayout) findViewById(R.id.layout_motel6);
		layout_motel6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isOnline()){
					showDialog(DIALOG_NO_NETWORK);
					return;
				}
				intent.putExtra("title", "Back");
				intent.putExtra("url",
						"http://www.anrdoezrs.net/click-5232933-10696040");
				startActivityForResult(intent, 1);

			}
		});
		layout_hotels = (RelativeLayout) findViewById(R.id.layout_hotels);
		layout_hotels.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isOnline()){
					showDialog(DIALOG_NO_NETWORK);
					return;
				}
				intent.putExtra("title", "Back");
				intent.putExtra("url",
						"http://www.tkqlhce.com/click-5232933-10772148");
				startActivityForResult(intent, 1);

			}
		});
		layout_marriot = (RelativeLayout) findViewById(R.id.layout_marriot);
		layout_marriot.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isOnline()){
					showDialog(DIALOG_NO_NETWORK);
					return;
				}
				intent.putExtra("title", "Back");
				intent.putExtra("url",
						"http://www.anrdoezrs.net/click-5232933-10478429");
				startActivityForResult(intent, 1);

			}
		});
		layout_expediafh = (RelativeLayout) findViewById(R.id.layout_expediafh);
		layout_expediafh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isOnline()){
					showDialog(DIALOG_NO_NETWORK);
					return;
				}
				intent.putExtra("title", "Back");
				intent.putExtra("url",
						"http://www.kqzyfj.com/click-5232933-10790295");
				startActivityForResult(intent, 1);

			}
		});
		layout_thrifty = (RelativeLayout) findViewById(R.id.layout_thrifty);
		layout_thrifty.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isOnline()){
					showDialog(DIALOG_NO_NETWORK);
					return;
				}
				intent.putExtra("title", "Back");
				intent.putExtra(
						"url",
						"http://click.linksynergy.com/fs-bin/click?id=a7nLsu8Sfx0&offerid=171424.10000030&type=3&subid=0");
				startActivityForResult(intent, 1);

			}
		});
		layout_dollar = (RelativeLayout) findViewById(R.id.layout_dollar);
		layout_dollar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isOnline()){
					showDialog(DIALOG_NO_NETWORK);
					return;
				}
				intent.putExtra("title", "Back");
				intent.putExtra(
						"url",
						"http://click.linksynergy.com/fs-bin/click?id=a7nLsu8Sfx0&offerid=171423.10000003&type=3&subid=0");
				startActivityForResult(intent, 1);

			}
		});
	}


	/**
	 * Also returns true while a network is still connecting, so a tap during connection setup
	 * still launches the page. getActiveNetworkInfo returns null when there is no default network,
	 * and the null check turns that into false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo netInfo = cm.getActiveNetworkInfo(); 
		if (netInfo != null && netInfo.isConnectedOrConnecting()) { 
			return true; 
		}
		return false; 
	}	


   /**
    * Reached through the managed-dialog path: showDialog(id) calls this two-argument overload, and
    * the returned dialog is kept and reshown on later calls. The alert has only a title and icon,
    * no buttons, so the user closes it with the back key.
    */
   protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        switch(id) {
        case DIALOG_NO_NETWORK:
            dialog = new AlertDialog.Builder(DiscountsDeals.this)
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle("No Network Available")
                .create();
            break;
        // Any other id returns null, so nothing is shown for it.
        default:
            dialog = null;
        }
        return dialog;
    }
}
