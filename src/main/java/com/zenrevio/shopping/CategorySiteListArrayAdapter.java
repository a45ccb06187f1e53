/*
 * Backs a list of shop site names in which rows at positions in selected_items show a check mark,
 * the row at header_pos shows a header label, and every row shows a favicon. getView fills
 * recycled rows through a ViewHolder and starts a DownloadImageTask on the serial executor for any
 * row whose iconset flag is unset. The task loads the icon from a PNG in the app's files
 * directory, named after the row's site code, or downloads it by the row's URL and writes that
 * file. It sets iconset on the background thread, stores the bitmap in favicons on the UI thread,
 * then redraws.
 */
package com.zenrevio.shopping;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvero.airport.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class CategorySiteListArrayAdapter extends ArrayAdapter<String> {
	private final Activity activity;
	/**
	 * Positions whose rows show the check mark. Only the reference is stored, so changes the
	 * caller makes appear on the next getView.
	 */
	private ArrayList<Integer> selected_items;
	private ViewHolder holder = null;
	/**
	 * The one position whose row shows list_header; a value outside 0..size-1 shows it on no row.
	 */
	private int header_pos;
	private OnTouchListener mTouchListener;
	private ArrayList<String> site_code_array, url_array, array;
	/**
	 * Parallel to the names list and indexed by position. iconset marks rows whose icon is loaded
	 * or being written, and favicons holds the bitmap once onPostExecute runs.
	 */
	private Bitmap[] favicons; 
	private boolean[] iconset;
	private HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

	CategorySiteListArrayAdapter(Activity activity, ArrayList<String> site_names,ArrayList<String> url_array,ArrayList<String> site_code_array,ArrayList<Integer> selected_items,OnTouchListener listener, int header_pos) {
		super(activity, R.layout.shopping_list_row, site_names);
		assert activity != null;
		this.activity = activity;
		this.selected_items = selected_items;
		this.header_pos = header_pos;
		this.url_array = url_array;
		this.site_code_array = site_code_array;
		mTouchListener = listener;
		this.array = site_names;

		// Names map to their positions for getItemId. With duplicate names the later position
		// overwrites the earlier one, so both rows report the same id.
		for (int i = 0; i < site_names.size(); i++) {
			mIdMap.put(array.get(i), i);
		}
		
		// Sized once here, so the names list must not grow after construction, or getView would
		// index past these arrays.
		favicons = new Bitmap[site_names.size()];
		iconset = new boolean[site_names.size()];
	}
	
	public String getItem(int position){
		return array.get(position);
	}
	
	public View getView(int position,View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.shopping_list_row, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.names);
			holder.list_header = (TextView) convertView.findViewById(R.id.list_header);
			holder.chkbox = (ImageView) convertView.findViewById(R.id.chkbox);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		 // Every field is set on every call, because a recycled view still carries the previous
		 // row's text, check mark and header.
		 holder.name.setText(array.get(position));
		 
		boolean exist = false;
		for (int i = 0; i < selected_items.size(); i++) {
			// The Integer from the list is unboxed before comparing, so this compares values, not
			// references.
			if (selected_items.get(i) == position) {
				exist = true;
				break;
			}
		}
		if (exist)
			holder.chkbox.setVisibility(ImageView.VISIBLE);
		else
			holder.chkbox.setVisibility(ImageView.GONE);

		if (position == header_pos)
			holder.list_header.setVisibility(TextView.VISIBLE);
		else
			holder.list_header.setVisibility(TextView.GONE);

		// The position tag lets onPostExecute tell whether this view still shows the row the
		// download was started for.
		holder.icon.setTag(position);
		if(!iconset[position])
			new DownloadImageTask(position, holder.icon).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,"http://www.google.com/s2/favicons?domain=" + url_array.get(position));
		else
			holder.icon.setImageBitmap(favicons[position]);
		
		return convertView;
	}
	@Override
	public long getItemId(int position) {
	    String item = getItem(position);
	    // Unboxes the map value, so the item must be a name that was present at construction.
	    return mIdMap.get(item);
	}

	@Override
	public boolean hasStableIds() {
	    return true;
	}

	private class ViewHolder {
		private TextView name, list_header;
		private ImageView icon, chkbox;
	}
	
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;
	    int pos;

	    public DownloadImageTask(int pos, ImageView bmImage) {
	        this.bmImage = bmImage;
	        this.pos = pos;
	    }

	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap bitmap = null;
	        // The cache file name is the site code plus ".png", so rows that share a site code
	        // share one icon file.
	        File file = new File(activity.getFilesDir().getAbsolutePath() +"/"+ site_code_array.get(pos) + ".png");
	        if (file.exists()) {
	        	// The flag is set before decoding, so getView stops starting new tasks for this
	        	// row, even while favicons is still empty.
	        	iconset[pos] = true;
	        	bitmap = BitmapFactory.decodeFile(activity.getFilesDir().getAbsolutePath() +"/"+ site_code_array.get(pos) + ".png");
	        }else{
		        try {
		            InputStream in = new URL(urldisplay).openStream();
		            try {
			            // An undecodable response gives a null bitmap, which makes compress throw
			            // below; the catch then clears the flag so a later getView retries.
			            bitmap = BitmapFactory.decodeStream(in);
			            iconset[pos] = true;
						FileOutputStream out = new FileOutputStream(activity.getFilesDir().getAbsolutePath() +"/"+ site_code_array.get(pos) + ".png");
						try {
				            // PNG is lossless, so the quality argument of 100 has no effect on the
				            // output.
				            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						} finally {
							out.close();
						}
		            } finally {
			            in.close();
		            }
		        } catch (Exception e) {
		        	iconset[pos] = false;
		            e.printStackTrace();
		        }
	        }
	        return bitmap;
	    }

	    /**
	     * Stores the bitmap by position and redraws, so the next getView for this row takes the
	     * cached branch. The view gets it only while it still shows pos, as a recycled view may
	     * show another row by now.
	     */
	    protected void onPostExecute(Bitmap result) {
	    	if (bmImage.getTag().equals(pos)) {
	            bmImage.setImageBitmap(result);
	            bmImage.setVisibility(ImageView.VISIBLE);
	    	}
            favicons[pos] = result;
            notifyDataSetChanged();
	    }
	}
}
