/*
 * Configures data synchronization by registering one table model per content type with the
 * Synchronization base class during setup, after setting the sync endpoint. The sync override
 * returns false straight away without calling the base implementation, and every result callback
 * (success, network, meta, version mismatch and unknown errors) has an empty body, so calling
 * these through this class shows the user nothing.
 */
package com.dalmeria.diamondguide;

import com.dalmeria.diamondguide.models.AccommodationsModel;
import com.dalmeria.diamondguide.models.CategoriesModel;
import com.dalmeria.diamondguide.models.CitiesModel;
import com.dalmeria.diamondguide.models.EntertainmentModel;
import com.dalmeria.diamondguide.models.EventsModel;
import com.dalmeria.diamondguide.models.FineDiningModel;
import com.dalmeria.diamondguide.models.HealthModel;
import com.dalmeria.diamondguide.models.ImportantInfosModel;
import com.dalmeria.diamondguide.models.ServicesModel;
import com.dalmeria.diamondguide.models.ShoppingMarketsModel;
import com.dalmeria.diamondguide.models.SightseeingModel;
import com.dalmeria.diamondguide.models.TextsModel;
import com.dalmeria.diamondguide.models.UploadsModel;
import com.dalmeria.studio.CallbackListener;
import com.dalmeria.studio.DalmeriaActivity;
import com.dalmeria.studio.Synchronization;

public class Sync extends Synchronization {

	public Sync(DalmeriaActivity context) {
		super(context);
	}

	@Override
	protected void setup() {
		// The endpoint is set before any model is registered, so it is in place for each table
		// added below.
		URL = "https://www.placesdirectory.example/me/sync/version:5";
        // Models are added in this order, starting with categories and cities and ending with
        // uploads and texts.
        addTableModel(new CategoriesModel(context));  
        addTableModel(new CitiesModel(context));  
        addTableModel(new AccommodationsModel(context));        
        addTableModel(new EntertainmentModel(context));  
        addTableModel(new EventsModel(context));  
        addTableModel(new FineDiningModel(context));  
        addTableModel(new ImportantInfosModel(context));    
        addTableModel(new ShoppingMarketsModel(context)); 
        addTableModel(new SightseeingModel(context));  
        addTableModel(new HealthModel(context));
        addTableModel(new ServicesModel(context));
        addTableModel(new UploadsModel(context));
        addTableModel(new TextsModel(context));
        new CitiesModel(context).find(new String[]{"id"});
	}

	@Override
	public boolean sync(boolean manual, CallbackListener listener) {
		// Returns false at once, without calling the base class or using the listener, so a sync
		// started through this class does not run.
		return false;
	}

	@Override protected void onUnknownException(DalmeriaActivity context, boolean silent, Exception e) { }
	@Override protected void onSuccess(DalmeriaActivity context, boolean silent, String syncMessage, Integer totalRecords) { }
	@Override protected void onNetworkError() { }
	@Override protected void onMetaError(DalmeriaActivity context, boolean silent, Integer responseCode, Exception error) { }
	@Override protected void onAppversionMissmatch(DalmeriaActivity context, boolean silent, Integer appVersionCode, String appVersionUrl, boolean required, Exception error) { }
}
