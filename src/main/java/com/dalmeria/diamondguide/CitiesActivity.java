/*
 * Lists the cities stored by CitiesModel in two grids and opens CityCategoriesActivity for a
 * tapped city. actionIndex loads every city once and sorts each into a coast, continental or
 * mountain list by its city_type. In the same pass it looks for the city nearest to the device
 * location. Mountain cities are then appended to the continental list, addRecordToPair pads each
 * list to an even size, and one RecordSetAdapter per grid draws the cells and handles taps,
 * skipping the empty padding records.
 */
package com.dalmeria.diamondguide;

import android.view.View;

import com.dalmeria.diamondguide.models.CitiesModel;
import com.dalmeria.studio.Global;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;
import com.dalmeria.studio.data.RecordSetAdapter;

public class CitiesActivity  extends AppActivity{
	/**
	 * Upper bound for the nearest-city search, in whatever unit getDistance returns. A city only
	 * becomes nearest when its distance is strictly below this value, so if every city is at or
	 * beyond it, no pin is set.
	 */
	public static float DISTANCE = 30000; 
	public void actionIndex(){
		actionIndex(false);
	}
	public void actionIndex(Boolean first){
	
	setContentView(R.layout.cities_listing);
    RecordSet cities = new CitiesModel(context).find(new String[]{"*"});
    
    RecordSet coastCity = new RecordSet();
    RecordSet continentalCity = new RecordSet();
    RecordSet mountainCity = new RecordSet();
    
    Record nearestCity = null;
    float nearestDistance = DISTANCE;
    Double loc[] = Global.getLocation(this);
    
    // The nearest test runs before the type test, so a city whose city_type is none of the three
    // still competes for nearest but appears in neither grid. On equal distances the earlier city
    // is kept, because the comparison is strict.
    for (Record city: cities ){
    	
    	if(checkLocation(loc)){
    		float city_distance = getDistance(loc, city.get("gps_location"));
    		if(city_distance < nearestDistance){
    			nearestCity = city;
    			nearestDistance = city_distance; 
    		}
    	}
    	
    	if(city.get("city_type").equals("coast")){
    		coastCity.add(city);
    	}else if ( city.get("city_type").equals("continental")){
    		continentalCity.add(city);
    	}else if ( city.get("city_type").equals("mountain")){
    		mountainCity.add(city);
    	}
    }
    
    if(nearestCity !=null){
    	nearestCity.put("pin_for_closest_left", R.drawable.my_location_left);
    	nearestCity.put("pin_for_closest_right", R.drawable.my_location_right);
    	
    }
    
    new RecordSetAdapter(context, addRecordToPair(coastCity), R.layout.cities_listing_item, R.id.list_coast_cities) {
 	   
		@Override
		public View each(Record city, Integer idx, View row, View view) {
			
			if(!city.isEmpty()){
				row.setBackgroundDrawable(getResources().getDrawable(R.drawable.city_cell_continental));
			}else{
				row.setBackgroundDrawable(getResources().getDrawable(R.drawable.city_cell_continental_inactive));
			}
			return view;
		}

		@Override
		public void onClick(Record city, Integer idx, View row, View view) {
			if(!city.isEmpty())
				triggerAction(CityCategoriesActivity.class, "Index",city);
		}
		
		
	};
	
	
	// Mountain cities follow the continental ones in the second grid, whose cells are the
	// mountain ones.
	continentalCity.merge(mountainCity);
	 new RecordSetAdapter(context, addRecordToPair(continentalCity), R.layout.cities_listing_item, R.id.list_continental_cities) {
		   
			@Override
			public View each(Record city, Integer idx, View row, View view) {
				
			
				if(!city.isEmpty()){
					row.setBackgroundDrawable(getResources().getDrawable(R.drawable.city_cell_montain));
				}else{
					row.setBackgroundDrawable(getResources().getDrawable(R.drawable.city_cell_mountain_inactive));
				}
				return view;
			}

			@Override
			public void onClick(Record city, Integer idx, View row, View view) {
				if(!city.isEmpty())
					triggerAction(CityCategoriesActivity.class, "Index",city);
				
			}
			
			
		};
	
}
    /**
     * Changes and returns the same list it is given. For example, 3 continental plus 2 mountain
     * cities give 5 records after the merge, so one empty Record is appended to make 6, and the
     * adapters draw it as an inactive cell whose taps are ignored.
     */
    public RecordSet addRecordToPair(RecordSet list){
		
		/* pad the list with an empty record so that
		 * the count is even
		 * */
		if(list.size() % 2 !=0){
			Record empty = new Record(context);
			list.add(empty);
		}
		return list;
	}
}
