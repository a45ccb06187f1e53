package com.zenrevio;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.zenrevio.adapters.PurchaseListAdapter;
import com.zenrevio.billing.IabHelper;
import com.zenrevio.billing.IabResult;
import com.garvero.airport.R;

import java.io.IOException;

/**
 * Lists the airports whose local info can be bought. A row's buy button buys it through the
 * in-app billing helper; a completed purchase unlocks local info in More.
 */
public class PurchaseLocalInfo extends Activity {

	private SharedPreferences myPrefs;
	private DataBaseHelper myDbHelper;
	private Cursor cur;
	private IabHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_local_info);
		myPrefs = getSharedPreferences("preference", MODE_PRIVATE);

		myDbHelper = new DataBaseHelper(this);
		if (!myPrefs.contains("database_set")) {
			try {
				myDbHelper.createDataBase();
			} catch (IOException ioe) {
				throw new Error("Unable to create database");
			}
		}
		try {
			myDbHelper.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}
		cur = myDbHelper.getPurchaseList();
		((ListView) findViewById(R.id.purchase_list)).setAdapter(new PurchaseListAdapter(this, cur, false));

		mHelper = new IabHelper(this);

		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	// Buy button of a purchae_ap_listitem row; its tag is the row's airport code
	public void buyLocalInfo(View view) {
		String sku = view.getTag().toString().toLowerCase();
		mHelper.launchPurchaseFlow(sku, new IabHelper.OnIabPurchaseFinishedListener() {
			public void onIabPurchaseFinished(IabResult result, String sku) {
				if (result.isFailure()) {
					Toast.makeText(PurchaseLocalInfo.this, result.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
				// More shows local info from now on and opens it once on its next resume
				Editor prefsEditor = myPrefs.edit();
				prefsEditor.putBoolean("local_info_ap_purchased", true);
				prefsEditor.putBoolean("in_ap_firstRun", true);
				prefsEditor.commit();
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cur.close();
		myDbHelper.closeDB();
	}
}
