/*
 * Base screen for the guide's activities: it seeds the search radius, sets up the shared layout
 * before each action and wires the logo, slide-out menu, legend, share and rate buttons after it,
 * and offers helpers that subclasses call. Integer model codes map a category to its table name in
 * getUpdatesModel and to its model class in addToPlaner, which toggles a record's planer flag in
 * the database. Location helpers validate "lat,lng" strings, split multi-point gps_location values
 * and measure distances in meters. Background tasks run a sync or send a message behind a
 * cancelable progress dialog.
 */
package com.dalmeria.diamondguide;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalmeria.diamondguide.models.AccommodationsModel;
import com.dalmeria.diamondguide.models.AppModel;
import com.dalmeria.diamondguide.models.EntertainmentModel;
import com.dalmeria.diamondguide.models.EventsModel;
import com.dalmeria.diamondguide.models.FineDiningModel;
import com.dalmeria.diamondguide.models.HealthModel;
import com.dalmeria.diamondguide.models.ServicesModel;
import com.dalmeria.diamondguide.models.ShoppingMarketsModel;
import com.dalmeria.diamondguide.models.SightseeingModel;
import com.dalmeria.studio.Global;
import com.dalmeria.studio.DalmeriaActivity;
import com.dalmeria.studio.RemoteContent;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;

@SuppressLint("Registered")
public class AppActivity extends DalmeriaActivity {

	public static final String BASE_URL = "http://mobileapp.example/me";

	/**
	 * Tile size set in beforeAction: a third of the display width, kept square.
	 */
	public int width, height;
	
	/**
	 * Category codes stored in a record's "model" field; 0 to 4, 8, 10 and 11 each have a table
	 * and a model class, while the entertainment sub-codes 5, 6, 7 and 9 have neither.
	 */
	public final int EVENTS_MODEL 				= 0;
	public final int ACCOMMODATIONS_MODEL 		= 1;
	public final int ENTERTAINMENTS_MODEL 		= 2;
	public final int SHOPPINGS_MODEL 			= 3;
	public final int FINE_DININGS_MODEL 		= 4; // Restaurants
	public final int SIGHTSEEINGS_MODEL 		= 8;
	public final int HEALTH_MODEL 				= 10;
	public final int SERVICES_MODEL 			= 11;
	
	// ENTERTAINMENT MODELS
	public final int ENTERTAINMENT_CAFFE		= 5;
	public final int ENTERTAINMENT_NIGHTL		= 6;
	public final int ENTERTAINMENT_SPORTS		= 7;
	public final int ENTERTAINMENT_BARS			= 9;
	
	// IN PLACE OF -1
	public final int DEFAULT_MODEL				= 999;

	/**
	 * Stays -1 until a category is chosen; the trip planner and around-me buttons then send
	 * DEFAULT_MODEL instead.
	 */
	public int CURRENT_MODEL	= -1;
	
	@Override
	public void startApplication() {
		// A negative value never overwrites a stored radius, so this call only writes the default
		// of 100 on first launch.
		this.setRadius(-1);
		triggerAction(IndexActivity.class, "Index");
	}
	
	/**
	 * Stores 100 when no radius exists yet, whatever the argument; otherwise saves the value only
	 * if it is positive, so setRadius(0) or setRadius(-1) leaves a stored 250 unchanged.
	 */
	public void setRadius(int value) {
		if(!getSharedPref().contains("radius")) getSharedPref().edit().putInt("radius", 100).commit();
		else if(value>0) getSharedPref().edit().putInt("radius", value).commit();
	}
	
	public int getRadius() {
		return getSharedPref().getInt("radius", 100);
	}
	
	@Override
	public void initialize() {
		imageAnimation 			= AnimationUtils.loadAnimation(this, R.anim.fade_in);
		imageListAnimation 		= AnimationUtils.loadAnimation(this, R.anim.fade_in);
	}
	
	@Override	protected String[] triggerOnResume() {
		// An open menu is closed on resume. The returned array is empty for the maps index screen
		// and for any Details action, and otherwise holds the current action name.
		if(findViewById(R.id.global_menu) != null && findViewById(R.id.global_menu).getVisibility() == View.VISIBLE) toggleMenu(false);
		return 
				((this instanceof MapsActivity) && action.equals("Index")) || 
				 action.equals("Details") ? 
				 new String[0] : new String[]{ action };
	}
	
	@Override public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void beforeAction() {
		setContentLayout(R.layout.z_layout_default, R.id.content);
		// Example: a display 1080 pixels wide gives a width and height of 360.
		width = this.getWindow().getWindowManager().getDefaultDisplay().getWidth() / 3;
		height = width;
	}

    @Override
    protected void afterAction(){
		
		onClick(R.id.main_logo,				new View.OnClickListener() { @Override public void onClick(View v) { triggerAction(CitiesActivity.class, "Index"); }});
        onClick(R.id.global_menu_container, new View.OnClickListener() {
			@Override public void onClick(View v) {
				// A tap on the dimmed backdrop closes the menu and hides the backdrop itself.
				if(findViewById(R.id.global_menu).getVisibility() == View.VISIBLE) {
					toggleMenu(false);
					findViewById(R.id.global_menu_container).setVisibility(View.GONE);
				}
			}
		});
        onClick(R.id.global_menu_button,	new View.OnClickListener() { @Override public void onClick(View v) { toggleMenu(null); }});
        onClick(R.id.menu_item_trip_planer, new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The trailing true distinguishes the trip planner from the around-me button,
				// which opens the same map screen with false.
				triggerAction(
						MapsActivity.class,"Index",
						CURRENT_MODEL != -1 ? CURRENT_MODEL : DEFAULT_MODEL ,
						true
				);
				toggleMenu(false);
			}
		});
        onClick(R.id.menu_item_important_phones,new View.OnClickListener() { @Override public void onClick(View v) {
        	triggerAction(ImportantPhonesActivity.class, "Index");
        	toggleMenu(false);
        }});
        onClick(R.id.menu_item_change_category,	new View.OnClickListener() { @Override public void onClick(View v) {
        	
        	// The city id and name come from shared preferences; with no saved name the user is
        	// sent to the city list instead of that city's categories.
        	String cityId 	= context.getSharedInt("cityID", 0).toString();
        	Record record	= new Record();
        	String cityName = context.getSharedString("city_name", "");
        	record.put("name", cityName);
        	record.put("id", cityId);
			if(!cityName.equals("")) triggerAction(CityCategoriesActivity.class, "Index", record);
			else triggerAction(CitiesActivity.class, "Index");
        	toggleMenu(false);
        }});
        onClick(R.id.menu_item_change_city, new View.OnClickListener() { @Override public void onClick(View v) { triggerAction(CitiesActivity.class, "Index"); toggleMenu(false); }});
        onClick(R.id.menu_item_info,		new View.OnClickListener() { @Override public void onClick(View v) { triggerAction(InfosActivity.class, "Index"); toggleMenu(false); }});
        onClick(R.id.menu_item_settings, 	new View.OnClickListener() { @Override public void onClick(View v) { triggerAction(SettingsActivity.class, "Index"); toggleMenu(false); }});
        onClick(R.id.arround_me, 			new View.OnClickListener() { @Override public void onClick(View v) {
        	if(Global.getNetworkConnection() > 0)
        		triggerAction(MapsActivity.class, "Index",
    				CURRENT_MODEL != -1 ? CURRENT_MODEL : DEFAULT_MODEL,
    				false);
        	else {
        		Toast.makeText(context, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        	}
        }});
        onClick(R.id.main_title_city,	new View.OnClickListener() { @Override public void onClick(View v) { triggerAction(CitiesActivity.class, "Index"); }});
        onClick(R.id.main_title_category,	new View.OnClickListener() { @Override public void onClick(View v) {

        	// Unlike the menu item, this title always opens the categories screen, even when no
        	// city name is saved.
        	String city_id = context.getSharedInt("cityID",0).toString();
			String city_name = context.getSharedString("city_name", "");
			Record record = new Record();
			record.put("id", city_id);
			record.put("name", city_name);
			context.triggerAction(CityCategoriesActivity.class, "Index", record);
			
		}});
        
        // One legend dialog is built per afterAction call and shared by both containers below.
        final Dialog dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(R.layout.legend_layout);
        
        onClick(R.id.symbols_container,	new View.OnClickListener() { @Override public void onClick(View v) { 
        	int modelType 	= context.getSharedInt("modelType", 0);
        	// The legend opens only while the saved modelType is FINE_DININGS_MODEL (4); in other
        	// categories these taps do nothing.
        	if(modelType	== FINE_DININGS_MODEL) { dialog.show(); }
        }});
        onClick(R.id.diamonds_container,	new View.OnClickListener() { @Override public void onClick(View v) { 
        	int modelType 	= context.getSharedInt("modelType", 0);
        	if(modelType	== FINE_DININGS_MODEL) { dialog.show(); }
        }});
        onClick(dialog.findViewById(R.id.symbols),	new View.OnClickListener() { @Override public void onClick(View v) { dialog.dismiss(); }});
        
        onClick(R.id.share,	new View.OnClickListener() { @Override public void onClick(View v) {
        	
        	// Without a connection only a toast appears; if no app can take the shared text, the
        	// chooser error is swallowed.
        	if(Global.getNetworkConnection() > 0) {
	        	Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.putExtra(android.content.Intent.EXTRA_TEXT, "Share this app: https://play.google.com/store/apps/details?id=com.dalmeria.diamondguide");
				intent.setType("text/plain");
				try { startActivity(Intent.createChooser(intent, "Select an action")); } 
				catch (ActivityNotFoundException ex) {}
        	} else {
        		Toast.makeText(context, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        	}
        }});
        
        onClick(R.id.rate,	new View.OnClickListener() { @Override public void onClick(View v) {
        	// A new rate dialog is built on each tap; "no" opens the contact screen with an empty
        	// argument, and "yes" opens the store page when online.
        	final Dialog dialog 	= new Dialog(context, R.style.custom_dialog);
			dialog.setContentView(R.layout.rate_layout);
			dialog.show();
			
			dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					triggerAction(ContactActivity.class, "Index", "");
					dialog.dismiss();
				}
			});
			
			dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Global.getNetworkConnection() > 0) {
						try {       
							context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, 
									Uri.parse("https://play.google.com/store/apps/details?id=com.dalmeria.diamondguide"))); 
							dialog.dismiss();
						}    
						catch(ActivityNotFoundException e) { 
							// Both outcomes dismiss the dialog, so it also closes on a device with
							// no app to open the link.
							e.printStackTrace();
							dialog.dismiss();
						}
					} else {
						context.showToast(context.getString(R.string.no_network));
						dialog.dismiss();
					}
				}
			});
        }});
    }
	
	@Override
	public void onBackPressed() {
		// Back closes an open menu first; only when the menu is hidden does it leave the screen.
		if(findViewById(R.id.global_menu) != null && findViewById(R.id.global_menu).getVisibility() == View.VISIBLE) toggleMenu(false);
		else super.onBackPressed();
	}
	
	@Override
	public boolean onSearchRequested() {
		// A search key press runs a sync: the progress dialog appears on the UI thread, the sync
		// runs in the background, then refresh and dismissal follow on the UI thread. Returning
		// true marks the search request as handled.
		class SearchTask extends AsyncTask<Object, Integer, Boolean> {

			private ProgressDialog progress;
			
			protected void onPreExecute(){
				progress = showCancelableDialog(this,null,"Učitavanje, molimo sačekajte");
			}
			
			@Override
			protected Boolean doInBackground(Object... params) {
				Boolean error = false;

				// Sync's execute runs in this background task, so the refresh follows the finished sync.
				new Sync(context).execute(true);
				
				return error == false;
			}
			
			protected void onPostExecute(Boolean result){
				refresh();
				progress.dismiss();
			}
			
			
	   }
	   
		new SearchTask().execute();
		
	   return true;
	}

	public void toggleMenu(Boolean show){
    	// A null argument flips the menu depending on whether it is currently GONE; true or false
    	// forces that state. Showing also swaps the button icon and darkens the backdrop
    	// container.
    	if(show != null ? show : findViewById(R.id.global_menu).getVisibility() == View.GONE){
    		findViewById(R.id.global_menu).setVisibility(View.VISIBLE);
    		findViewById(R.id.global_menu_button).setBackgroundResource(R.drawable.mm_ic_menu_active);
    		findViewById(R.id.global_menu_container).setVisibility(View.VISIBLE);
    		findViewById(R.id.global_menu_container).setBackgroundColor(getResources().getColor(R.color.transparent_black));
    	} else{
    		findViewById(R.id.global_menu).setVisibility(View.GONE);
    		findViewById(R.id.global_menu_button).setBackgroundResource(R.drawable.mm_ic_menu_inactive);
    		findViewById(R.id.global_menu_container).setVisibility(View.GONE);
    	}
    }
	
	/**
	 * Maps a category code to its table name, e.g. 8 gives "sightseeings"; the entertainment
	 * sub-codes, DEFAULT_MODEL and any other value give an empty string.
	 */
	public String getUpdatesModel(Integer model) {
		String table = "";
		
		switch (model) {
			case EVENTS_MODEL:
				table = "events";
				break;

			case ACCOMMODATIONS_MODEL:
				table = "accommodations";
				break;
				
			case ENTERTAINMENTS_MODEL:
				table = "entertainments";
				break;
				
			case SHOPPINGS_MODEL:
				table = "shopping_markets";
				break;
				
			case FINE_DININGS_MODEL:
				table = "fine_dinings";
				break;
				
			case SIGHTSEEINGS_MODEL:
				table = "sightseeings";
				break;
				
			case HEALTH_MODEL:
				table = "health_and_beauties";
				break;
				
			case SERVICES_MODEL:
				table = "services";
				break;
	
			default:
				table = "";
				break;
		}
		
		return table;
	}
	
	public void addToPlaner(Record record, ImageView planer, Boolean switcher) {
		// The base AppModel stays in place for codes that have no specific model.
		AppModel appModel		= new AppModel(context);
		
		switch (record.getInt("model")) {
			case EVENTS_MODEL:
				appModel 	= new EventsModel(context);
				break;

			case ACCOMMODATIONS_MODEL:
				appModel 	= new AccommodationsModel(context);
				break;
				
			case ENTERTAINMENTS_MODEL:
				appModel 	= new EntertainmentModel(context);
				break;
				
			case SHOPPINGS_MODEL:
				appModel 	= new ShoppingMarketsModel(context);
				break;
				
			case FINE_DININGS_MODEL:
				appModel 	= new FineDiningModel(context);
				break;
				
			case SIGHTSEEINGS_MODEL:
				appModel 	= new SightseeingModel(context);
				break;
				
			case HEALTH_MODEL:
				appModel 	= new HealthModel(context);
				break;
				
			case SERVICES_MODEL:
				appModel 	= new ServicesModel(context);
				break;

			default:
				break;
		}
		
		// The flag flips between "0" and 1, and any planer value other than "0" counts as set and
		// is cleared. With switcher the large bookmark icon is used and its drawable id is also
		// saved in the record's "bookmark" field; without it only the small icon changes.
		if(record.get("planer").equals("0")){
			record.put("planer", 1);
			if(switcher) {
				record.put("bookmark", R.drawable.ic_bookmark_active);
				planer.setImageResource(R.drawable.ic_bookmark_active);
			} else {
				planer.setImageResource(R.drawable.ic_bookmark_small_active);
			}
		} else{
			record.put("planer", 0);
			if(switcher) {
				record.put("bookmark", R.drawable.ic_bookmark_inactive);
				planer.setImageResource(R.drawable.ic_bookmark_inactive);
			} else {
				planer.setImageResource(R.drawable.ic_bookmark_small_inactive);
			}
		}
		// Example: record id 12 with planer "0" produces UPDATE <the model's table> SET planer = 1
		// WHERE id=12. revalidateAll runs only after the query returns; a NullPointerException
		// from either is printed and the icon change stays.
		String query = "UPDATE " + appModel.table + " SET planer = " + record.get("planer") + " WHERE id="+record.get("id");
		try {
			appModel.query(query);
			revalidateAll();
		} catch (NullPointerException ex){
			ex.printStackTrace();
		}

	}
	
	public float getDistance(Double location[], String my_location){
		// Integer.MAX_VALUE (about 2.1 billion meters as a float) is returned when either location
		// fails validation, a value larger than any real distance on Earth.
		float result = Integer.MAX_VALUE;
		if(checkLocation(location) && checkLocation(my_location)){
			// my_location is "lat,lng": the first part is the latitude and the second the
			// longitude.
			String my_locations[] = my_location.split(",");
			double lat2 	= Double.parseDouble(my_locations[0]);
			double long2 	= Double.parseDouble(my_locations[1]);
			result = distFrom(location[0], location[1], lat2, long2);
		}
		return result;
	}
	
	
	// Haversine distance, converted from miles to meters
	public static float distFrom(double lat1, double lng1, double lat2, double lng2) {
		// Example: two points one degree of latitude apart give c ≈ 0.017453 radians and dist ≈
		// 69.09 miles, which is about 111,170 meters after multiplying by 1609.
		double earthRadius 	= 3958.75;
		double dLat 		= Math.toRadians(lat2-lat1);
		double dLng 		= Math.toRadians(lng2-lng1);
		double a 			= Math.sin(dLat/2) * Math.sin(dLat/2) + 
					       	  Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * 
					       	  Math.sin(dLng/2) * Math.sin(dLng/2);
		double c 			= 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		double dist 		= earthRadius * c;

		int meterConversion = 1609;

		return (float) (dist * meterConversion);
	}
	
	/**
	 * Both coordinates must be non-null and non-zero, and the array must have length 2.
	 */
	public boolean checkLocation(Double location[]){
		return location[0] != null && location[1] != null && location[0] != 0 && location[1] != 0 && location.length == 2 && !location.equals("0.0,0.0");
	}
	
	/**
	 * A string passes when it is non-empty, contains a comma and is not exactly "0.0,0.0"; the
	 * numbers are not parsed, so "0,0" passes.
	 */
	public boolean checkLocation(String location){
		return location != null && !location.equals("") && location.contains(",") && !location.equals("0.0,0.0");
	}
	
	public void sendMessage(String url, String salt, Record post) {
		// Posts the record to the url through RemoteContent.readXML off the UI thread. A null
		// reply or any exception counts as failure, because error starts true. The matching toast
		// appears after the progress dialog closes.
		class SendTask extends AsyncTask<Object, Integer, Boolean> {

			private ProgressDialog progress;
			
			protected void onPreExecute(){
				progress = showCancelableDialog(this,null,getString(R.string.message_sending));
			}
			
			@Override
			protected Boolean doInBackground(Object... params) {
				boolean error = true;
				try {
					error = RemoteContent.readXML(url, salt, post, context) == null;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return error == false;
			}
			
			protected void onPostExecute(Boolean result){
				progress.dismiss();
				if(result){
					context.showToast(context.getString(R.string.message_sent));
				} else{
					context.showToast(context.getString(R.string.message_sending_error));
				}
			}
			
			
	   }
	   
	   new SendTask().execute();
	}
	
	/**
	 * Stretches the child so that the content of a short screen reaches the bottom of the window.
	 * The listener acts only on the first layout pass, when heights are known.
	 */
	public void messureView(final int parent, final int child) {
		final View parentView 	= findViewById(parent), childView = findViewById(child);
		if(parentView != null && childView != null){
			parentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					boolean been = false;
					@Override public void onGlobalLayout() {
						if(!been){
							int 	window_size	= findViewById(R.id.layout_pattern).getHeight(),
									scroll_size	= parentView.getHeight(),
									action_bar	= findViewById(R.id.action_bar).getHeight() + 2;
							if(window_size > scroll_size){
								// Example: a window of 1800, scroll content of 1500 and an action
								// bar of 150 (+2 = 152) raise the child's minimum height by 300 −
								// 152 = 148 pixels.
								childView.setMinimumHeight(childView.getHeight() + (window_size - scroll_size) - action_bar);
							}
							been = true;
						}
					}
				}
			);
		}
	}
	
	public void setWatermarkImage(Record record) {
		
		if(record.getInt("model") != null) {
			int reqId 				= record.getInt("model");
			// Example: model 8 looks up the drawable bg_around_me_ic_8. getIdentifier returns 0
			// when no such drawable exists, and then no watermark key is set.
			String watermarkName 	= "bg_around_me_ic_" + reqId;
			int watermark 			= context.getResources().getIdentifier(watermarkName, "drawable", "com.dalmeria.diamondguide");
			if(watermark != 0) {
				record.put("watermark", watermark);
			}
		}
		
	}
	
	public boolean hasPhoneAbility() {
        // True for every phone type other than PHONE_TYPE_NONE.
        return ((TelephonyManager) context.getSystemService(TELEPHONY_SERVICE)).getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

	/**
	 * Expands a record whose gps_location holds several "lat,lng" points separated by semicolons
	 * into one cloned record per valid point, e.g. "45.1,19.8;0.0,0.0" yields one record with
	 * "45.1,19.8". A null or empty value yields an empty set.
	 */
	public RecordSet getGPSCoordinates(Record location) {
		RecordSet gpsArray = new RecordSet();
		String gpsOrigin = location.get("gps_location");
		
		if(gpsOrigin != null && !gpsOrigin.equals("")) {
			String coordinates[] = gpsOrigin.split(";");
			if(coordinates.length > 0) {
				for(int i = 0; i < coordinates.length; i++) {
					String coordinate = coordinates[i];
					if(checkLocation(coordinate)) {
						Record newCoord = (Record) location.clone();
						newCoord.put("gps_location", coordinate);
						gpsArray.add(newCoord);
					}
				}
			} else {
				// A value made only of semicolons splits into no parts, so the original record is
				// added unchanged.
				gpsArray.add(location);
			}
		}
		
		return gpsArray;
		
	}
	
}
