/*
 * Shows one city's detail screen: actionIndex reads the city record by id, binds it to the
 * about_city layout, then loads the city's uploaded images into the header and its sightseeing
 * rows into a list. Tapping the image opens the gallery, tapping the title returns to the city
 * list, and tapping a list row opens that sightseeing entry.
 */
package com.dalmeria.diamondguide;

import android.view.View;

import com.dalmeria.diamondguide.models.CitiesModel;
import com.dalmeria.diamondguide.models.SightseeingModel;
import com.dalmeria.diamondguide.models.UploadsModel;
import com.dalmeria.studio.Global;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;
import com.dalmeria.studio.data.RecordSetAdapter;

public class AboutCityActivity extends AppActivity {
	
	public void actionIndex(String id){
		Record city 					= new CitiesModel(context).read(new String[]{"*"}, id);
		// The description is replaced with a styled version so the body text renders justified.
		city.put("description", city.setBodyStyle("description","text-align: justify"));
		setContentView(city, R.layout.about_city);
		// The phones block is shown only when the city has non-empty info text.
		if(city.get("info") == null || city.get("info").equals("") ){
			hideView(R.id.city_imp_phones_cont);
		} else {
			showView(R.id.city_imp_phones_cont);
		}
		
		
		// Integer.valueOf makes an id that is not a number throw here before the query runs.
		final RecordSet images = new UploadsModel(context).find(new String[]{"file"}, "`table` = 'cities' AND foreign_key = " + Integer.valueOf(id));
		
		if(images.size() > 0) {
			GalleryActivity.setLandscapeImage(this , R.id.image, images);
		}
		
		onClick(R.id.image, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(images.size() > 0) {
					// When images exist, the gallery opens only if a network connection is
					// reported; otherwise the no_gallery toast appears.
					if(Global.getNetworkConnection() > 0) {
						if(images.size() > 0){
							triggerAction(GalleryActivity.class, "Index", images);
						} else {
							showToast(R.string.no_images);
						}
					} else showToast(R.string.no_gallery);
				}
			}
		});
		onClick(R.id.main_title_container, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				triggerAction(CitiesActivity.class, "Index");
			}
		});

		final RecordSet citySightseeing = new SightseeingModel( context ).find( new String[]{ "*" }, "cms_city_id = "+ city.get("id"));
		if(citySightseeing.size()>0){
			for(Record record : citySightseeing){
				// Each row gets the city name, the sightseeing category title and the background
				// drawable that the list item layout displays.
				record.put("city_name", city.get("name"));
				record.put("category_name", getResources().getString(R.string.categories_sightseeing_title));
				record.put("back_image", R.drawable.bg_loc_ic_sightseeing);
			}
			showView( R.id.city_sightseeing_infos );
			new RecordSetAdapter( context, citySightseeing, R.layout.about_city_list_item, R.id.city_sightseeing_list) {
				@Override public void onClick(final Record record, Integer listIndex, View view, View childView) {
					// SIGHTSEEINGS_MODEL (8) tells the details screen which category the record
					// belongs to.
					triggerAction(CityCategoriesActivity.class, "Details", record, SIGHTSEEINGS_MODEL);
					
					super.onClick(record, listIndex, view, childView);
				}
			
			};
		}
		
		messureView(R.id.about_city_container, R.id.city_description);
	}
	
}
