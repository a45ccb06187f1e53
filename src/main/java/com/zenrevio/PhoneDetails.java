/*
 * Shows one directory entry whose title, phone number and site URLs arrive as intent extras,
 * letting the user confirm and dial the number or open web pages in Webview. A background task
 * fetches site info JSON for the "site" extra and stores four URL fields, which onPostExecute and
 * launchStore/launchGift then read. The store and gift rows are made visible only after that fetch
 * succeeds with a non-empty URL, and each launcher prefers the mobile URL, falling back to the
 * desktop one when the mobile one is empty.
 */
package com.zenrevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrevio.utils.Utils;
import com.garvero.airport.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class PhoneDetails extends Activity{

	private TextView title, tv_phoneno;
	private ImageView fb, twitter, wiki;
	private RelativeLayout layout_phone, layout_store, layout_gift;
	private String phoneNo, gift_card, gift_card_dtop, store_loc, 
	store_loc_dtop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_details);
		
		title = (TextView) findViewById(R.id.title);
		tv_phoneno = (TextView) findViewById(R.id.phoneno);
		fb = (ImageView) findViewById(R.id.fb);
		twitter = (ImageView) findViewById(R.id.twitter);
		wiki = (ImageView) findViewById(R.id.wiki);
		
		layout_phone = (RelativeLayout) findViewById(R.id.layout_phone);
		layout_store = (RelativeLayout) findViewById(R.id.layout_store);
		layout_gift = (RelativeLayout) findViewById(R.id.layout_gift);
		
		// The social icons of the shared layout are never used here.
		wiki.setVisibility(android.view.View.GONE);
		fb.setVisibility(android.view.View.GONE);
		twitter.setVisibility(android.view.View.GONE);
		
		// The extras must carry "phone"; getExtras() is dereferenced directly.
		phoneNo = getIntent().getExtras().getString("phone");
		
		title.setText(getIntent().getExtras().getString("title"));
		tv_phoneno.setText(phoneNo);
		
		layout_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(PhoneDetails.this)
		 		.setIcon(R.drawable.alert_dialog_icon)
		 		.setTitle(getString(R.string.call)+PhoneNumberUtils.formatNumber(phoneNo+""))
		 		.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		 		    public void onClick(DialogInterface dialog, int whichButton) {
		 		       // The stored number is stripped of separators, reformatted and passed
		 		       // through Utils.removedash; call strips separators again before building
		 		       // the URI.
		 		       call(Utils.removedash(PhoneNumberUtils.formatNumber(PhoneNumberUtils.stripSeparators(phoneNo))));
		 		    }
		 		})
		 		.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
		 		    public void onClick(DialogInterface dialog, int whichButton) {
		 		    	removeDialog(1);
		 		    }
		 		}).setOnCancelListener(new DialogInterface.OnCancelListener(){

					@Override
					public void onCancel(DialogInterface dialog) {
						removeDialog(1);
						
					}
						
				})
		 		.show();
			}
		});
		
		// Runs on the thread pool so the fetch does not queue behind other AsyncTasks; the task
		// takes no parameters.
		new AsyncSiteInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (String[]) null);
	}
	 
    private void call(String number) {
       try {
           Intent callIntent = new Intent(Intent.ACTION_CALL);
           callIntent.setData(Uri.parse("tel:"+PhoneNumberUtils.stripSeparators(number)));
           startActivity(callIntent);
       	} catch (ActivityNotFoundException e) {
       		// Devices with no dialer show a short toast instead of failing.
       		Toast.makeText(this, R.string.directory_call_not_available, Toast.LENGTH_SHORT).show();
       	}
   }
    public void launchSite(View v) {
        Intent intent = new Intent();
        intent.setClass(PhoneDetails.this, Webview.class);
        // An empty "mob_url" falls back to "url"; e.g. mob_url "" and url set means the desktop
        // page opens. The "mob_url" extra must be present.
        if(getIntent().getStringExtra("mob_url").equalsIgnoreCase(""))
        	intent.putExtra("url", getIntent().getStringExtra("url"));
        else
        	intent.putExtra("url", getIntent().getStringExtra("mob_url"));
        intent.putExtra("title", getString(R.string.back));
    	startActivity(intent);
       }
    public void launchStore(View v) {
        Intent intent = new Intent();
        intent.setClass(PhoneDetails.this, Webview.class);
        // store_loc is set only by a successful fetch, which is what makes the store row visible.
        if(store_loc.equalsIgnoreCase(""))
        	intent.putExtra("url", store_loc_dtop);
        else
	        intent.putExtra("url", store_loc);
        intent.putExtra("title", getString(R.string.back));
    	startActivity(intent);
       }
    public void launchGift(View v) {
        Intent intent = new Intent();
        intent.setClass(PhoneDetails.this, Webview.class);
        if(gift_card.equalsIgnoreCase(""))
        	intent.putExtra("url", gift_card_dtop);
        else
	        intent.putExtra("url", gift_card);
        intent.putExtra("title", getString(R.string.back));
    	startActivity(intent);
    }
	/**
	 * Both spellings close the activity; taking a View lets either serve as a click handler.
	 */
	public void finsih(View v) {
		finish();
	}
	public void finish(View v) {
		finish();
	}
	private class AsyncSiteInfo extends AsyncTask<String,Void,String>{

		@Override
		protected String doInBackground(String... params) {
			String result=null;
			try {
				// The "site" extra is appended to the query string as given.
				String web1="http://www.shopperssite.example/shoppersapp/rpc/siteinfo.php?site="+getIntent().getStringExtra("site");

				URL updateURL=new URL(web1);

				URLConnection conn=updateURL.openConnection();
				InputStream is=conn.getInputStream();
				BufferedInputStream bis=new BufferedInputStream(is);
				// Bytes are read one at a time into a buffer that starts at 50 bytes and grows;
				// the stream is closed in finally even if reading fails.
				ByteArrayBuffer baf=new ByteArrayBuffer(50);
				int current=0;

				try {
					while((current!=-1)){
						current=bis.read();
						if(current!=-1)
							baf.append((byte)current);
					}
				} finally {
					bis.close();
				}
				String html=new String(baf.toByteArray());
				// Any missing key makes getString throw, which lands in the catch and leaves
				// result null.
				JSONObject obj=new JSONObject(html);
				gift_card = obj.getString("gift_card_url_mobile");
				gift_card_dtop = obj.getString("gift_card_url");
				store_loc = obj.getString("store_locator_url_mobile");
				store_loc_dtop = obj.getString("store_locator_url");
				// An empty string marks success; only null means failure to onPostExecute.
				result="";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// a null result means the site info could not be loaded
			if(result == null)
				return;
			// A row appears if either variant is non-empty; e.g. gift_card "" with gift_card_dtop
			// set shows the gift row, and launchGift then opens the desktop URL.
			if(!gift_card.equalsIgnoreCase("") || !gift_card_dtop.equalsIgnoreCase("")){
				layout_gift.setVisibility(View.VISIBLE);
			}
			if(!store_loc.equalsIgnoreCase("") || !store_loc_dtop.equalsIgnoreCase(""))
				layout_store.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}			
	}
}
