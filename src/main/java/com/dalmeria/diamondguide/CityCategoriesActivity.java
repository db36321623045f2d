/*
 * Builds the city guide's category screens: a grid of eight categories for one city, a listing of
 * one category's places and a details page for one place. actionIndex queries each category model
 * for the city's rows and passes the chosen set on through triggerAction with the action name
 * "ShowListing". actionShowListing decorates each row and binds it through a RecordSetAdapter, and
 * its row clicks lead to "Details". actionDetails loads extra upload images, sets up contact
 * buttons through handleFooter and draws attribute icons through symbolsHandle, which the listing
 * rows also use in their compact form. State passes between screens on the shared Record objects,
 * in CURRENT_MODEL and through context.putShared keys such as cityID, city_name, modelType and
 * category_name.
 */
package com.dalmeria.diamondguide;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeria.diamondguide.models.AccommodationsModel;
import com.dalmeria.diamondguide.models.EntertainmentModel;
import com.dalmeria.diamondguide.models.EventsModel;
import com.dalmeria.diamondguide.models.FineDiningModel;
import com.dalmeria.diamondguide.models.HealthModel;
import com.dalmeria.diamondguide.models.ServicesModel;
import com.dalmeria.diamondguide.models.ShoppingMarketsModel;
import com.dalmeria.diamondguide.models.SightseeingModel;
import com.dalmeria.diamondguide.models.UploadsModel;
import com.dalmeria.studio.Global;
import com.dalmeria.studio.data.ImageRecord;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;
import com.dalmeria.studio.data.RecordSetAdapter;

import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.util.ArrayList;

public class CityCategoriesActivity extends AppActivity implements Serializable{

	private static final long serialVersionUID = 1L;

	public String tableName = "";

	/**
	 * Entry screen for one city; the record passed in is also the record handed on to every
	 * category listing, so values written onto it here travel with it.
	 */
	public void actionIndex(final Record city)
	{
		// cityID and city_name go into shared storage for other screens to read; actionDetails
		// later writes the same two keys again from the record of the chosen place.
		context.putShared("cityID", city.getInt("id"));
		context.putShared("city_name", city.get("name"));
		// Copying name under city_name gives the city record the same key the listing rows get in
		// actionShowListing.
		city.put("city_name", city.get("name"));
		
		setContentView(city, R.layout.city_categories_listing);
		// The category header is hidden and the "about city" title shown instead; that title's
		// click handler is set at the end of this method.
		hideView(R.id.main_title_category);
		showView(R.id.main_title_about_city);
		// Models
		FineDiningModel fd = new FineDiningModel(context);
		// Each of the eight models below is searched for all columns of rows whose cms_city_id
		// equals this city's id, giving one RecordSet per category tile.
		EventsModel eve = new EventsModel(context);
		AccommodationsModel acc = new AccommodationsModel(context);
		ShoppingMarketsModel sm = new ShoppingMarketsModel(context);
		EntertainmentModel ent = new EntertainmentModel(context);
		SightseeingModel ss = new SightseeingModel(context);
		HealthModel hth = new HealthModel(context);
		ServicesModel serv = new ServicesModel(context);
		
		// Finds
		final RecordSet cityFineDinings = fd.find(new String[] {"*"}, "cms_city_id = " + city.get("id"));
		final RecordSet cityEvents = eve.find(new String[] {"*"}, "cms_city_id = " + city.get("id"));
		final RecordSet cityAccomodations = acc.find(new String[] {"*"}, "cms_city_id = " + city.get("id"));
		final RecordSet cityShoppings = sm.find(new String[] {"*"}, "cms_city_id = " + city.get("id"));
		final RecordSet cityEntertainment = ent.find(new String[] {"*"}, "cms_city_id = " + city.get("id"));
		final RecordSet citySightseeing = ss.find(new String[] {"*"}, "cms_city_id = " + city.get("id"));
		final RecordSet cityHealths = hth.find(new String[] {"*"}, "cms_city_id = " + city.get("id"));
		final RecordSet cityServices = serv.find(new String[] {"*"}, "cms_city_id = " + city.get("id"));
			
		// Empty categories are greyed before any handler is attached; the blocks below attach a
		// click handler only when a set has at least one row.
		checkInactive(cityFineDinings, cityEvents, cityAccomodations, cityShoppings, cityEntertainment, citySightseeing, cityHealths, cityServices);
		
		// Every category handler writes category_name and back_image onto the one shared city
		// record, so the tile tapped last decides the values carried into the listing.
		if(cityFineDinings.size() > 0){
			onClick(R.id.fine_dining_category, new OnClickListener() {
				@Override
				public void onClick(View v) {
					city.put("category_name", getResources().getString(R.string.categories_fine_dining_title));
					city.put("back_image", R.drawable.bg_loc_ic_dining);
					// The model constant travels with the set; actionShowListing stores it as
					// CURRENT_MODEL and passes it on to Details, where it picks the uploads table
					// name.
					triggerAction(CityCategoriesActivity.class, "ShowListing", city, cityFineDinings, FINE_DININGS_MODEL);
				}
			});
		}
		
		if(cityEvents.size() > 0){
			onClick(R.id.events_category, new OnClickListener() {
				@Override
				public void onClick(View v) {
					city.put("category_name", getResources().getString(R.string.categories_events_title));
					city.put("back_image", R.drawable.bg_loc_ic_events);					
					triggerAction(CityCategoriesActivity.class, "ShowListing", city,cityEvents, EVENTS_MODEL);
				}
			});
		}
		
		if(cityAccomodations.size() > 0){
			onClick(R.id.accomodations_category, new OnClickListener() {
				@Override
				public void onClick(View v) {
					city.put("category_name", getResources().getString(R.string.categories_accomodations_title));
					city.put("back_image", R.drawable.bg_loc_ic_accomodation);
					triggerAction(CityCategoriesActivity.class, "ShowListing", city,cityAccomodations, ACCOMMODATIONS_MODEL);
				}
			});
		}
		
		if(cityShoppings.size() > 0){
			onClick(R.id.shopping_category, new OnClickListener() {
				@Override
				public void onClick(View v) {
					city.put("category_name", getResources().getString(R.string.categories_shopping_title));
					city.put("back_image", R.drawable.bg_loc_ic_shopping);
					triggerAction(CityCategoriesActivity.class, "ShowListing", city,cityShoppings, SHOPPINGS_MODEL);
				}
			});
		}
		
		// Entertainment opens a dialog of four sub-categories instead of going straight to a
		// listing; the dialog is built anew on each tap, so its cells always match the current
		// set.
		if(cityEntertainment.size() > 0){
			onClick(R.id.entertainment_category, new OnClickListener() {
				@Override
				public void onClick(View v) {
					final Dialog dialog = new Dialog(context, R.style.custom_dialog);
					dialog.setContentView(R.layout.entertainment_categories_listing);
					city.put("category_name", getResources().getString(R.string.categories_entertainment_title));
					city.put("back_image", R.drawable.bg_loc_ic_entertainment);
			
					// Key "5" is present only when some record's category_id equals
					// ENTERTAINMENT_CAFFE; the cell then filters the set to that id and opens a
					// listing with just those rows.
					if(checkInactiveSubCateogories(cityEntertainment , dialog).containsKey("5")){
						dialog.findViewById(R.id.cafe).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								RecordSet caffe = getEntertanmentCat(cityEntertainment, ENTERTAINMENT_CAFFE);
								triggerAction(CityCategoriesActivity.class, "ShowListing", city, caffe,ENTERTAINMENTS_MODEL);
							}
						});
					}else{
						// Without matching rows the cell gets the empty background, a greyed icon
						// and text, and no click handler.
						dialog.findViewById(R.id.cafe).setBackgroundResource(R.drawable.category_cell_empty);
						((TextView) dialog.findViewById(R.id.textView1)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ent_caffe_empty, 0, 0);
						((TextView) dialog.findViewById(R.id.textView1)).setTextColor(getResources().getColor(R.color.empty_category_text));
					}
					// Same pattern for key "9", set when some record matches ENTERTAINMENT_BARS.
					if(checkInactiveSubCateogories(cityEntertainment , dialog).containsKey("9")){
						dialog.findViewById(R.id.bars).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								RecordSet bars = getEntertanmentCat(cityEntertainment, ENTERTAINMENT_BARS);
								triggerAction(CityCategoriesActivity.class, "ShowListing",
										city, bars, ENTERTAINMENTS_MODEL);
							}
						});
					}else{
						dialog.findViewById(R.id.bars).setBackgroundResource(R.drawable.category_cell_empty);
						((TextView) dialog.findViewById(R.id.textView2)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.entertainment_bar_empty, 0, 0);
						((TextView) dialog.findViewById(R.id.textView2)).setTextColor(getResources().getColor(R.color.empty_category_text));
					}
					// Same pattern for key "7", set when some record matches ENTERTAINMENT_SPORTS.
					if(checkInactiveSubCateogories(cityEntertainment , dialog).containsKey("7")){
						dialog.findViewById(R.id.extreme_sportss).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								RecordSet extreme_sports = getEntertanmentCat(cityEntertainment, ENTERTAINMENT_SPORTS);
								triggerAction(CityCategoriesActivity.class, "ShowListing",
										city, extreme_sports, ENTERTAINMENTS_MODEL);
							}
						});
					}else{
						dialog.findViewById(R.id.extreme_sportss).setBackgroundResource(R.drawable.category_cell_empty);
						((TextView) dialog.findViewById(R.id.textView3)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ent_sport_empty, 0, 0);
						((TextView) dialog.findViewById(R.id.textView3)).setTextColor(getResources().getColor(R.color.empty_category_text));
					}						
					// Same pattern for key "6", set when some record matches ENTERTAINMENT_NIGHTL.
					if(checkInactiveSubCateogories(cityEntertainment , dialog).containsKey("6")){
						dialog.findViewById(R.id.night_life).setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								RecordSet night_life = getEntertanmentCat(cityEntertainment, ENTERTAINMENT_NIGHTL);
								triggerAction(CityCategoriesActivity.class, "ShowListing",
										city, night_life, ENTERTAINMENTS_MODEL);
							}
						});
					}else{
						dialog.findViewById(R.id.night_life).setBackgroundResource(R.drawable.category_cell_empty);
						((TextView) dialog.findViewById(R.id.textView4)).setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ent_nightl_empty, 0, 0);
						((TextView) dialog.findViewById(R.id.textView4)).setTextColor(getResources().getColor(R.color.empty_category_text));
					}
					
					// The dialog is shown only after all four cells are set up, so a cell is never
					// clickable before its state is decided.
					dialog.show();
				}
			});
		}
		
		if(citySightseeing.size() > 0){
			onClick(R.id.sightseeing_category, new OnClickListener() {
				@Override
				public void onClick(View v) {
					city.put("category_name", getResources().getString(R.string.categories_sightseeing_title));
					city.put("back_image", R.drawable.bg_loc_ic_sightseeing);
					triggerAction(CityCategoriesActivity.class, "ShowListing", city,citySightseeing, SIGHTSEEINGS_MODEL);
				}
			});
		}
		
		if(cityHealths.size() > 0){
			onClick(R.id.health_category, new OnClickListener() {
				@Override
				public void onClick(View v) {
					city.put("category_name", getResources().getString(R.string.categories_health_title));
					city.put("back_image", R.drawable.bg_loc_ic_health);
					triggerAction(CityCategoriesActivity.class, "ShowListing", city,cityHealths, HEALTH_MODEL);
				}
			});
		}
		
		if(cityServices.size() > 0){
			onClick(R.id.services_category, new OnClickListener() {
				@Override
				public void onClick(View v) {
					city.put("category_name", getResources().getString(R.string.categories_services_title));
					city.put("back_image", R.drawable.bg_loc_ic_services);
					triggerAction(CityCategoriesActivity.class, "ShowListing", city,cityServices, SERVICES_MODEL);
				}
			});
		}
		
		// The "about city" title opens AboutCityActivity with only the city id, not the whole
		// record.
		onClick(R.id.main_title_about_city, new OnClickListener() {
			public void onClick(View v) {
				triggerAction(AboutCityActivity.class, "Index", city.get("id"));
			}
		});
		// The title container returns to the cities list.
		onClick(R.id.main_title_container, new OnClickListener() {
			@Override
			public void onClick(View v) {
				triggerAction(CitiesActivity.class, "Index");
			}
		});
	}
	
	// Collects the entertainment subcategory ids present in the set
	protected Record checkInactiveSubCateogories(RecordSet cityEntertainment, Dialog dialog) {
		// Each key is the text form of the number stored with it, and actionIndex tests these
		// exact strings, so a key changed here must also change there.
		Record active = new Record();
		// A repeated category_id only overwrites the same key, so the result holds at most four
		// entries; an empty set gives an empty record, and all four cells are then greyed.
		for(Record record : cityEntertainment){
			if(record.getInt("category_id") == ENTERTAINMENT_CAFFE){
				active.put("5", 5);
			}
			if(record.getInt("category_id") == ENTERTAINMENT_BARS){
				active.put("9", 9);
			}
			if(record.getInt("category_id") == ENTERTAINMENT_NIGHTL){
				active.put("6", 6);
			}
			if(record.getInt("category_id") == ENTERTAINMENT_SPORTS){
				active.put("7", 7);
			}
		}
		
		return active;
	}

	/**
	 * Shows the places of one category; city carries category_name and back_image set by the tile
	 * handler, and modelType is one of the model constants.
	 */
	public void actionShowListing(final Record city, final RecordSet categoryList, final Integer modelType)
	{
		// The model type is kept both on the activity and under the shared key modelType for code
		// that runs after this screen.
		CURRENT_MODEL = modelType;
		city.put("city_name", city.get("name"));
		setContentView(city, R.layout.city_category_list);
		context.putShared("modelType", modelType);
		context.putShared("category_name", city.get("category_name"));
		Global.startTimer("Modify");
		
		// Each row is given the city and category names and the header image id, so the row layout
		// and the later Details screen can read them from the place record itself.
		for(Record record : categoryList){
			
			record.put("city_name", city.get("name"));
			record.put("category_name", city.get("category_name"));
			record.put("back_image", city.getInt("back_image"));
			// HTML is removed from the description so the short text in the row is plain.
			record.removeHTML("description");

			// The logo is loaded as a 120 by 96 cropped image, with img_preloader shown until it
			// arrives, and stored under logo_image for the row layout.
			ImageRecord img = new ImageRecord(this, record.get("logo"), 120, 96, true, ImageRecord.MODE_CROP, R.drawable.img_preloader);
			
			record.put("logo_image", img);
			
		}
		
		
		// Rows come from city_category_item and go into the list with id city_category_list; each
		// and onClick below change the default binding and row click.
		new RecordSetAdapter(context, categoryList, R.layout.city_category_item, R.id.city_category_list){
			@Override
			public int imagePreloader() {
				return R.drawable.img_preloader;
			}

			@Override
			public View each(final Record record, Integer index, View indexView, View eachView) {
				
				// These casts walk the row layout by child position: the row's first child, then
				// its second child, which is a RelativeLayout whose second and third children hold
				// the icon row and the price diamonds. Reordering city_category_item breaks these
				// casts.
				LinearLayout small_symbols_container = (LinearLayout)((RelativeLayout)((LinearLayout)((ViewGroup)indexView).getChildAt(0)).getChildAt(1)).getChildAt(1);
				LinearLayout diamond_small = (LinearLayout)((RelativeLayout)((LinearLayout)((ViewGroup)indexView).getChildAt(0)).getChildAt(1)).getChildAt(2);
				// The description TextView is the first child of the fourth child of that same
				// RelativeLayout.
				TextView desc  = (TextView)((LinearLayout)((RelativeLayout)small_symbols_container.getParent()).getChildAt(3)).getChildAt(0);
				
				// Both containers are emptied first because a row view can be reused for another
				// record, and icons from the old record would pile up.
				diamond_small.removeAllViews();
				small_symbols_container.removeAllViews();
				
				// One diamond image is added per unit of price_range, so a value of 3 gives three
				// diamonds and 0 gives none.
				if(record.containsKey("price_range")){
					for(int i = 0; i < record.getInt("price_range"); i++){
						ImageView diamond = new ImageView(CityCategoriesActivity.this.context);
						diamond.setImageResource(R.drawable.diamond);
						diamond_small.addView(diamond);
					}
				}

				// The compact mode puts icons into the row's icon container; symbolsHandle adds
				// its own price diamonds only when action equals "Details", so the diamonds are
				// not drawn twice here.
				symbolsHandle(record, small_symbols_container, true);
				
				// With an icon row present, the description is held to two lines to leave room for
				// it; a recycled row without icons gets back the three lines of its layout.
				if(small_symbols_container.getChildCount() > 0 || diamond_small.getChildCount() > 0){
					desc.setMaxLines(2);
				}else{
					desc.setMaxLines(3);
				}
				
				// The result is whatever the base adapter produces after the custom icons and line
				// limit are set.
				return super.each(record, index, indexView, eachView);
			}
			
			@Override
			public void onClick(final Record category, Integer index, View indexView, View eachView) {
				// A row tap opens Details with the place record, already carrying city_name,
				// category_name and back_image, and the same model type.
				CityCategoriesActivity.this.triggerAction(CityCategoriesActivity.class, "Details", category, modelType);
			}
		};
	}

	/**
	 * Details page for one place; category is a listing row record and modelType picks both
	 * CURRENT_MODEL and the table name used for upload images.
	 */
	public void actionDetails(final Record category, Integer modelType)
	{
		// The description is replaced by the result of setBodyStyle with justified text styling.
		category.put("description", category.setBodyStyle("description", "text-align: justify;"));
		// Set global vars
		context.putShared("cityID", category.getInt("cms_city_id"));
		context.putShared("city_name", category.get("city_name"));
		category.put("model", modelType);

		CURRENT_MODEL = modelType;
		// getUpdatesModel turns the model type into the value matched against the table column of
		// the uploads rows.
		String modelForUpdates = getUpdatesModel(modelType);
		
		UploadsModel uploads = new UploadsModel(context);
		// Only the file column is read, for uploads whose table matches that value and whose
		// foreign_key is this place's id.
		final RecordSet images = uploads.find(new String[] {"file"}, "`table` = '"+modelForUpdates+"' AND `foreign_key` = "+category.getInt("id"));
		// The logo is put first, so the gallery opens on it and index 0 below is always the logo.
		images.add(0, new Record("file", category.get("logo")));
		
		// Add main image
		if(images.size() > 0)
		{
			// The main image fills the screen width at half that height, e.g. 1080 pixels wide
			// gives a 1080 by 540 cropped image.
			int width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
			ImageRecord img = new ImageRecord(context, images.get(0).get("file"), width, width / 2, false, ImageRecord.MODE_CROP, R.drawable.img_preloader_big);
			img.setAnimation(R.anim.image_main);

			category.put("image", img);

		}	
			
		
		// temp_preloader gives the layout the large preloader image id to bind alongside the
		// record.
		category.put("temp_preloader", R.drawable.img_preloader_big);
		setContentView(category, R.layout.category_details);
		
	    messureView(R.id.main_container, R.id.center_container);
		
		// A planer value of "1" shows the active bookmark icon; any other value shows the inactive
		// one.
		if(category.get("planer").equals("1")){
			((ImageView) findViewById(R.id.add_to_planer)).setImageResource(R.drawable.ic_bookmark_small_active);
		}else{
			((ImageView) findViewById(R.id.add_to_planer)).setImageResource(R.drawable.ic_bookmark_small_inactive);
		}
		
		// The footer is set up after setContentView, because handleFooter looks up its buttons in
		// the new layout.
		handleFooter(category);
		
		LinearLayout symbolsContainer = (LinearLayout)findViewById(R.id.symbols_container);
		
		// The full-size mode writes labels into symbols_container and values into the column
		// beside it.
		symbolsHandle(category, symbolsContainer, false);

		onClick(R.id.add_to_planer, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// addToPlaner receives the record and the bookmark ImageView it sits on.
				addToPlaner(category, ((ImageView) findViewById(R.id.add_to_planer)), false);
			}
		});
		onClick(R.id.image_container, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery opens only with a network connection; without one, a toast is shown
				// and nothing opens.
				if(Global.getNetworkConnection() > 0){
					if(images.size() > 0){
						triggerAction(GalleryActivity.class, "Index", images);
					}else{
						showToast(R.string.no_images);
					}
				}else{
					showToast(R.string.no_gallery);
				}
			}
		});
	}
	
	/**
	 * Wires the phone, email, web and map buttons of the details footer; each button without data
	 * gets the empty style and no click handler.
	 */
	private void handleFooter(final Record category){
	/* Handle footer */
		
		ArrayList<String> availablePhones = new ArrayList<String>();
		// The phone fields are checked in this order, so the dialog lists the numbers in this
		// order too.
		String[] fields = {"phone", "cell_phone", "cell_phone1", "cell_phone2"};
		for(String field : fields)
		{
			// Only non-empty fields count, so a place can offer anywhere from zero to four
			// numbers.
			if(!category.isEmpty(field))
			{
				availablePhones.add(category.get(field));
			}
		}
		
		int availablePhonesSize = availablePhones.size();
		if(availablePhonesSize > 0)
		{
			// A single number dials straight away on tap, with no chooser dialog.
			if(availablePhonesSize == 1)
			{
				onClick(R.id.phone, new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(hasPhoneAbility()){
							// ACTION_DIAL opens the dialer with the number filled in rather than
							// placing the call, and devices without phone ability get a toast
							// instead.
							triggerIntent(Intent.ACTION_DIAL, "tel:" + availablePhones.get(0));
						}else{
							showToast(R.string.no_phone_ability);
						}
					}
				});
			}else
			{
				// With two or more numbers, a dialog lists one row per number; picking a row dials
				// it and closes the dialog.
				View dialogLayout = View.inflate(this, R.layout.z_phone_list, null);
				LinearLayout phone_list = (LinearLayout)dialogLayout.findViewById(R.id.phone_list);
				final Dialog dialog = new Dialog(context, R.style.custom_dialog);
				dialog.setContentView(dialogLayout);
				dialogLayout.findViewById(R.id.btn_close).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
				for(final String availablePhone : availablePhones)
				{
					View list_item = View.inflate(this, R.layout.z_phone_list_item, null);
					TextView phone = (TextView)list_item.findViewById(R.id.phone);
					phone.setText(availablePhone);
					list_item.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(hasPhoneAbility()){
								triggerIntent(Intent.ACTION_DIAL, "tel:" + availablePhone);
								dialog.dismiss();
							}else{
								showToast(R.string.no_phone_ability);
							}
						}
					});
					// indexOf finds the entry's position in the list, and when that is the last
					// one the row's separator is hidden so no line trails the list.
					if(availablePhones.indexOf(availablePhone) == availablePhonesSize - 1)
					{
						hideView(list_item.findViewById(R.id.separator));
					}
					phone_list.addView(list_item);
				}
				
				// The phone button only shows the prepared dialog; the rows inside it were built
				// once, when the footer was set up.
				onClick(R.id.phone, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.show();
					}
				});
			}
		}else{
			// With no numbers at all, the phone button is greyed and has no click handler.
			findViewById(R.id.phone).setBackgroundResource(R.drawable.contact_container_empty);
			((TextView) findViewById(R.id.phone)).setTextColor(getResources().getColor(R.color.empty_category_text));
		}
		
		// Email needs a non-null, non-empty value, and the contact form opens only with a network
		// connection.
		if(category.get("email") != null && !category.get("email").equals("")){
			onClick(R.id.email, new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Global.getNetworkConnection() > 0){
						triggerAction(EmailContactActivity.class, "Index", category);
					}else{
						Toast.makeText(context, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else{
			findViewById(R.id.email).setBackgroundResource(R.drawable.contact_container_empty);
			((TextView) findViewById(R.id.email)).setTextColor(getResources().getColor(R.color.empty_category_text));
		}
		// The website value is parsed as a URI and opened with ACTION_VIEW; if no app handles it,
		// ActivityNotFoundException is caught and only printed, so the tap does nothing visible.
		if(category.get("website") != null && !category.get("website").equals("")){
			onClick(R.id.web, new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Global.getNetworkConnection() > 0){
						try{
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(category.get("website"))));
						}catch(ActivityNotFoundException e){
							e.printStackTrace();
						}
					}else{
						Toast.makeText(context, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else{
			findViewById(R.id.web).setBackgroundResource(R.drawable.contact_container_empty);
			((TextView) findViewById(R.id.web)).setTextColor(getResources().getColor(R.color.empty_category_text));
		}
		// A non-empty gps_location enables the map button, which passes the place wrapped in a
		// one-record set to the maps Details action.
		if(category.get("gps_location") != null && !category.get("gps_location").equals("")){
			onClick(R.id.go_to_map, new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Global.getNetworkConnection() > 0){
						RecordSet records = new RecordSet();
						records.add(category);
						
						triggerAction(MapsActivity.class, "Details", records);
					}else{
						Toast.makeText(context, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else{
			findViewById(R.id.go_to_map).setBackgroundResource(R.drawable.contact_container_empty);
			((TextView) findViewById(R.id.go_to_map)).setTextColor(getResources().getColor(R.color.empty_category_text));
		}
	}


	/**
	 * Creates the icons for stars, credit cards, parking and the other attributes.
	 *
	 * @param category
	 * @param symbolsContainer
	 * @param small - if true, the symbols go into the list item, otherwise into the details view
	 */
	@SuppressWarnings("deprecation")
	private void symbolsHandle(Record category, LinearLayout symbolsContainer, boolean small){
		
		// In compact mode the stars go straight into the container; in full mode a title goes into
		// the container and one star per point into the parent's second child, the right column.
		if(category.containsKey("star")){
				
			int image;
			
			if(small){
				image = R.drawable.star;
				
				for(int i = 0; i < category.getInt("star"); i++){
					ImageView stars = new ImageView(context);
					stars.setBackgroundResource(image);
					symbolsContainer.addView(stars);
				}
			}else{
				image = R.drawable.hotel_ic_star;
				
				TextView catTitle = new TextView(context);
				catTitle.setText(getResources().getString(R.string.catTitle));
				
				catTitle.setTextSize(16);
				catTitle.setTextColor(getResources().getColor(R.color.txt_dark));
				
				symbolsContainer.addView(catTitle);
								
				for(int i = 0; i < category.getInt("star"); i++){
					
					// The parent RelativeLayout is made visible only when there is something to
					// show, so a details page without attributes keeps that block hidden.
					RelativeLayout parent = (RelativeLayout) symbolsContainer.getParent();
					parent.setVisibility(View.VISIBLE);
										
					LinearLayout right = (LinearLayout)parent.getChildAt(1);
					
					ImageView stars = new ImageView(context);
					stars.setBackgroundResource(image);
					
					right.addView(stars);
				}
				
			}
		}
		// Credit card
		if(category.containsKey("credit_card")){
			
			int image;
			
			if(small){
				image = R.drawable.credit_card;
			}else{
				image = R.drawable.restaurant_ic_card;
			}
			
			// The icon appears only when the value is exactly "1"; any other value, such as "0",
			// adds nothing.
			if(category.get("credit_card").equals("1")){
				
				((RelativeLayout)symbolsContainer.getParent()).setVisibility(View.VISIBLE);
				
				ImageView creditCard = new ImageView(context);
				creditCard.setBackgroundResource(image);
				symbolsContainer.addView(creditCard);
			}
		}
		//Parking
		if(category.containsKey("parking")){
			
			int image;
			
			if(small){
				image = R.drawable.parking;
			}else{
				image = R.drawable.restaurant_ic_parking;
			}
			
			if(category.get("parking").equals("1")){
				
				((RelativeLayout)symbolsContainer.getParent()).setVisibility(View.VISIBLE);
				
				ImageView parking = new ImageView(context);
				parking.setBackgroundResource(image);
				symbolsContainer.addView(parking);
			}
		}
		if(category.containsKey("h_c_friendly")){
			
			int image;
			
			if(small){
				image = R.drawable.hc_friendly;
			}else{
				image = R.drawable.restaurant_ic_hc_friendly;
			}
			
			if(category.get("h_c_friendly").equals("1")){
				
				((RelativeLayout)symbolsContainer.getParent()).setVisibility(View.VISIBLE);
				
				ImageView hcFriendly = new ImageView(context);
				hcFriendly.setBackgroundResource(image);
				symbolsContainer.addView(hcFriendly);
			}
		}
		// In the details view, price diamonds go into diamonds_container, looked up in the
		// activity's layout rather than beside symbolsContainer, and only when action equals
		// "Details".
		if(category.containsKey("price_range") && action.equals("Details")){
			
			for(int i = 0; i < category.getInt("price_range"); i++){
				
				((RelativeLayout)symbolsContainer.getParent()).setVisibility(View.VISIBLE);
				
				ImageView diamond = new ImageView(context);
				diamond.setBackgroundResource(R.drawable.restaurant_ic_price);
				((LinearLayout)findViewById(R.id.diamonds_container)).addView(diamond);
			}
		}
		if(category.containsKey("outdoor_dining")){
			
			int image;
			
			if(small){
				image = R.drawable.outdor_dining;
			}else{
				image = R.drawable.restaurant_ic_outdoors;
			}
			
			if(category.get("outdoor_dining").equals("1")){
				
				((RelativeLayout)symbolsContainer.getParent()).setVisibility(View.VISIBLE);
				
				ImageView outdorDining = new ImageView(context);
				outdorDining.setBackgroundResource(image);
				symbolsContainer.addView(outdorDining);
			}
		}
		// Dates are drawn only when both keys are present; an empty end_date is then handled
		// inside formatDate.
		if(category.containsKey("start_date") && category.containsKey("end_date")){
			
			LinearLayout dateCont = new LinearLayout(context);
			dateCont.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView dateTitle = new TextView(context);
			TextView dateValue = new TextView(context);
			
			dateTitle.setText(getResources().getString(R.string.events_start));
			dateTitle.setTextColor(getResources().getColor(R.color.txt_dark));
			
			dateValue.setTextColor(getResources().getColor(R.color.txt_dark));
			
			String startDate = category.get("start_date");
			String endDate = category.get("end_date");
			
			// Format date value
			String formatedDate = formatDate(startDate, endDate);
			
			// The text comes from formatDate, which builds day dot month, with a range when the
			// end date is usable.
			dateValue.setText(formatedDate);
			
			if(small){
				
				// The compact row shows only the date value with small right padding; the full
				// view puts a title on the left and the value in the right column.
				dateCont.setPadding(0, 0, 5, 0);
				
				dateValue.setTextSize(16);
				
				dateCont.addView(dateValue);
				
				symbolsContainer.addView(dateCont);
			}else{
				((RelativeLayout)symbolsContainer.getParent()).setVisibility(View.VISIBLE);
				
				dateTitle.setTextSize(16);
				dateTitle.setText(getResources().getString(R.string.details_events_start));
				
				dateValue.setTextSize(16);
				
				dateCont.setPadding(0, 0, 15, 0);
				
				symbolsContainer.addView(dateTitle);
				RelativeLayout parent = (RelativeLayout) symbolsContainer.getParent();
				LinearLayout rightContainer = (LinearLayout) parent.getChildAt(1);
				rightContainer.addView(dateValue);
			}
		}
		// A category_id that matches none of the four entertainment constants leaves the name as
		// an empty string, but the TextView is still added.
		if(category.containsKey("category_id")){
			
			String entCategory_name = "";
			
			switch(category.getInt("category_id")){
				case ENTERTAINMENT_CAFFE : entCategory_name = getResources().getString(R.string.caffe);
				break;
				case ENTERTAINMENT_NIGHTL : entCategory_name = getResources().getString(R.string.night_life);
				break;
				case ENTERTAINMENT_SPORTS : entCategory_name = getResources().getString(R.string.extreme_sports);
				break;
				case ENTERTAINMENT_BARS : entCategory_name = getResources().getString(R.string.bars);
				break;
			}
			
			TextView categorName = new TextView(context);
			categorName.setTextColor(getResources().getColor(R.color.diamond_blue));
			
			if(small){
				
				categorName.setTextSize(14);
				// In compact mode this grey color replaces the blue set just above.
				categorName.setTextColor(getResources().getColor(R.color.txt_light));
				
				categorName.setText(entCategory_name);
				
				symbolsContainer.addView(categorName);
			}else{
				
				TextView entCatTitle = new TextView(context);
				entCatTitle.setTextSize(18);
				entCatTitle.setText(getResources().getString(R.string.entCatTitle));
				entCatTitle.setTextColor(getResources().getColor(R.color.txt_dark));
				
				RelativeLayout parent = (RelativeLayout) symbolsContainer.getParent();
				parent.setVisibility(View.VISIBLE);
				
				LinearLayout right = (LinearLayout)parent.getChildAt(1);
				
				categorName.setTextSize(18);
				categorName.setTextColor(getResources().getColor(R.color.txt_dark));
				
				categorName.setText(entCategory_name);
								
				symbolsContainer.addView(entCatTitle);
				right.addView(categorName);
				
			}
		}
	}
	
	/**
	 * Greys out the tile of each empty category: image, background, title and text all switch to
	 * their empty style.
	 */
	private void checkInactive(RecordSet cityFineDinings, RecordSet cityEvents, RecordSet cityAccomodations, RecordSet cityShoppings, RecordSet cityEntertainment, RecordSet citySightseeing, RecordSet cityHealths, RecordSet cityServices){
		
		if(cityFineDinings.size() == 0){
			// Fine dining and events are also made unclickable here, and accommodations has its
			// listener cleared; the other tiles have their style changed only.
			findViewById(R.id.fine_dining_category).setClickable(false);
			((ImageView) findViewById(R.id.fine_dining_image)).setImageResource(R.drawable.category_dining_empty);
			findViewById(R.id.fine_dining_category).setBackgroundResource(R.drawable.category_cell_empty);
			((TextView) findViewById(R.id.fine_dining_title)).setTextColor(getResources().getColor(R.color.empty_category_text));			
			((TextView) findViewById(R.id.fine_dining_text)).setTextColor(getResources().getColor(R.color.empty_category_text));
		}
		if(cityEvents.size() == 0){
			findViewById(R.id.events_category).setClickable(false);
			((ImageView) findViewById(R.id.event_image)).setImageResource(R.drawable.category_events_empty);
			findViewById(R.id.events_category).setBackgroundResource(R.drawable.category_cell_empty);
			((TextView) findViewById(R.id.events_title)).setTextColor(getResources().getColor(R.color.empty_category_text));			
			((TextView) findViewById(R.id.events_text)).setTextColor(getResources().getColor(R.color.empty_category_text));
		}
		if(cityAccomodations.size() == 0){
			findViewById(R.id.accomodations_category).setOnClickListener(null);
			((ImageView) findViewById(R.id.accomodation_image)).setImageResource(R.drawable.category_accomodation_empty);
			findViewById(R.id.accomodations_category).setBackgroundResource(R.drawable.category_cell_empty);
			((TextView) findViewById(R.id.accommodation_title)).setTextColor(getResources().getColor(R.color.empty_category_text));			
			((TextView) findViewById(R.id.accommodation_text)).setTextColor(getResources().getColor(R.color.empty_category_text));
		}
		if(cityShoppings.size() == 0){
			((ImageView) findViewById(R.id.shopping_image)).setImageResource(R.drawable.category_shopping_empty);
			findViewById(R.id.shopping_category).setBackgroundResource(R.drawable.category_cell_empty);
			((TextView) findViewById(R.id.shopping_title)).setTextColor(getResources().getColor(R.color.empty_category_text));			
			((TextView) findViewById(R.id.shopping_text)).setTextColor(getResources().getColor(R.color.empty_category_text));
		}
		if(cityEntertainment.size() == 0){
			((ImageView) findViewById(R.id.entertainment_image)).setImageResource(R.drawable.category_entertainment_empty);
			findViewById(R.id.entertainment_category).setBackgroundResource(R.drawable.category_cell_empty);
			((TextView) findViewById(R.id.entertainment_title)).setTextColor(getResources().getColor(R.color.empty_category_text));			
			((TextView) findViewById(R.id.entertainment_text)).setTextColor(getResources().getColor(R.color.empty_category_text));
		}
		if(citySightseeing.size() == 0){
			((ImageView) findViewById(R.id.sightseeing_image)).setImageResource(R.drawable.category_sightseeing_empty);
			findViewById(R.id.sightseeing_category).setBackgroundResource(R.drawable.category_cell_empty);
			((TextView) findViewById(R.id.sightseeing_title)).setTextColor(getResources().getColor(R.color.empty_category_text));			
			((TextView) findViewById(R.id.sightseeing_text)).setTextColor(getResources().getColor(R.color.empty_category_text));
		}
		if(cityHealths.size() == 0){
			((ImageView) findViewById(R.id.health_image)).setImageResource(R.drawable.category_health_empty);
			findViewById(R.id.health_category).setBackgroundResource(R.drawable.category_cell_empty);
			((TextView) findViewById(R.id.health_title)).setTextColor(getResources().getColor(R.color.empty_category_text));			
			((TextView) findViewById(R.id.health_text)).setTextColor(getResources().getColor(R.color.empty_category_text));
		}
		if(cityServices.size() == 0){
			((ImageView) findViewById(R.id.services_image)).setImageResource(R.drawable.category_services_empty);
			findViewById(R.id.services_category).setBackgroundResource(R.drawable.category_cell_empty);
			((TextView) findViewById(R.id.services_title)).setTextColor(getResources().getColor(R.color.empty_category_text));			
			((TextView) findViewById(R.id.services_text)).setTextColor(getResources().getColor(R.color.empty_category_text));
		}
	}
	
	/**
	 * Returns a new set holding the records whose category_id equals id, in their original order;
	 * the records themselves are shared with the source set.
	 */
	private RecordSet getEntertanmentCat(RecordSet category, int id){
		
		RecordSet categories = new RecordSet();
		
		for(Record record : category){
			if(record.getInt("category_id") == id){
				categories.add(record);
			}
		}
		
		return categories;
	}
	
	/**
	 * Builds "day.month" or "day.month - day.month" from two dash-separated dates, taking their
	 * second and third parts as month and day.
	 */
	private String formatDate(String sDate, String eDate){
		
		String result = "";
		String startDay= "";
		String endDay= "";
		String startMonth= "";
		String endMonth= "";
		
		// sDate needs at least three dash-separated parts; fewer throws
		// ArrayIndexOutOfBoundsException.
		String selectedDate[] = sDate.split("-");
		
		startMonth =  selectedDate[1];
		startDay =  selectedDate[2];
		
		
		// A null or empty end date gives only the start, e.g. parts "07" and "05" with the en
		// locale give "05.jul"; the leading zero of the day is kept.
		if(eDate != null && !eDate.equals("")){
			String seledtedEndDate[] = eDate.split("-");
			
			endMonth =  seledtedEndDate[1];
			endDay =  seledtedEndDate[2];
		
			// An end month or day of zero counts as no end date, so only the start is shown;
			// non-numeric parts throw NumberFormatException.
			if(Integer.parseInt(endMonth) != 0 && Integer.parseInt(endDay) != 0){
				result = startDay+"."+getMonthName(startMonth)+" - "+endDay+"."+getMonthName(endMonth);
			}else{
				result = startDay+"."+getMonthName(startMonth);
			}
		}else{
			result = startDay+"."+getMonthName(startMonth);
		}
		
		return result;
	}
	
	/**
	 * Maps a month number in text to a short lowercase name for the "me", "en" or "ru" locale; any
	 * other locale returns an empty string.
	 */
	@SuppressLint("DefaultLocale") 
	public String getMonthName(String month){
		
		String monthName = "";
		
		// The table keeps an empty entry at index 0 so month numbers 1 to 12 index it directly;
		// "00" gives an empty name and numbers above 12 throw.
		if(this.getLocale().equals("me")){
			
			String motenegrinMonths[] = new String[]{"","jan","feb","mar","apr","maj","jun","jul","avg","sep","okt","nov","dec"};
			monthName = motenegrinMonths[Integer.parseInt(month)];
			
		}else if(this.getLocale().equals("en")){
			
			// English names come from DateFormatSymbols for the default locale, trimmed to three
			// letters and lowercased, with month 1 at index 0.
			DateFormatSymbols dfs = new DateFormatSymbols();
			String[] months = dfs.getMonths();
			
			int monthIndex = Integer.parseInt(month);
			
			monthName = months[monthIndex-1].substring(0, 3).toLowerCase();
			
		}else if(this.getLocale().equals("ru")){
			
			// Same 13-entry layout as the "me" table, indexed directly by the month number.
			String russianMonths[] = new String[]{"", "\u044f\u043d\u0432", "\u0444\u0435\u0432", "\u043c\u0430\u0440",
					"\u0430\u043f\u0440", "\u043c\u0430\u044f", "\u0438\u044e\u043d", "\u0438\u044e\u043b",
					"\u0430\u0432\u0433", "\u0441\u0435\u043d\u0442", "\u043e\u043a\u0442", "\u043d\u043e\u044f",
					"\u0434\u0435\u043a"};
			monthName = russianMonths[Integer.parseInt(month)];
		}
		
		return monthName;
	}
}
