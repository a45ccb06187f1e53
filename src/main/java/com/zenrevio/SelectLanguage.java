/*
 * Shows languages with flags, lets the user tick one and, when done is pressed, stores the chosen
 * language, region and country in the "preference" store. Four resource arrays are indexed by the
 * same list position, so they must stay in the same order. onListItemClick updates the pending
 * choice and the tick that FlagAdapter draws through the shared chked field. On done, apps whose
 * package name has "shopping" as its third segment finish at once; others run GetCanShop, which
 * asks a remote service through getShopStatus whether shopping is enabled for the chosen country
 * and then finishes.
 */
package com.zenrevio;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvero.airport.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class SelectLanguage extends ListActivity{
	
	private String[] languages;
	private FlagAdapter adapter;
	/**
	 * Index of the ticked row; read by FlagAdapter.getView and changed by onListItemClick.
	 */
	private int chked=0;
	private String[] lang_codes;
	private String[] region_array;
	private String[] country_code;
	private SharedPreferences myPrefs;
	//Defaults
	private String lang_code="en";
	private String region= "wo";
	private String country="US";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myPrefs = getSharedPreferences("preference",MODE_PRIVATE);
		setContentView(R.layout.selectairline); 
		TextView heading = (TextView)findViewById(R.id.heading);
		heading.setTextSize(16);
		heading.setText(R.string.app_name);
		Button done = (Button)findViewById(R.id.done);
		done.setVisibility(View.VISIBLE);
		languages=this.getResources().getStringArray(R.array.language_names);
		lang_codes=this.getResources().getStringArray(R.array.language_codes);
		region_array=this.getResources().getStringArray(R.array.region);
		country_code=this.getResources().getStringArray(R.array.country_code);
		String[] pkg_name=this.getPackageName().split("[.]");
		// The package name is split on dots and needs at least three segments here. Example: a
		// fourth segment "can" pre-ticks row 1, any other fourth segment longer than two
		// characters pre-ticks row 4, and a shorter one keeps row 0.
		if(pkg_name[2].equalsIgnoreCase("shopping")&&pkg_name.length>3)
		{	
			if(pkg_name[3].length()>2){
				if(pkg_name[3].equalsIgnoreCase("can"))
					chked=1;
				else
					chked=4;
			}
		}
		// Icons are taken by list position, so this array must follow the order of language_names.
		TypedArray icons = this.getResources().obtainTypedArray(
        R.array.language_icons);
		adapter=new FlagAdapter(this, R.layout.select_language,languages,icons);
		setListAdapter(adapter);
		done.setOnClickListener(new View.OnClickListener(){
 			@Override
			public void onClick(View arg0) {
 				
 			  		SharedPreferences.Editor prefsEditor = myPrefs.edit(); 		
 			  		prefsEditor.putString("default_language_code",lang_code);
 			  		prefsEditor.putString("region",region);
 			  		prefsEditor.putString("country_of_res",country);
 			  	String[] pkg_name=getPackageName().split("[.]");
				// Shopping builds switch every show flag and the shopper flag on without asking
				// the server.
				if(pkg_name[2].equalsIgnoreCase("shopping"))
				{
	 			  		
	 			  		prefsEditor.putInt("show_travel", 1);
				  		prefsEditor.putInt("show_airline", 1);
				  		prefsEditor.putInt("show_hotel", 1);
				  		prefsEditor.putInt("show_car", 1);
				  		prefsEditor.putBoolean("shopper_app_enabled",  true);
	 			  		prefsEditor.commit();
	 			  		setResult(RESULT_OK);
	 			  		finish();
				}
				else
				{	// the show flags are not set for Russian, Japanese, Chinese and Korean
				if(lang_code.equalsIgnoreCase("ru")||lang_code.equalsIgnoreCase("ja")||lang_code.equalsIgnoreCase("zh")||lang_code.equalsIgnoreCase("ko")){}
		  		else
		  		{
		  			prefsEditor.putInt("show_travel", 1);
		  			prefsEditor.putInt("show_airline", 1);
			  		prefsEditor.putInt("show_hotel", 1);
	 			  	prefsEditor.putInt("show_car", 1);
		  		}
		  			prefsEditor.commit();
		  			setResult(RESULT_OK);
		  			// The activity finishes later, in onPostExecute, once the remote check
		  			// returns.
		  			new GetCanShop().execute();
				}
			}
 		});
		
		
		
	}
	
	private class GetCanShop extends AsyncTask<String, Void, String>
    {
    		ProgressDialog dia;
    		    		   		
    		@Override
    		protected void onPreExecute(){
    		// An indeterminate, cancelable dialog stays up while the check runs off the main
    		// thread.
    		dia = ProgressDialog.show(SelectLanguage.this, null, null, true, true);
    		super.onPreExecute();
    		}
    		@Override
    		protected String doInBackground(String... params) 
    		{
 				String s;
				try {
					s = getShopStatus();
				} catch (Exception e) {					
					e.printStackTrace();
					// On any failure a value other than "y" or "n" is returned, so the stored
					// shopper flag stays as it was.
					s="xxx";
				}
 				return s;
    		}
    		
    		@Override
    		protected void onPostExecute(String result){
    			SharedPreferences.Editor prefsEditor = myPrefs.edit();
    			// Only "y" or "n", in any case, change the flag; any other reply keeps the stored
    			// value, and the screen finishes either way.
    			if(result.equalsIgnoreCase("y")){    				  			
    					prefsEditor.putBoolean("shopper_app_enabled",  true);
    			}
    			else if(result.equalsIgnoreCase("n")){				
    					prefsEditor.putBoolean("shopper_app_enabled",  false);
    			}    			
    			prefsEditor.commit();
    			dia.dismiss() ; 
    			finish();    			  						 						
     		}
    		    		
    }
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {	
		// One position indexes all three aligned arrays; these pending values are written only
		// when done is pressed.
		lang_code=lang_codes[position].toLowerCase();
		region = region_array[position].toLowerCase();
		country = country_code[position];	
		chked=position;
		adapter.notifyDataSetChanged();
		// Rows 0 to 12 turn show_reward on and later rows turn it off, saved at once; e.g. row 13
		// stores false.
		if(position>12){
			SharedPreferences.Editor prefsEditor = myPrefs.edit(); 
	  		prefsEditor.putBoolean("show_reward",false);
	  		prefsEditor.commit();
		}
		else{
			SharedPreferences.Editor prefsEditor = myPrefs.edit(); 
	  		prefsEditor.putBoolean("show_reward",true);
	  		prefsEditor.commit();
		}
		
	} 
	
	@Override
    public void onBackPressed() {
		Intent intent = getIntent();
		String str = intent.getStringExtra("from");
		// Back closes the screen only when the caller passed a "from" extra; otherwise it does
		// nothing and the user has to press done.
		if(str != null)
			super.onBackPressed();
    }

	
 private class FlagAdapter extends ArrayAdapter<String>{

         private LayoutInflater mInflater;
         private String[] mStrings;
         private TypedArray mIcons;
         private int mViewResourceId;

         public FlagAdapter(Context ctx, int viewResourceId, String[] strings, TypedArray icons) {
             super(ctx, viewResourceId, strings);
             mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
             mStrings = strings;
             mIcons = icons;
             mViewResourceId = viewResourceId;
         }

         @Override
         public int getCount() {
        	 return this.mStrings.length;
         }

         @Override
         public View getView(int position, View convertView, ViewGroup parent) {
             // A new row is inflated on every call, and the tick appears only on the row whose
             // position equals chked.
             convertView = mInflater.inflate(mViewResourceId, null);
             ImageView iv = (ImageView) convertView.findViewById(R.id.language_icon);
             iv.setImageDrawable(this.mIcons.getDrawable(position));
             TextView tv = (TextView)convertView.findViewById(R.id.language_text);
             tv.setText(mStrings[position]);
             ImageView chkbox = (ImageView)convertView.findViewById(R.id.chkbox);
             if(position==chked)
            	 chkbox.setVisibility(View.VISIBLE);
             else
            	 chkbox.setVisibility(View.INVISIBLE);
             return convertView;
            
         }

         @Override
         public String getItem(int position) {
             return mStrings[position];
         }

         @Override
         public long getItemId(int position) {
             return position;
         }
 }
 
 private String getShopStatus() throws Exception{
	 		String urlstr="http://www.app-host.example/shoppersapp/rpc/canshop.php?countrycode="+ country;	
			// Any whitespace in the country code becomes %20 before the URL is built.
			urlstr=urlstr.replaceAll("\\s", "%20");
			URL updateURL = new URL(urlstr);		
			URLConnection conn = updateURL.openConnection();
			InputStream is = conn.getInputStream();
		    BufferedInputStream bis = new BufferedInputStream(is);
		    ByteArrayBuffer baf = new ByteArrayBuffer(100);
		    int current = 0;
		    try {
		       // The reply is read one byte at a time into a growable buffer, and the stream is
		       // closed even if reading throws.
		       while((current = bis.read()) != -1){
		          baf.append((byte)current);
		       }
		    } finally {
		       bis.close();
		    }

		/* Convert the Bytes read to a String. */
		    String html = new String(baf.toByteArray());	
			// The reply must parse as a JSON object with an "enabled" field; otherwise an
			// exception reaches doInBackground, which catches it.
			JSONObject json=new JSONObject(html);
			
			return json.getString("enabled");
	 	}
  
    }
