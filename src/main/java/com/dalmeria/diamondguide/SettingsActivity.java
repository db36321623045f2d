/*
 * Shows the settings screen, where the user picks one of three languages and sets a search radius
 * in meters with a seek bar. Each language tap stores the locale, resets all three rows to
 * inactive, highlights the chosen one and revalidates every screen. Seek bar progress is offset by
 * 100, so progress 0 means a 100 m radius; the label updates on each move and the value is saved
 * when the drag ends.
 */
package com.dalmeria.diamondguide;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class SettingsActivity extends AppActivity {
	
	
	TextView radius_main_value;
	int radius;
	View monteNegroView;
	View englishView;
	View rusianView;
	public void actionIndex() {
	
		setContentView(R.layout.settings_layout);
		messureView(R.id.settings_container, R.id.fill);
		radius_main_value = (TextView) findViewById(R.id.radius_main_value);
		monteNegroView = findViewById(R.id.language1);
	    englishView = findViewById(R.id.language2);
		rusianView = findViewById(R.id.language3);
		findViewById(R.id.arround_me).setVisibility(View.GONE);
	     // Language listeners are attached only when a locale is stored and all three rows exist
	     // in the layout.
	     if(getLocale()!=null && monteNegroView!=null && englishView!=null && rusianView!=null)
	     {
	    	 String locale = getLocale();
	    	 if(locale.equals("me"))
	    	 {
	    		 monteNegroView.setBackgroundResource(R.drawable.info_list_bg_top_pressed);
	    	 }
	    	 else if(locale.equals("en"))
	    	 {
	    		 englishView.setBackgroundResource(R.drawable.info_list_bg_middle_pressed);
	    	 }
	    	 else if(locale.equals("ru"))
	    	 {
	    		 rusianView.setBackgroundResource(R.drawable.info_list_bg_down_pressed);
	    	 }
	    	 setLanguageListeners();
	     }
	    
		SeekBar radiusBar = (SeekBar) findViewById(R.id.radius_bar);
		radius = getRadius();
		// The listener is attached after this call, so setting the starting progress neither saves
		// the radius nor revalidates the map.
		radiusBar.setProgress(radius - 100);
		setNewRadius(radius);
		radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Saves the last value from onProgressChanged, so it is written once per drag
				// rather than on each step.
				setRadius(radius);
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				setNewRadius(progress + 100);
				// Runs on every progress step, so the map action is marked stale while the user is
				// still dragging.
				revalidateAction(MapsActivity.class, "Index");
			}
		});
	}
	private void setLanguageListeners()
	{
		monteNegroView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				setLocale("me");
				context.refresh();
				// Clears all three highlights first so only the tapped row stays pressed.
				setBackground();
				monteNegroView.setBackgroundResource(R.drawable.info_list_bg_top_pressed);
				revalidateAll();
			}
		});
		englishView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				setLocale("en");
				context.refresh();
				setBackground();
				englishView.setBackgroundResource(R.drawable.info_list_bg_middle_pressed);
				revalidateAll();
			}
		});
		rusianView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				setLocale("ru");
				context.refresh();
				setBackground();
				rusianView.setBackgroundResource(R.drawable.info_list_bg_down_pressed);
				revalidateAll();
			}
		});
	}
	
	/**
	 * Sets the backgrounds
	 */
	protected void setBackground()
	{
		monteNegroView.setBackgroundResource(R.drawable.info_list_bg_top_inactive);
		englishView.setBackgroundResource(R.drawable.info_list_bg_middle_inactive);
		rusianView.setBackgroundResource(R.drawable.info_list_bg_down_inactive);
	}
	/**
	 * Set a new radius from the seekbars and change the text
	 * 
	 * @param newRadius the new radius in meters
	 */
	protected void setNewRadius(int newRadius) {
		radius = newRadius;
		if (radius_main_value != null) {
			// Splits meters into km and m parts and leaves out a zero part: 1500 gives "1 km 500
			// m", 2000 gives "2 km ", 800 gives " 800 m".
			String radius_string = (radius / 1000 > 0 ? "" + (radius / 1000) + " km" : "")
			+ " "+ (radius % 1000 != 0 ? "" + (radius % 1000) + " m" : "");
			radius_main_value.setText(" "+radius_string+" ");
		}
	}
}
