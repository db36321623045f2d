package com.dalmeria.diamondguide;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.dalmeria.diamondguide.mapdata.MapWrapperLayout;
import com.dalmeria.diamondguide.mapdata.OnInfoWindowElemTouchListener;
import com.dalmeria.diamondguide.models.AccommodationsModel;
import com.dalmeria.diamondguide.models.AppModel;
import com.dalmeria.diamondguide.models.CitiesModel;
import com.dalmeria.diamondguide.models.EntertainmentModel;
import com.dalmeria.diamondguide.models.EventsModel;
import com.dalmeria.diamondguide.models.FineDiningModel;
import com.dalmeria.diamondguide.models.HealthModel;
import com.dalmeria.diamondguide.models.ServicesModel;
import com.dalmeria.diamondguide.models.ShoppingMarketsModel;
import com.dalmeria.diamondguide.models.SightseeingModel;
import com.dalmeria.studio.Global;
import com.dalmeria.studio.data.ImageRecord;
import com.dalmeria.studio.data.JSONode;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;
import com.dalmeria.studio.data.RecordSetAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsActivity extends AppActivity{
	MapsActivity activity;
	//Hold google map object
	GoogleMap mGoogleMap;
	SupportMapFragment mMapFragment;
	//hold all pins for a map
	HashMap<Marker , Record> holder_pins;
	//hold all radius
	HashMap<LatLng, Circle> holder_radius;
	//hold all routes for a map
	HashMap<Marker , Polyline> holder_routes;
	//hold the maximum distance (in km) for which a distance text is shown
	public static int MAX_DISTANCE = 500;
	//hold montenegro lac min and max and coordinates for the center of montenegro
	int montenegroLacMin = 81000,
		montenegroLacMax = 85999;
	LatLng monteNegroCenter = new LatLng(42.775243, 19.220581);
	//hold model type of the category shown first (999 shows all)
	Integer modelToShowFirst;
	//All necessary datas for a map:
	RecordSetAdapter recordSetAdapter;
	Double[] myLocation;
	LatLng myLatLng;
	Integer DEFAULT_ZOOM = 13;
	Integer DEFAULT_ZOOM_ALL = 8;
	MapWrapperLayout map_container;
	//buttons of the info window and their touch listeners
	View btn_directions, btn_details, btn_close;
	private OnInfoWindowElemTouchListener btnDetailsListener, btnDirectionsListener, btnCloseListener;
	Record events, accommodations, entertainment,shoppings, sightseeing, fineDinings, health, services;
	RecordSet allSelected = new RecordSet();
	RecordSet all = new RecordSet();
	/**
	 * holds records of the categories hidden by the filters
	 */
	RecordSet garbageRecords = new RecordSet();
	Boolean planer = false;
	Boolean map = true;
	
	//Main method for the activity
	public void actionIndex(final Integer modelToShowFirst, final Boolean planer){
		
		removeMapFragment();
		setContentView(R.layout.map_index);
		
		hideView(R.id.arround_me);
		setBackgroundResourceWithPadding(findViewById(R.id.map_view_button), R.drawable.contact_container_pressed);
		//get the first model to be shown
		this.modelToShowFirst = modelToShowFirst;
		//initialize all important variables
		initializeVariables();
		//check if the my location is fetched
		if(checkLocation(myLocation))
			//show my location on a map
			makeMyMarker();
		
		this.planer = planer;
		if(planer){
			if(findViewById(R.id.categories_list)!=null)
				findViewById(R.id.categories_list).setVisibility(View.GONE);
			showListView();
		}
		
		MapListListeners();
		categoriesListeners();
		//check if the user location is found
		if(checkLocation(myLocation)){
			//show radius around the user location
			showRadious(myLatLng);
		}else
			animateTo(monteNegroCenter, DEFAULT_ZOOM_ALL);
		class Task extends AsyncTask<Object, Integer, RecordSet> {

		         private ProgressDialog progress;

		         protected void onPreExecute() {
		        	 if(planer)
		        		 progress = showCancelableDialog(this, null, getString(R.string.loadingList));
		        	 else
		        		 progress = showCancelableDialog(this, null, getString(R.string.loadingMap));
		        	 // The dialog cannot be cancelled, so the user waits until the data load ends.
		        	 progress.setCancelable(false);
		        	 progress.show();
		        }

		        protected RecordSet doInBackground(Object... urls) {
		        	return getAllData();
		         }

		         protected void onPostExecute(RecordSet result) {
		        	 progress.dismiss();
		        	 all = result;
		        	 
		        	 // The cell area code is checked only on the map screen; a code outside
		        	 // montenegroLacMin..montenegroLacMax opens a dialog letting the user pick
		        	 // Montenegro or their own location.
		        	 if(!planer){
		        		 TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		        		 // Only a GsmCellLocation has an area code; other cell location types (CDMA)
		        		 // count as no cell location.
		        		 CellLocation cell = tel.getCellLocation();
		        		 GsmCellLocation location = cell instanceof GsmCellLocation ? (GsmCellLocation) cell : null;
		        		 if(location != null && checkLocation(myLocation)){
		        			if(location.getLac() < montenegroLacMin || location.getLac() > montenegroLacMax)
		        				showDialog();
		        		 }else
		        			Toast.makeText(context, R.string.no_location, Toast.LENGTH_SHORT).show();
		        		}else
		        			showListView();
		        	 // Markers are added only after the data load, and disableOtherCategories must
		        	 // run after that so the markers it hides already exist.
		        	 if(all.size()>0){
		        		//this method should be called after retrieving all data from database
			        	showMarkersOnMap(all, false); 
			        	// The center is the midpoint of the bounding box of all pins, not their
			        	// average; pins at latitudes 42.0 and 43.0 give 42.5 however many sit near
			        	// either end.
			        	LatLng centerPoint = getCenterPoint();
			        	if(centerPoint!=null)
			        		animateTo(centerPoint, DEFAULT_ZOOM_ALL);
		        	}
		        	//this method should be always called after adding all markers on a map
		        	disableOtherCategories();
		         }
		}
		new Task().execute();
	}
	/**
	 * Returns center of all pins in a marker object hash map
	 * @return
	 */
	private LatLng getCenterPoint() {
		// Double.MIN_VALUE is the smallest positive double, not the most negative, so max_lat and
		// max_lon only track correctly while all pins lie at positive latitude and longitude.
		Double max_lat = Double.MIN_VALUE,
			   min_lat = Double.MAX_VALUE,
			   max_lon = Double.MIN_VALUE,
			   min_lon = Double.MAX_VALUE;
		for(Marker item : holder_pins.keySet()){
			LatLng coords = item.getPosition();
			Double current_lat = coords.latitude;
			Double current_lon = coords.longitude;
			max_lat = Math.max(current_lat, max_lat);
			min_lat = Math.min(current_lat, min_lat);
			max_lon = Math.max(current_lon, max_lon);
			min_lon = Math.min(current_lon, min_lon);
		}
		// With no pins the loop never runs and the result is built from the start values, so
		// callers must have at least one marker in holder_pins.
		return new LatLng((max_lat+min_lat)/2, (max_lon+min_lon)/2);
	}
	/**
	 * Disables all not active categories when the map is initialized
	 */
	private void disableOtherCategories() {
		// 999 means every category stays visible; any other value hides every category except the
		// one whose model type matches.
		if(modelToShowFirst != DEFAULT_MODEL){
	    	if(ACCOMMODATIONS_MODEL != modelToShowFirst) {
	    		remove(ACCOMMODATIONS_MODEL, accommodations);
	    		((ImageView) findViewById(R.id.accomodation_button)).setBackgroundResource(R.drawable.planer_filter_accomodo);
	    	}
	    	if(FINE_DININGS_MODEL != modelToShowFirst) {
	    		remove(FINE_DININGS_MODEL, fineDinings);
	    		((ImageView) findViewById(R.id.dining_button)).setBackgroundResource(R.drawable.planer_filter_dining);
	    	}
	    	if(ENTERTAINMENTS_MODEL != modelToShowFirst) {
	    		remove(ENTERTAINMENTS_MODEL, entertainment);
	    		((ImageView) findViewById(R.id.entertainment_button)).setBackgroundResource(R.drawable.planer_filter_entertainment);
	    	}
	    	if(EVENTS_MODEL != modelToShowFirst) {
	    		remove(EVENTS_MODEL, events);
	    		((ImageView) findViewById(R.id.events_button)).setBackgroundResource(R.drawable.planer_filter_events);
	    	}
	    	if(SHOPPINGS_MODEL != modelToShowFirst){
	    		remove(SHOPPINGS_MODEL,  shoppings);
	    		((ImageView) findViewById(R.id.shopping_button)).setBackgroundResource(R.drawable.planer_filter_shopping);
	    	}
	    	if(SIGHTSEEINGS_MODEL != modelToShowFirst) {
	    		remove(SIGHTSEEINGS_MODEL,  sightseeing);
	    		((ImageView) findViewById(R.id.signtseeing_button)).setBackgroundResource(R.drawable.planer_filter_sightseeing);
	    	}
	    	if(HEALTH_MODEL != modelToShowFirst) {
	    		remove(HEALTH_MODEL,  health);
	    		((ImageView) findViewById(R.id.health_button)).setBackgroundResource(R.drawable.planer_filter_health);
	    	}
	    	if(SERVICES_MODEL != modelToShowFirst) {
	    		remove(SERVICES_MODEL,  services);
	    		((ImageView) findViewById(R.id.services_button)).setBackgroundResource(R.drawable.planer_filter_services);
	    	}
		}
	};
	/**
	 * Animates the google map camera to the given LatLng object
	 * @param location
	 */
	private void animateTo(LatLng location, int zoom) {
		// The position changes at once and only the zoom is animated.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng( location );
        CameraUpdate cameraZoom = CameraUpdateFactory.zoomTo( zoom );
        // Moves the camera to a new location, then animates the zoom
        mGoogleMap.moveCamera(cameraUpdate);
        mGoogleMap.animateCamera(cameraZoom);
	}
	/**
	 * Shows a radius at specific location
	 * @param myLocation 
	 */
	private void showRadious(LatLng myLocation) {
		CircleOptions circleOptions = new CircleOptions();
		circleOptions.center(myLocation);
		circleOptions.fillColor(getResources().getColor(R.color.radius_color));
		circleOptions.strokeColor(getResources().getColor(R.color.radius_color));
		circleOptions.strokeWidth(2);
		circleOptions.radius(getRadius());
		Circle myCircle = mGoogleMap.addCircle(circleOptions);
		holder_radius.put(myLocation, myCircle);
	}
	/**
	 * show map or list view depending on which button the user has pressed
	 */
	private void MapListListeners() {
		onClick(R.id.map_view_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Global.getNetworkConnection()>0)
                    showMapView();
                else
                    showToast(R.string.no_map);
            }
        });
		
	    onClick(R.id.list_view_button, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showListView();
			}
		});
	}
	/**
	 * DIsplays the list with all events
	 */
	protected void showListView(){
		map = false;
		ListView list = (ListView) findViewById(R.id.map_trip_planer_list);
		if(list!=null){
			list.setVisibility(View.VISIBLE);
			setClicked(R.id.list_view_button);
			makeRecordSetAdapter();
		}
	}
	/**
	 * Displays the map with all events
	 */
	protected void showMapView(){
		map = true;
		ListView list = (ListView) findViewById(R.id.map_trip_planer_list);
		if(list!=null){
			list.setVisibility(View.GONE);
			setClicked(R.id.map_view_button);
			// The empty planer screen must be hidden too, or it would cover the map.
			findViewById(R.id.empty_planer_screen).setVisibility(View.GONE);
		}
	}
	/**
	 * makes RecordSetAdapter and show results into a list
	 */
	protected void makeRecordSetAdapter() {
		RelativeLayout empty = (RelativeLayout) findViewById(R.id.empty_planer_screen);
		if(all.size()>0){
			 empty.setVisibility(View.GONE);
			 sort(all);
			 for (Record record : all) {
				setCategoryAndBask(record);
				record.removeHTML("description");
				// The bookmark icon follows the record's planer flag, 1 meaning bookmarked.
				if(record.getInt("planer")==1)
					record.put("bookmark", R.drawable.ic_bookmark_active);
				else
					record.put("bookmark",  R.drawable.ic_bookmark_inactive);
				setWatermarkImage(record);

			 }
			 recordSetAdapter = new RecordSetAdapter(context,all,R.layout.trip_planer_listing_item,R.id.map_trip_planer_list){
				@Override
				public int imagePreloader() { return R.drawable.img_preloader; }

			    @Override
			    public void onClick(Record record, Integer position, View view, View clickedView) {
			      context.putShared("modelType", record.getInt("model"));
			      triggerAction(CityCategoriesActivity.class, "Details", record, record.getInt("model"));
			    }

			    @Override
			    public View each(final Record record, final Integer position, View view, View parent) {
			    	ImageView book = (ImageView) view.findViewById(R.id.bookmark);

					book.setOnClickListener(new View.OnClickListener() {
				
						@Override
						public void onClick(View v) {
							addToPlaner(record, (ImageView) v, true);
							recordSetAdapter.notifyDataSetChanged();
						}
					});
					View away = view.findViewById(R.id.away);
					if(record.getObject("away")!=null)
						away.setVisibility(View.VISIBLE);
					else
						away.setVisibility(View.GONE);
					return view;
			    };

			 }; 
		}else{
			// The empty screen is shown only while the list is the active view.
			if(!map){
				empty.setVisibility(View.VISIBLE);
				if(!planer){
					((TextView) empty.findViewById(R.id.empty_text)).setText(getString(R.string.empty_list));
					empty.findViewById(R.id.empty_image).setVisibility(View.GONE);
				}
			}
		}
	}
	
	private void setClicked(int view) {
		if(view==R.id.map_view_button)
			setBackgroundResourceWithPadding(findViewById(R.id.list_view_button), R.drawable.contact_container);
		else
			setBackgroundResourceWithPadding(findViewById(R.id.map_view_button), R.drawable.contact_container);
		setBackgroundResourceWithPadding(findViewById(view), R.drawable.contact_container_pressed);
	}
	
	/**
	 * Returns all data from database for a map and adds distance, city name and model type to each record
	 * @return
	 */
	private RecordSet getAllData(){
		RecordSet all = new RecordSet();
		for (Record selected : allSelected) {
			AppModel model = (AppModel) selected.getObject("name");
			// In planer mode only records flagged planer = 1 are loaded; otherwise the filter is
			// null and all rows come back.
			RecordSet result = model.find(new String[]{ "*" }, planer ? "planer = 1" : null);
			if(result.size()!=0){
				RecordSet locations = new RecordSet();
				for (Record record : result) {
					// getGPSCoordinates can return several records per source row, so the loop
					// merges them rather than mapping one to one.
					locations.merge(getGPSCoordinates(record));
				}
				for (Record record : locations) {
					String away = getDistanceAway(record.get("gps_location"));
					// The sort and the directions mode both rely on "away" being null or ending in
					// "m"/"km" plus the away text.
					record.put("away", away.equals("") ? null : away + " "+getString(R.string.away_text));
					// One city lookup runs per record; records whose city id matches nothing are
					// left without "city_name".
					RecordSet cities = new CitiesModel(context).find(new String[]{ "name" }, "id="+record.getInt("cms_city_id"));
					if(cities.size()!=0){
						String city_name = cities.get(0).get("name");
						record.put("city_name", city_name);
					}
					// The category's modelType is stored as "model" on every record, which drives
					// pins, filters and the details screen.
					record.put("model", selected.get("modelType"));
				}
				all.merge(locations);
			}
		}
		return all;
	}
	/**
	 * sorts the given data holder first by acending distance
	 * @param allForSort - data set for sorting
	 */
	private void sort(RecordSet allForSort){
		// Records are split into metre, kilometre and no-distance groups, each sorted by the number
		// that starts its "away" text ("850m", "12.3km", or "12,3km" in a comma locale); the groups
		// are then joined so metres come before kilometres and records with no distance come last.
		Comparator<Record> byAway = new Comparator<Record>() {
			public int compare(Record a, Record b) {
				return Float.compare(Float.parseFloat(a.get("away").replaceFirst("[^0-9.,].*", "").replace(',', '.')),
						Float.parseFloat(b.get("away").replaceFirst("[^0-9.,].*", "").replace(',', '.')));
			}
		};
		RecordSet inM = new RecordSet();
		RecordSet inKM = new RecordSet();
		RecordSet noAway = new RecordSet();
		for (Record record : allForSort) {
			if(record.getObject("away")==null)
				noAway.add(record);
			else if(record.get("away").contains("km"))
				inKM.add(record);
			else
				inM.add(record);
		}
		if(inM.size()>0)
			Collections.sort(inM, byAway);
		if(inKM.size()>0)
			Collections.sort(inKM, byAway);
		inM.merge(inKM);
		inM.merge(noAway);
		// The sorted result replaces the field all, not the passed set.
		all = inM;
	}
	/**
	 * Returns a distance in metters/kilometres
	 * @param destination - in the fallowing format "lat,lon"
	 * @return a distance to a given point from the user location
	 */
	private String getDistanceAway(String destination){
		// An empty string is returned when either location is invalid or the distance is over
		// MAX_DISTANCE km, and getAllData turns that into a null "away".
		if(checkLocation(destination)){
			float distance = getDistance(myLocation, destination);
			StringBuilder result = new StringBuilder();
			// Under 1 km the result is whole metres ("850m"); from 1 km to under 100 km it has one
			// decimal ("12.3km"); from 100 km to MAX_DISTANCE km it is whole km ("250km").
			if(distance < 1000)
				result.append((int)distance).append("m");
			else if(distance >=1000 && distance < 100000)
				result.append(String.format("%.1f", distance/1000)).append("km");
			else if(distance <= MAX_DISTANCE*1000)
				result.append((int)(distance)/1000).append("km");
			else
				return "";
			return result.toString();
		}return "";
	}
	/**
	 *Show details about a chosen activity
	 *@param records - holds one record for showing detailed data
	 */
	public void actionDetails(RecordSet records) {
		removeMapFragment();
		setContentView("Details", R.layout.map_index);
		//initialize all important variables
		initializeVariables();
		RecordSet recordSet = new RecordSet();
		for (Record record: records) {
			recordSet.merge(getGPSCoordinates(record));
		}
		if(findViewById(R.id.categories_list)!=null)
			findViewById(R.id.categories_list).setVisibility(View.GONE);
		if(findViewById(R.id.buttons_container)!=null)
			findViewById(R.id.buttons_container).setVisibility(View.GONE);
		//check if my location is fetched
		if(checkLocation(myLocation)){
			//show my location on a map
			makeMyMarker();
		}
		//this method should be called after retrieving all data from database
    	showMarkersOnMap(recordSet, true);
	}
	
	//show user location on a map
	private void makeMyMarker() {
		mGoogleMap.setMyLocationEnabled(true);
	}
	//remove the map fragment of an earlier run, so the layout can be inflated again
	private void removeMapFragment() {
		if(mMapFragment != null){
			getSupportFragmentManager().beginTransaction().remove(mMapFragment).commit();
			getSupportFragmentManager().executePendingTransactions();
		}
	}
	/**
	 * Initialization of a variables needed for a map
	 */
	private void initializeVariables() {
		activity = this;
		//Get the map support fragment from layout
        mMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment));
        //create hold map pin object
        holder_pins = new HashMap<Marker, Record>();
        //create hold map radius object
        holder_radius = new HashMap<LatLng, Circle>();
        //create hold map routes object
        holder_routes = new HashMap<Marker, Polyline>();
        // Getting a reference to the map
        mGoogleMap = mMapFragment.getMap();
        //set some ui settings
        UiSettings uiSettings = mGoogleMap.getUiSettings();
        //enable zoom controls
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setMapToolbarEnabled(false);
        //place holder for a google map object
        map_container=(MapWrapperLayout)findViewById(R.id.map_container);
        //animate camera to montenegro location and zoom 9
        animateTo(monteNegroCenter, 9);
        //get current user location
    	myLocation = Global.getLocation(this);
    	// myLocation must always have two entries; checkLocation decides elsewhere if they hold a
    	// real position.
    	myLatLng = new LatLng(myLocation[0], myLocation[1]);
    	//create a Record for each category that holds its model and model type
    	events = new Record("name", new EventsModel(context), "modelType", EVENTS_MODEL);
    	accommodations = new Record("name", new AccommodationsModel(context), "modelType", ACCOMMODATIONS_MODEL);
    	entertainment = new Record("name", new EntertainmentModel(context), "modelType", ENTERTAINMENTS_MODEL);
    	shoppings = new Record("name", new ShoppingMarketsModel(context), "modelType", SHOPPINGS_MODEL);
    	sightseeing = new Record("name", new SightseeingModel(context), "modelType", SIGHTSEEINGS_MODEL);
    	fineDinings = new Record("name", new FineDiningModel(context), "modelType", FINE_DININGS_MODEL);
    	health = new Record("name", new HealthModel(context), "modelType", HEALTH_MODEL);
    	services = new Record("name", new ServicesModel(context), "modelType", SERVICES_MODEL);
    	//data holder hold all enabled categories (information's for each category) in a map
    	allSelected.clear();
    	garbageRecords.clear();
    	allSelected.add(events);
    	allSelected.add(accommodations);
    	allSelected.add(entertainment);
    	allSelected.add(shoppings);
    	allSelected.add(sightseeing);
    	allSelected.add(fineDinings);
    	allSelected.add(health);
    	allSelected.add(services);
	}
	
	
	/**
	 * Adds the given records to a map as markers
	 * @param recordSet -- records to be shown on a map
	 * @param center -- whether to move the camera to each added marker
	 */
	private void showMarkersOnMap(RecordSet recordSet, Boolean center){
		for (Record record: recordSet) {
        	MarkerOptions mo;
        	record.put("logo_image", new ImageRecord(context, record.get("logo"), 100, 80, true, ImageRecord.MODE_CENTER_CROP,  R.drawable.img_preloader));
        	//get the single gps coordinates in the following format "lat,lng"
        	String gps_coords = record.get("gps_location");
        	makeSnippetText(record);
        	setCategoryAndBask(record);
        	//chech if the gps coordinates is valid
        	if(checkLocation(gps_coords)){
        		//create LatLng object
        		LatLng latlng = getLatLng(gps_coords);
        		//create marker options
        		mo = new MarkerOptions();
            	//set the position of the marker (that is latlng object)
        		mo.position(latlng);        	
        		//set the marker icon
        		mo.icon(BitmapDescriptorFactory.fromResource(record.getInt("map_pin")));
        		//create map marker
        		Marker marker = mGoogleMap.addMarker(mo);
        		//save the marker to be fetched later to get its record
        		holder_pins.put(marker, record);
        		// The map click listener is set again for each marker; a map click puts every pin
        		// back to its normal icon.
        		mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
        			@Override
        			public void onMapClick(LatLng point) {
        				showAllIcons();
        			}
        		});
        		//set the info window that shows the record of a clicked marker
        		makeMapBalloon();
        		if(center)
        			animateTo(marker.getPosition(), DEFAULT_ZOOM);
        	}
        }
	}
	
	private void makeMapBalloon(){
		final View info_layout = getLayoutInflater().inflate(R.layout.pin_balloon, null);
		btn_directions = info_layout.findViewById(R.id.directions);
		btn_details = info_layout.findViewById(R.id.details);
		btn_close = info_layout.findViewById(R.id.close_container);
		// The 69 dp offset is turned into pixels for the wrapper layout that sends touches to the
		// balloon buttons.
		map_container.init(this, mGoogleMap, getPixelsFromDp(this, 69));
		btnDetailsListener = new OnInfoWindowElemTouchListener(btn_details,
	            this.getResources().getDrawable(R.drawable.map_btn_inactive),
	            this.getResources().getDrawable(R.drawable.map_btn_active)) {
	        @Override
	        protected void onClickConfirmed(View v, Marker marker) {
	        	detailsAction(marker);
	        }
	    };
		
	    btnDirectionsListener = new OnInfoWindowElemTouchListener(btn_directions ,
	            this.getResources().getDrawable(R.drawable.map_btn_inactive),
	            this.getResources().getDrawable(R.drawable.map_btn_active)) {
	                @Override
	                protected void onClickConfirmed(View v, final Marker marker) {
	                	class Task extends AsyncTask<Object, Integer, Object> {
	                		ProgressDialog progress;
			        		protected void onPreExecute(){
			        			progress = showCancelableDialog(this, null, getString(R.string.loadingDirections));
			        			progress.show();
			        		}
			        		@Override
			        		protected Object doInBackground(Object... params) {
			        			// This runs off the UI thread; drawPath reads holder_routes and
			        			// holder_pins, which the UI thread also changes.
			        			return drawPath(marker, Color.BLUE, (LatLng) params[0], (GoogleMap) params[1]);
			        		}
			        		
			        		protected void onPostExecute(Object polylineOptions) { 
			        			progress.dismiss();
			        			// Every route is hidden first so only the route to the chosen
			        			// marker is left visible.
			        			hideAllPaths(); 
			        			if(polylineOptions == null)
			        				Toast.makeText(context, R.string.no_routh, Toast.LENGTH_LONG).show();
			        			else if(polylineOptions instanceof Polyline)
			        				((Polyline) polylineOptions).setVisible(true);
			        			else if(polylineOptions instanceof PolylineOptions){
			        				Polyline polyline = mGoogleMap.addPolyline((PolylineOptions) polylineOptions);
			        				// The new route is stored so a later request for the same
			        				// marker reuses it without a network call.
			        				holder_routes.put(marker, polyline);
			        			}
			        			 super.onPostExecute(polylineOptions);
			        		}
	                	}
	                	new Task().execute(marker.getPosition(), mGoogleMap);
	                	hideInfoWindow(marker);
	                }
	            };
	            
            btnCloseListener = new OnInfoWindowElemTouchListener(btn_close,
    	            this.getResources().getDrawable(R.drawable.empty),
    	            this.getResources().getDrawable(R.drawable.empty)) {
    	    @Override
    	    protected void onClickConfirmed(View v, Marker marker) {
    	    	hideInfoWindow(marker);
    	    }
    	    };	            
	        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

            	  @Override
            	  public View getInfoWindow(Marker marker) { 
            		 // Opening a marker's window hides the routes of other markers and puts their
            		 // icons back to normal.
            		 hideOtherPaths(marker);
                     btnDirectionsListener.setMarker(marker);
                     btnDetailsListener.setMarker(marker);
                     btnCloseListener.setMarker(marker);
                     showOtherIcons(marker);
                     context.applyRecordOnLayout(holder_pins.get(marker) , info_layout);
                     // The balloon background comes from the record's category, set earlier by
                     // setCategoryAndBask.
                     info_layout.setBackgroundResource(holder_pins.get(marker).getInt("pin_balloon"));                     
  				     map_container.setMarkerWithInfoWindow(marker, info_layout);
            	    return info_layout;
            	  }

            	  @Override
            	  public View getInfoContents(Marker marker) {
            	    // getInfoWindow always returns a view, so this is never used.
            	    return null;
            	  }
            	});
	}
	
	protected void hideInfoWindow(Marker marker) {
		marker.hideInfoWindow();
		// The icon is put back to the normal pin because the icon may have been changed while the
		// window was open.
		marker.setIcon(BitmapDescriptorFactory.fromResource(holder_pins.get(marker).getInt("map_pin")));
	}
	protected void detailsAction(Marker marker) {
		Record record = holder_pins.get(marker);
		triggerAction(CityCategoriesActivity.class, "Details", record, record.getInt("model"));
	}
	protected void showAllIcons() {
		Set<Marker> keys = holder_pins.keySet();
		if(keys.size()>0)
			for (Marker marker : keys)
				marker.setIcon(BitmapDescriptorFactory.fromResource(holder_pins.get(marker).getInt("map_pin")));
	}
	protected void showOtherIcons(Marker main) {
		Set<Marker> keys = holder_pins.keySet();
		if(keys.size()>0)
			for (Marker marker : keys)
				if(!main.equals(marker))
					marker.setIcon(BitmapDescriptorFactory.fromResource(holder_pins.get(marker).getInt("map_pin")));
	}
	protected void hideOtherPaths(Marker main){
		Set<Marker> keys = holder_routes.keySet();
		if(keys.size()>0)
			for (Marker marker : keys)
				if(marker != main)
					holder_routes.get(marker).setVisible(false);
	}
	protected void hideAllPaths(){
		Set<Marker> keys = holder_routes.keySet();
		if(keys.size()>0)
			for (Marker marker : keys)
				holder_routes.get(marker).setVisible(false);
	}
	/**
	 * Formaet the text for a snippet from a maker title
	 * @param record - model of model class with necessary informations for the snippet text
	 */
	private void makeSnippetText(Record record) {
		String snippet="";
		if(record.get("away")!=null && !record.get("away").equals(""))
			snippet += record.get("away");
		// A comma goes between distance and city only when both are present and not empty.
		snippet += record.get("away") == null || record.get("away").equals("") 
				|| record.get("city_name") == null || record.get("city_name").equals("") ? "" : ", ";
		if(record.get("city_name")!=null)
			snippet += record.get("city_name");
		record.put("snippet", snippet);
	}
	/**
	 * creates a LatLng object for the given params
	 * @param coords - in the fallowing format: "lat,lng"
	 * @return LatLng object
	 */
	private LatLng getLatLng(String coords) {
		final String[] destination_array = coords.split(",");
        double latitude = Double.parseDouble(destination_array[0]);
        double longitude = Double.parseDouble(destination_array[1]);
        return new LatLng(latitude, longitude);
	}
	/**
	 * Sets the title for a given model type
	 * @param record - model of model class which category title and image to set
	 */
	private void setCategoryAndBask(Record record) {
		String categoryName = "";
		int image = 0, map_pin = 0, pin_balloon = 0;
		// Any model type outside these cases gets an empty name and resource ids of 0, and those
		// records cannot get a map pin.
		switch(record.getInt("model")){
			case EVENTS_MODEL:
				categoryName = getResources().getString(R.string.categories_events_title);
				image=R.drawable.bg_loc_ic_events; 
				map_pin = R.drawable.map_pin0;
				pin_balloon = R.drawable.map_pin0_big;
				break;
			case ACCOMMODATIONS_MODEL:
				categoryName = getResources().getString(R.string.categories_accomodations_title);
				image=R.drawable.bg_loc_ic_accomodation;
				map_pin = R.drawable.map_pin1 ;
				pin_balloon = R.drawable.map_pin1_big;
				break;
			case ENTERTAINMENTS_MODEL:
				categoryName = getResources().getString(R.string.categories_entertainment_title);
				image=R.drawable.bg_loc_ic_entertainment;
				map_pin = R.drawable.map_pin2 ;
				pin_balloon = R.drawable.map_pin2_big;
				break;
			case SHOPPINGS_MODEL:
				categoryName = getResources().getString(R.string.categories_shopping_title);
				image=R.drawable.bg_loc_ic_shopping;
				map_pin = R.drawable.map_pin3;
				pin_balloon = R.drawable.map_pin3_big;
				break;
			case FINE_DININGS_MODEL:
				categoryName = getResources().getString(R.string.categories_fine_dining_title);
				image=R.drawable.bg_loc_ic_dining;
				map_pin = R.drawable.map_pin4 ;
				pin_balloon = R.drawable.map_pin4_big;
				break;
			case SIGHTSEEINGS_MODEL:
				categoryName = getResources().getString(R.string.categories_sightseeing_title);
				image=R.drawable.bg_loc_ic_sightseeing;
				map_pin = R.drawable.map_pin8 ;
				pin_balloon = R.drawable.map_pin8_big;
				break;
			case HEALTH_MODEL:
				categoryName = getResources().getString(R.string.categories_health_title);
				image=R.drawable.bg_loc_ic_health;
				map_pin = R.drawable.map_pin10 ;
				pin_balloon = R.drawable.map_pin10_big;
				break;
			case SERVICES_MODEL:
				categoryName = getResources().getString(R.string.categories_services_title);
				image=R.drawable.bg_loc_ic_services;
				map_pin = R.drawable.map_pin11 ;
				pin_balloon = R.drawable.map_pin11_big;
				break;
		}
		record.put("category_name", categoryName);
		record.put("back_image",image);
		record.put("map_pin",map_pin);
		record.put("pin_balloon",pin_balloon);
	}
	/**
	 * Shows a dialog when the cell location is outside of Montenegro
	 */
	private void showDialog() {
		final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View rootView = inflater.inflate(R.layout.map_dialog, null);
        dialog.setContentView(rootView);
        dialog.show();
        View proceed = rootView.findViewById(R.id.proceed);
        if(proceed != null)
        	proceed.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			animateTo(monteNegroCenter, DEFAULT_ZOOM_ALL);
        			dialog.dismiss();
        		}
        	});
        View my_location = rootView.findViewById(R.id.my_location);
        if(my_location != null)
        	my_location.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		if(myLatLng != null && checkLocation(myLocation)){
            			animateTo(myLatLng, 9);
            			dialog.dismiss();
            		}
            	}
            });
	}
	/**
	 * Onclick listeners for a filter icons in a layout
	 */
	private void categoriesListeners() {
		onClick(R.id.accomodation_button, new View.OnClickListener() {
            public boolean clicked = true;
            boolean checked = false;
            @Override
            public void onClick(View v) {
            	// The starting state is read once, on the first tap, because modelToShowFirst is
            	// only known when actionIndex runs.
            	if(!checked){
					checked = true;
					clicked = isClicked(ACCOMMODATIONS_MODEL);
				}
            	if(clicked){
            		remove(ACCOMMODATIONS_MODEL, accommodations);
            		clicked = false;
            		((ImageView) findViewById(R.id.accomodation_button)).setBackgroundResource(R.drawable.planer_filter_accomodo);
            	}else{
            		show(ACCOMMODATIONS_MODEL, accommodations);
            		clicked = true;
            		((ImageView) findViewById(R.id.accomodation_button)).setBackgroundResource(R.drawable.planer_filter_accomodo_selected);
            	}
            }
        });
		onClick(R.id.dining_button, new View.OnClickListener() {
        	boolean clicked = true;
            boolean checked = false;
            @Override
            public void onClick(View v) {
            	if(!checked){
					checked = true;
					clicked = isClicked(FINE_DININGS_MODEL);
				}
            	if(clicked){
            		remove(FINE_DININGS_MODEL, fineDinings);
            		clicked = false;
            		((ImageView) findViewById(R.id.dining_button)).setBackgroundResource(R.drawable.planer_filter_dining);
            	}else{
            		show(FINE_DININGS_MODEL, fineDinings);
            		clicked = true;
            		((ImageView) findViewById(R.id.dining_button)).setBackgroundResource(R.drawable.planer_filter_dining_selected);
            	}
            }
        });
		onClick(R.id.entertainment_button, new View.OnClickListener() {
        	boolean clicked = true;
            boolean checked = false;
            @Override
            public void onClick(View v) {
            	if(!checked){
					checked = true;
					clicked = isClicked(ENTERTAINMENTS_MODEL);
				}
            	if(clicked){
            		remove(ENTERTAINMENTS_MODEL, entertainment);
            		clicked = false;
            		((ImageView) findViewById(R.id.entertainment_button)).setBackgroundResource(R.drawable.planer_filter_entertainment);
            	}else{
            		show(ENTERTAINMENTS_MODEL, entertainment);
            		clicked = true;
            		((ImageView) findViewById(R.id.entertainment_button)).setBackgroundResource(R.drawable.planer_filter_entertainment_selected);
            	}
            }
        });
		onClick(R.id.events_button, new View.OnClickListener() {
        	boolean clicked = true;
            boolean checked = false;
            @Override
            public void onClick(View v) {
            	if(!checked){
					checked = true;
					clicked = isClicked(EVENTS_MODEL);
				}
            	if(clicked){
            		remove(EVENTS_MODEL, events);
            		clicked = false;
            		((ImageView) findViewById(R.id.events_button)).setBackgroundResource(R.drawable.planer_filter_events);
            	}else{
            		show(EVENTS_MODEL, events);
            		clicked = true;
            		((ImageView) findViewById(R.id.events_button)).setBackgroundResource(R.drawable.planer_filter_events_selected);
            	}
            }
        });
		onClick(R.id.shopping_button, new View.OnClickListener() {
        	boolean clicked = true;
            boolean checked = false;
            @Override
            public void onClick(View v) {
            	if(!checked){
					checked = true;
					clicked = isClicked(SHOPPINGS_MODEL);
				}
            	if(clicked){
            		remove(SHOPPINGS_MODEL, shoppings);
            		clicked = false;
            		((ImageView) findViewById(R.id.shopping_button)).setBackgroundResource(R.drawable.planer_filter_shopping);
            	}else{
            		show(SHOPPINGS_MODEL,  shoppings);
            		clicked = true;
            		((ImageView) findViewById(R.id.shopping_button)).setBackgroundResource(R.drawable.planer_filter_shopping_selected);
            	}
            }
        });
		onClick(R.id.signtseeing_button, new View.OnClickListener() {
        	boolean clicked = true;
            boolean checked = false;
            @Override
            public void onClick(View v) {
            	if(!checked){
					checked = true;
					clicked = isClicked(SIGHTSEEINGS_MODEL);
				}
            	if(clicked){
            		remove(SIGHTSEEINGS_MODEL,  sightseeing);
            		clicked = false;
            		((ImageView) findViewById(R.id.signtseeing_button)).setBackgroundResource(R.drawable.planer_filter_sightseeing);
            	}else{
            		show(SIGHTSEEINGS_MODEL,  sightseeing);
            		clicked = true;
            		((ImageView) findViewById(R.id.signtseeing_button)).setBackgroundResource(R.drawable.planer_filter_sightseeing_selected);
            	}
            }
        });
		onClick(R.id.health_button, new View.OnClickListener() {
        	boolean clicked = true;
            boolean checked = false;
            @Override
            public void onClick(View v) {
            	if(!checked){
					checked = true;
					clicked = isClicked(HEALTH_MODEL);
				}
            	if(clicked){
            		remove(HEALTH_MODEL,  health);
            		clicked = false;
            		((ImageView) findViewById(R.id.health_button)).setBackgroundResource(R.drawable.planer_filter_health);
            	}else{
            		show(HEALTH_MODEL,  health);
            		clicked = true;
            		((ImageView) findViewById(R.id.health_button)).setBackgroundResource(R.drawable.planer_filter_health_selected);
            	}
            }
        });
		onClick(R.id.services_button, new View.OnClickListener() {
        	boolean clicked = true;
            boolean checked = false;
            @Override
            public void onClick(View v) {
            	if(!checked){
					checked = true;
					clicked = isClicked(SERVICES_MODEL);
				}
            	if(clicked){
            		remove(SERVICES_MODEL,  services);
            		clicked = false;
            		((ImageView) findViewById(R.id.services_button)).setBackgroundResource(R.drawable.planer_filter_services);
            	}else{
            		show(SERVICES_MODEL,  services);
            		clicked = true;
            		((ImageView) findViewById(R.id.services_button)).setBackgroundResource(R.drawable.planer_filter_services_selected);
            	}
            }
        });
	}
	/**
	 * Compares the passed category with current selected category and returns if this one is the same
	 * @param model -- model type of the category
	 */
	protected boolean isClicked(int model) {
		// With 999 every filter starts as selected, so the first tap on any filter hides it.
		return model == modelToShowFirst || modelToShowFirst == DEFAULT_MODEL ? true : false;
	}
	/**
	 * Shows markers connected with passed category
	 * @param model -- model type of the category
	 * @param category -- category record to be enabled
	 */
	protected void show(int model, Record category) {
		showAllIcons();
		allSelected.add(category);
		// Records come back from garbageRecords into all first, and only then are taken out of
		// garbageRecords, so none are lost between the two sets.
		for (Record record : garbageRecords) {
			if(record.getInt("model") != null && record.getInt("model") == model)
				all.add(record);
			else
				continue;
		}
		for (Record record : all) {
			if(record.getInt("model") != null && record.getInt("model") == model)
				garbageRecords.remove(record);
			else
				continue;
		}
		// Markers are hidden and shown, never removed, so holder_pins keeps every marker once it
		// is added.
		for (Marker key : holder_pins.keySet())
			if(holder_pins.get(key).getInt("model") == model)
				key.setVisible(true);
			else 
				continue;
		if(!map)
			makeRecordSetAdapter();
	}
	/**
	 * Hides markers connected with passed category
	 * @param model -- model type of the category
	 * @param category -- category record to be disabled
	 */
	protected void remove(int model, Record category) {
		// Records of the hidden category move from all into garbageRecords so the list view can
		// drop them and show can bring them back.
		allSelected.remove(category);
		for (Record record : all) {
			if(record.getInt("model") != null && record.getInt("model") == model){
				garbageRecords.add(record);
			}else
				continue;
		}
		for (Record record : garbageRecords) {
			if(record.getInt("model") != null && record.getInt("model") == model)
				all.remove(record);
			else
				continue;
		}
		for (Marker key : holder_pins.keySet())
			if(holder_pins.get(key).getInt("model") == model)
				key.setVisible(false);
			else 
				continue;
		// holder_routes keys are markers from holder_pins, so every route marker must also be a
		// pin.
		for (Marker key : holder_routes.keySet())
			if(holder_pins.get(key).getInt("model") == model)
				holder_routes.get(key).setVisible(false);
			else 
				continue;

		if(!map)
			makeRecordSetAdapter();
	}
	/**
	 * returns an existing route or a google maps PolylineOptions object to show directions on map to a given marker
	 * @param marker - marker to which the directions lead
	 * @param color - color of routhe line
	 * @param coords - end destinaton for the directions
	 * @param googleMap - google map object
	 * @return Polyline already drawn for the marker, PolylineOptions ready to be attached to a google map, or null
	 */
	public Object drawPath(final Marker marker, int color,final LatLng coords, GoogleMap googleMap) {
		Object options = null;
		// An already drawn route is returned as the Polyline itself, so onPostExecute only makes
		// it visible again instead of fetching a new one.
		if(holder_routes.get(marker)!= null)
			options = holder_routes.get(marker);
		else{
			Record marker_data = holder_pins.get(marker);
			String away = marker_data.get("away");
	        double latitude = coords.latitude;
	        double longitude = coords.longitude;
	        //calling the map json search with source and destination points
	        if(checkLocation(myLocation) && checkLocation(marker_data.get("gps_location"))){
	        	String path = "http://maps.googleapis.com/maps/api/directions/json?origin="+myLatLng.latitude+","+myLatLng.longitude+"&destination="+latitude+","+longitude+"&sensor=false&units=metric"+"&mode=";
	        	/**
	        	 * driving for destinations in kilometres, walking otherwise
	        	 */
	        	if(away!=null && away.contains("km"))
	        		path+="driving";
	        	else
	        		path+="walking";
	        	JSONObject json = new JSONode().getJSONFromUrl(path);
	        	if(json != null){
		        	try {
		        		JSONArray routes = json.getJSONArray("routes");
						// Only the first route and its first leg are used; an empty routes array
						// throws JSONException and the method returns null.
						JSONArray legs = routes.getJSONObject(0).getJSONArray("legs");
						JSONObject legsObj = legs.getJSONObject(0);
						legsObj.getJSONObject("distance").getInt("value");
						legsObj.getJSONObject("duration").getInt("value");
						JSONArray steps = legsObj.getJSONArray("steps");
						List<LatLng> route = new ArrayList<LatLng>();
				        for (int i = 0; i < steps.length(); i++) {
				    		final JSONObject step = steps.getJSONObject(i);
				    		JSONObject start_location = step.getJSONObject("start_location");
				    	    double start_location_lat = start_location.getDouble("lat");
				    	    double start_location_lng = start_location.getDouble("lng");
				    		JSONObject end_location = step.getJSONObject("end_location");
				    		double end_location_lat = end_location.getDouble("lat");
				    		double end_location_lng = end_location.getDouble("lng");
				    		String path_to_destination = step.getJSONObject("polyline").getString("points");
				    		// Each step adds its start point, its decoded polyline, then its end
				    		// point, so the line stays joined across steps.
				    		route.add(new LatLng(start_location_lat, start_location_lng));
				        	route.addAll(decodePoints(path_to_destination));
				        	route.add(new LatLng(end_location_lat, end_location_lng));
				    	}
				        PolylineOptions line_options = new PolylineOptions();
				        //adding the points to a polyline and apply options
				        line_options.addAll(route);
				        line_options.width(3);
				        line_options.color(color);
				        // A new route is returned as PolylineOptions because the Polyline must be
				        // added to the map on the UI thread in onPostExecute.
				        return line_options;
				     } catch (JSONException e) {
				     e.printStackTrace();
			        }
	        	}else
	        		Log.d("MapsActivity", "No JSON!");
	        }
		}
		return options;
	}
	/**
	 * returns a LatLng as List called decodePolyPoints from the passed String object representing all points
	 * @param polyline -- a string holding all points for a path in the google maps API format
	 * @return -- LatLng list holding all of the points for a given path
	 */
	public List<LatLng> decodePoints(String polyline) {

        int index = 0;
        int lat = 0;
        int lng = 0;
        List<LatLng> out = new ArrayList<LatLng>();
        try {
            // An empty string yields an empty list.
            while (index < polyline.length()) {
                int b;
                int shift = 0;
                int result = 0;
                do {
                    // Each character carries 5 bits of the value offset by 63; a value of 0x20 or
                    // more after the offset means another 5-bit chunk follows, so the loop runs
                    // until a chunk below 0x20 ends the number.
                    b = polyline.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The lowest bit marks a negative delta; the rest is the magnitude. The decoded
                // value is a delta added to the previous latitude, so points must be read in order
                // from the start.
                lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

                shift = 0;
                result = 0;
                do {
                    b = polyline.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

                // Coordinates are held as integers scaled by 100000, so a running lat of 4277524
                // becomes 42.77524 degrees.
                out.add(new LatLng((double) lat / 1E5, (double) lng / 1E5));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }
	public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 69 dp at density 1.5 is
        // 103.5, which gives 104.
        return (int)(dp * scale + 0.5f);
    }
	@Override
	public void onBackPressed() {
		
		// Back first closes one open info window; it leaves the screen only when no window is
		// open.
		if(holder_pins != null && holder_pins.keySet().size() > 0){
			boolean shown = false;
			for (Marker marker : holder_pins.keySet()) {
				if(marker.isInfoWindowShown()){
					shown = true;
					hideInfoWindow(marker);
					break;
				}
			}
			if(!shown)
				super.onBackPressed();
		}else
			super.onBackPressed();
		
	}
	
}
