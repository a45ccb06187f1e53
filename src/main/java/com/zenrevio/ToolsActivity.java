/*
 * Shows a screen of tool rows and sends each tap to one of three kinds of destination. Most rows
 * first check connectivity through isOnline, then fill the one shared intent with a title and a
 * fixed url and start the web view screen; an offline tap shows the managed dialog built in
 * onCreateDialog instead. Three rows start an embedded activity through the local activity manager
 * of ToolsGroup.toolsgroup and place its window view in that group's flipper, so the page swaps in
 * place. The two document rows open the camera screen with a type and a title.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvero.airport.R;

public class ToolsActivity extends Activity{
	
	/**
	 * Tappable rows, one per tool. Each is looked up in onCreate and must exist in the toolstab
	 * layout, or the setOnClickListener call on it fails with a null reference.
	 */
	private RelativeLayout 
	layout_calltaxi, 
	layout_airportsecurity, 
	layout_airportconditions, 
	layout_tripadvisory, 
	layout_weather, 
	layout_tripadvisor, 
	layout_trains, 
	layout_seatguru, 
	layout_worldtime, 
	layout_airportparking, 
	layout_currency,
	layout_travelguides,
	layout_passport,
	layout_boardingpass,
	layout_baggagefees, 
	layout_pets;
	
	private ImageView 
	backi;
	
	/**
	 * Built once in onCreate and reused by every web row. Each click overwrites both the title and
	 * url extras before starting, so no value from an earlier tap carries into the next launch.
	 */
	private Intent 
	intent;

	private Button 
	back;
	
	/**
	 * Id for the managed no-network dialog. onCreateDialog matches on it, and later showDialog
	 * calls with this id reuse the dialog built the first time.
	 */
	private static final int
    DIALOG_NO_NETWORK=3;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toolstab);
        
        intent= new Intent().setClass(this, Webview.class);
        
        layout_calltaxi = (RelativeLayout) findViewById(R.id.layout_calltaxi);
        back = (Button) findViewById(R.id.back);
        layout_airportsecurity = (RelativeLayout) findViewById(R.id.layout_airportsecurity);
        layout_airportconditions = (RelativeLayout) findViewById(R.id.layout_airportconditions);
        layout_tripadvisory = (RelativeLayout) findViewById(R.id.layout_tripadvisory);
        layout_weather = (RelativeLayout) findViewById(R.id.layout_weather);
        layout_tripadvisor = (RelativeLayout) findViewById(R.id.layout_tripadvisor);
        layout_trains = (RelativeLayout) findViewById(R.id.layout_trains);
        layout_seatguru = (RelativeLayout) findViewById(R.id.layout_seatguru);
        layout_worldtime = (RelativeLayout) findViewById(R.id.layout_worldtime);
        layout_airportparking = (RelativeLayout) findViewById(R.id.layout_airportparking);
        layout_currency = (RelativeLayout) findViewById(R.id.layout_currency);
        layout_travelguides = (RelativeLayout) findViewById(R.id.layout_travelguides);
        layout_passport = (RelativeLayout) findViewById(R.id.layout_passport);
        layout_boardingpass = (RelativeLayout) findViewById(R.id.layout_boardingpass);
        layout_baggagefees = (RelativeLayout) findViewById(R.id.layout_baggagefees);
        layout_pets = (RelativeLayout) findViewById(R.id.layout_pets);
        
        backi =(ImageView) findViewById(R.id.backi);
        
        layout_calltaxi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An offline tap only shows the dialog and launches nothing, so the user has to
				// tap again once a network is up. Every web row below repeats this
				// check-then-launch pattern with its own url.
				if(!isOnline()){showDialog(DIALOG_NO_NETWORK);}
				
				else{
					intent.putExtra("title","Tools");
					intent.putExtra("url","http://www.1800taxicab.com/1800taxi_iphone.html");
				    // Request code 1 is the same for every web row.
				    startActivityForResult (intent , 1);
				}
			}
		});
        
        back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes this screen and returns to whatever started it.
				finish();
			}
		});
        
        layout_airportsecurity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isOnline()){showDialog(DIALOG_NO_NETWORK);}
				
				else{
				intent.putExtra("title","Tools");
				intent.putExtra("url","http://contact.tsa.dhs.gov/mytsa/wait_times_home.aspx");
			    startActivityForResult (intent , 1);
				}
			}
		});
        
        layout_airportconditions.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isOnline()){showDialog(DIALOG_NO_NETWORK);}
				
				else{
				intent.putExtra("title","Tools");
				intent.putExtra("url","http://www.faa.gov/mobile");
			    startActivityForResult (intent , 1);
				}
			}
		});
        
        layout_tripadvisory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isOnline()){showDialog(DIALOG_NO_NETWORK);}
				
				else{
				intent.putExtra("title","Tools");
				intent.putExtra("url","http://m.usembassy.gov");
			    startActivityForResult (intent , 1);
				}
			}
		});
        
        layout_weather.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isOnline()){showDialog(DIALOG_NO_NETWORK);}
				
				else{
				intent.putExtra("title","Tools");
				intent.putExtra("url","http://i.wund.com");
			    startActivityForResult (intent , 1);
				}
			}
		});
        
        layout_tripadvisor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isOnline()){showDialog(DIALOG_NO_NETWORK);}
				
				else{
				intent.putExtra("title","Tools");
				intent.putExtra("url","http://www.tripadvisor.com/#");
			    startActivityForResult (intent , 1);
				}
			}
		});
        
        layout_trains.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isOnline()){showDialog(DIALOG_NO_NETWORK);}
				
				else{
				intent.putExtra("title","Tools");
				intent.putExtra("url","http://mobile.usablenet.com/mt/http://www.amtrak.com/servlet/ContentServer?pagename=Amtrak/Home");
			    startActivityForResult (intent , 1);
				}
			}
		});
        
        layout_seatguru.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isOnline()){showDialog(DIALOG_NO_NETWORK);}
				
				else{
				intent.putExtra("title","Tools");
				intent.putExtra("url","http://mobile.seatguru.com/");
			    startActivityForResult (intent , 1);
				}
			}
		});
        
        layout_worldtime.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isOnline()){showDialog(DIALOG_NO_NETWORK);}
				
				else{
				intent.putExtra("title","Tools");
				intent.putExtra("url","http://www.worldtimeserver.com/mobile/");
			    startActivityForResult (intent , 1);
				}
			}
		});
        
        layout_airportparking.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isOnline()){showDialog(DIALOG_NO_NETWORK);}
				
				else{
				intent.putExtra("title","Tools");
				intent.putExtra("url","http://www.airportparkingreservations.com/");
			    startActivityForResult (intent , 1);
				}
			}
		});
        
        layout_currency.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isOnline()){showDialog(DIALOG_NO_NETWORK);}
				
				else{
				intent.putExtra("title","Tools");
				intent.putExtra("url","http://www.xe.com/m/");
			    startActivityForResult (intent , 1);
				}
			}
		});
        
        layout_travelguides.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
               
		        // Starting under the fixed id "Travelguides" with clear-top makes the local
		        // activity manager restart any activity already held under that id. getDecorView
		        // returns that activity's whole window view so it can be embedded.
		        final View view =ToolsGroup.toolsgroup.getLocalActivityManager().
                           startActivity("Travelguides", 
                        		   new Intent(ToolsActivity.this,Travelguides.class).
                           addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).
                           getDecorView();
               
            // Trims the flipper back to its first child, which is kept as the base page. For
            // example, with 3 children removeViews(1, 2) drops indexes 1 and 2. The guard skips
            // the call when only the base child is present.
            if (ToolsGroup.toolsgroup.toolsflipper.getChildCount() > 1 ) {
		            
            	ToolsGroup.toolsgroup.toolsflipper.removeViews(1, ToolsGroup.toolsgroup.toolsflipper.getChildCount()-1);
		            
		        }
		        ToolsGroup.toolsgroup.toolsflipper.addView(view);
		        
		        // Shows the view just added. After the trim and one add the count is 2, so child 1
		        // is displayed.
		        ToolsGroup.toolsgroup.toolsflipper.setDisplayedChild(ToolsGroup.toolsgroup.toolsflipper.getChildCount() - 1);
			}
		});
        
        layout_passport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The camera screen gets a type key and a display title. The boarding pass row
				// below differs only in these two values.
				Intent intent = new Intent(ToolsActivity.this , CameraActivity.class);
				intent.putExtra("type", "passport");
				intent.putExtra("title_value", "Passport");
				startActivity(intent);
			
			}
		});
        
        layout_boardingpass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ToolsActivity.this , CameraActivity.class);
				intent.putExtra("type", "boarding");
				intent.putExtra("title_value", "Boarding Pass");
				startActivity(intent);
			
			}
		});
        
        layout_baggagefees.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // Uses the same embed, trim and show steps as the travel guides row, under the id
                // "BaggageFees".
                final View view =ToolsGroup.toolsgroup.getLocalActivityManager().
                                   startActivity("BaggageFees", 
                                		   new Intent(ToolsActivity.this,BaggageFees.class).
                                   addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).
                                   getDecorView();
                       
                    if (ToolsGroup.toolsgroup.toolsflipper.getChildCount() > 1 ) {
        		            
                    	ToolsGroup.toolsgroup.toolsflipper.removeViews(1, ToolsGroup.toolsgroup.toolsflipper.getChildCount()-1);
        		            
        		        }
                    ToolsGroup.toolsgroup.toolsflipper.addView(view);
                    
                    ToolsGroup.toolsgroup.toolsflipper.setDisplayedChild(ToolsGroup.toolsgroup.toolsflipper.getChildCount() - 1);
			}
		});
        
        layout_pets.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

                // Embeds two activities: first under "Pets", then under "PetsHotels" further down.
                final View v1 =ToolsGroup.toolsgroup.getLocalActivityManager().
                                   startActivity("Pets", 
                                		   new Intent(ToolsActivity.this,Pets.class).
                                   addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).
                                   getDecorView();
                       
                    if (ToolsGroup.toolsgroup.toolsflipper.getChildCount() > 1 ) {
        		            
                    	ToolsGroup.toolsgroup.toolsflipper.removeViews(1, ToolsGroup.toolsgroup.toolsflipper.getChildCount()-1);
        		            
        		        }
                    ToolsGroup.toolsgroup.toolsflipper.addView(v1);
                
                	// This view is added after the Pets view with no second trim, so the flipper
                	// ends as base, Pets, then PetsHotels at index 2.
                	final View v2 =ToolsGroup.toolsgroup.getLocalActivityManager().
                	                     startActivity("PetsHotels", 
                	                             new Intent(ToolsActivity.this,PetsHotels.class).
                	                     addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).
                	                     getDecorView();
                
				                ToolsGroup.toolsgroup.toolsflipper.addView(v2);
				                
				                // Index 1 is the Pets view, so Pets is shown and PetsHotels stays
				                // undisplayed at index 2. The other embedded rows show the last
				                // child instead.
				                ToolsGroup.toolsgroup.toolsflipper.setDisplayedChild(1);
			}
		});
    }
    
  //Start of code for no network dialog

  		@Override
  	    protected Dialog onCreateDialog(int id) {
  	        // Only DIALOG_NO_NETWORK is handled; any other id falls through and returns null. The
  	        // alert has an icon and a title but no buttons, so the back key is what closes it.
  	        switch (id) {
  	        case DIALOG_NO_NETWORK:
  	            return new AlertDialog.Builder(this)
  	            .setIcon(R.drawable.alert_dialog_icon)
  	            .setTitle("No Network Available")
  	            .create();
  	        }
  	        return null;
  	    }
  		
  		/**
  		 * Returns true while a default network is connected or still connecting.
  		 * getActiveNetworkInfo gives null when there is none, and the null check turns that case
  		 * into false.
  		 */
  		public boolean isOnline() {
            ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnectedOrConnecting()) {
                return true;
            }
            return false;
        }
}
