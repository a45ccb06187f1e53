/*
 * Shows shop search results for several sites, each as an embedded ShopperWebview whose decor view
 * sits in a ViewFlipper, with a button per site in footer_tab. temp_sites holds the site names in
 * the same order as the flipper's children. Each add or remove rebuilds the buttons from it, so
 * button ids equal flipper indexes and the button at index child is highlighted. Picking a site in
 * the list either jumps to its open page or adds a new mobile page, first dropping the oldest page
 * when five or more are open. The static group field exposes the running instance and is cleared
 * on back and on destroy.
 */
package com.zenrevio.shopping;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garvero.airport.R;

import java.util.ArrayList;

public class ShopperResultGroup extends ActivityGroup {
	private LinearLayout root_view;
	private RelativeLayout header,bottom_bar;
	private ListView listV;
	private ViewFlipper wflipper;
	private LinearLayout footer_tab;
	/**
	 * Index of the highlighted button, which also matches the flipper child being shown.
	 */
	private int current_pos = 0;
	private TextView back;
	private ImageView backi;
	/**
	 * Site names in flipper order; every removal from the flipper must remove the same index here.
	 */
	private ArrayList<String> temp_sites = new ArrayList<String>();
	/**
	 * Taken from the sites array, so urls and types must be at least as long.
	 */
	private int total_select;
	private String[] urls;
	private String[] types;
	private String[] sites;
	private ArrayList<String> site_list;
	/**
	 * Flipper index to highlight the next time addIcon builds the buttons.
	 */
	int child = 0;
	/**
	 * Static handle to the live instance, set in onCreate and cleared in onBackPressed and
	 * onDestroy.
	 */
	public static ShopperResultGroup group;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_result_group);
		types = getIntent().getStringArrayExtra("typesArray");
		sites = getIntent().getStringArrayExtra("sitesArray");
		urls = getIntent().getStringArrayExtra("urlsArray");
		site_list = getIntent().getStringArrayListExtra("site_list");
		total_select = sites.length;
		bottom_bar = (RelativeLayout)findViewById(R.id.bottom_bar);
		header = (RelativeLayout)findViewById(R.id.header);
		footer_tab = (LinearLayout)findViewById(R.id.footer_tab);
		root_view = (LinearLayout)findViewById(R.id.root_view);
		listV = (ListView)findViewById(R.id.listV);
		wflipper = (ViewFlipper)findViewById(R.id.wflipper);
		backi = (ImageView)findViewById(R.id.backi);
		back = (TextView)findViewById(R.id.back);
		group = this;
		
    	backi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

    	back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
		bottom_bar.setVisibility(RelativeLayout.VISIBLE);
		// Each selected site gets a page and a button whose id is i, which matches its flipper
		// index.
		for(int i = 0;i < total_select;i++){
			Intent intent = new Intent(ShopperResultGroup.this,ShopperWebview.class);
			intent.putExtra("url", urls[i]);
			intent.putExtra("site", sites[i]);
			intent.putExtra("type",types[i]);
			intent.putExtra("searchText",getIntent().getStringExtra("searchText"));
			intent.putExtra("country_code",getIntent().getStringExtra("country_code"));
			intent.putExtra("language",getIntent().getStringExtra("language"));
			intent.putExtra("category",getIntent().getStringExtra("category"));
			temp_sites.add(sites[i]);
			// Each page's decor view is tagged with its site name, and the item click handler
			// matches on that tag.
			final View view = getLocalActivityManager().startActivity("ShopperWV",intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
			view.setTag(sites[i]);
			wflipper.addView(view);
			footer_tab.addView(addIcon(sites[i], i));
		}
		
		listV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				// Membership is checked case-sensitively, but the page is looked up with
				// equalsIgnoreCase against each view's tag.
				if(temp_sites.contains(site_list.get(position))){
					for(int i = 0;i < wflipper.getChildCount();i++){
						if(wflipper.getChildAt(i).getTag().toString().equalsIgnoreCase(site_list.get(position))){
							listV.setVisibility(ListView.GONE);
							header.setVisibility(RelativeLayout.GONE);
							wflipper.setVisibility(ViewFlipper.VISIBLE);
							wflipper.setDisplayedChild(i);
							child = i;
							// Rebuilds the buttons so the one at the new child index is
							// highlighted.
							footer_tab.removeAllViews();
							for(int j = 0;j < temp_sites.size();j++){
								footer_tab.addView(addIcon(temp_sites.get(j), j));
							}
							return;
						}
					}
				}else{
					// Caps the flipper at five pages: for example, with five open, index 0 and its
					// name are dropped, leaving four, and the new page goes in at index 4.
					if(wflipper.getChildCount()>4){
						wflipper.removeViewAt(0);
						temp_sites.remove(0);
						addNewChild(position,wflipper.getChildCount());
					}else{
						addNewChild(position,wflipper.getChildCount());
					}
				}
			}
		});
	
	}
	
	private Button addIcon(String value,int pos){
		Button item = new Button(this);

		item.setTypeface(Typeface.DEFAULT_BOLD);
		item.setBackgroundColor(Color.TRANSPARENT);
		item.setSingleLine();

		// For example, 50 dp at density 2.0 is 100 px wide.
		int width = dpToPixels(this, 50); 

		LayoutParams params = new LinearLayout.LayoutParams(width,LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 0, 0, 0);
		item.setLayoutParams(params);
		// The id is the index used by the click listener both as the button index in footer_tab
		// and as the flipper child.
		item.setId(pos);

		item.setTag(value);
		item.setText(value);
		item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		item.setTextColor(Color.WHITE);

		// Highlights the button for the page being shown and records it as current_pos.
		if(pos == child){
			item.setTextColor(Color.BLACK);
			item.setBackgroundColor(Color.YELLOW);
			current_pos = child;
		}
		
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves the highlight from the current button to the clicked one and shows the
				// matching page; clicking the current button does nothing.
				if(v.getId() != current_pos){
					((Button)footer_tab.getChildAt(v.getId())).setTextColor(Color.BLACK);
					((Button)footer_tab.getChildAt(v.getId())).setBackgroundColor(Color.YELLOW);
					((Button)footer_tab.getChildAt(current_pos)).setTextColor(Color.WHITE);
					((Button)footer_tab.getChildAt(current_pos)).setBackgroundColor(Color.TRANSPARENT);
					current_pos = v.getId();
					wflipper.setDisplayedChild(v.getId());
				}
			}
		});
		
		return item;
	}
	
	private static int dpToPixels(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating to round to the nearest pixel: 50 dp at 1.5 gives 75.5, which
		// becomes 75.
		return (int)(dp * scale + 0.5f);
	  }
	
	/**
	 * Removes the displayed page and its name at the same index, then shows the first page. When
	 * no pages remain, it shows the list instead.
	 */
	public void deleteView(View v){
		temp_sites.remove(wflipper.getDisplayedChild());
		wflipper.removeView(wflipper.getCurrentView());
		child = 0;
		wflipper.setDisplayedChild(0);
		footer_tab.removeAllViews();
		for(int i = 0;i < temp_sites.size();i++){
			footer_tab.addView(addIcon(temp_sites.get(i), i));
		}
		if(wflipper.getChildCount() == 0)
			showList();
	}
	
	public void showList(){
		wflipper.setVisibility(ViewFlipper.GONE);
		header.setVisibility(RelativeLayout.VISIBLE);
		root_view.setBackgroundResource(R.drawable.airportbg);
		listV.setVisibility(ListView.VISIBLE);
		// The list rows come from the "site_list_title" extra, and "header_pos" defaults to 1024
		// when absent.
		listV.setAdapter(new ShoppingGroupAdapter(ShopperResultGroup.this, getIntent().getStringArrayListExtra("site_list_title"),getIntent().getIntExtra("header_pos", 1024)));
	}
	
	public void onBackPressed(){
		// Cleared before the activity finishes so the static handle no longer points at it.
		group = null;
		super.onBackPressed();
	}
	
	/**
	 * Reads the "mobile_url" and "site_list" extras at the same position, so those lists must be
	 * parallel. childIndex is the flipper's count before the add, which is the new view's index.
	 */
	private void addNewChild(int position,int childIndex){
		Intent intent = new Intent(ShopperResultGroup.this,ShopperWebview.class);
		intent.putExtra("url", getIntent().getStringArrayListExtra("mobile_url").get(position));
		intent.putExtra("site", getIntent().getStringArrayListExtra("site_list").get(position));
		intent.putExtra("type", "mobile");
		intent.putExtra("searchText",getIntent().getStringExtra("searchText"));
		intent.putExtra("country_code",getIntent().getStringExtra("country_code"));
		intent.putExtra("language",getIntent().getStringExtra("language"));
		intent.putExtra("category",getIntent().getStringExtra("category"));
		temp_sites.add(getIntent().getStringArrayListExtra("site_list").get(position));
		final View view = getLocalActivityManager().startActivity("ShopperWV",intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
		view.setTag(getIntent().getStringArrayListExtra("site_list").get(position));
		wflipper.addView(view);
		listV.setVisibility(ListView.GONE);
		header.setVisibility(RelativeLayout.GONE);
		// The background is cleared while a page is shown; showList puts it back.
		root_view.setBackgroundResource(0);
		wflipper.setVisibility(ViewFlipper.VISIBLE);
		child = childIndex;
		wflipper.setDisplayedChild(childIndex);
		footer_tab.removeAllViews();
		for(int j = 0;j < temp_sites.size();j++){
			footer_tab.addView(addIcon(temp_sites.get(j), j));
		}
	}

	
	protected void onDestroy(){
		super.onDestroy();
		// Cleared after teardown as well, for exits that do not go through onBackPressed.
		group = null;
	}
}
