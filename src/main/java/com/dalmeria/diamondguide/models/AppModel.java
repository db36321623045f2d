/*
 * Base class for the table models in this package. Its setup fixes the database name, debug flag
 * and schema version, and each subclass picks these up by calling super.setup() before adding its
 * own table, columns and sometimes an order. registredModels lists one instance of each table
 * model, all sharing this model's context. onUpgrade calls Sync.resetTime.
 */
package com.dalmeria.diamondguide.models;

import android.content.Context;

import com.dalmeria.diamondguide.Sync;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.SQLModel;

public class AppModel extends SQLModel {
    /**
     * Fixed at 1L for Java serialization; changing it makes previously serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    public AppModel(Context context) {
        super(context);
    }

    public AppModel(Context context, Record record) {
        super(context, record);
    }

    @Override
    protected void setup() {
        db = "diamond";
        debug = false;
        // Every subclass gets these three values through super.setup(), so all tables report the
        // same database name and version, 5.
        version = 5;
    }

    @Override
    protected SQLModel[] registredModels() {
        // Builds a new array on each call, holding thirteen models that all use this model's
        // context. A new table model must be added here to appear in the returned list.
        return new SQLModel[]{
                new AccommodationsModel(context),
                new CategoriesModel(context),
                new CitiesModel(context),
                new EntertainmentModel(context),
                new EventsModel(context),
                new FineDiningModel(context),
                new ImportantInfosModel(context),
                new ShoppingMarketsModel(context),
                new SightseeingModel(context),
                new UploadsModel(context),
                new HealthModel(context),
                new ServicesModel(context),
                new TextsModel(context)
        };
    }

    @Override
    protected boolean onUpgrade(int oldVersion, int newVersion) {

        // Neither version argument is read, so an upgrade from 3 to 5 and one from 4 to 5 take the
        // same path.
        Sync.resetTime(context);

        // Returns false in every case, whatever the versions are.
        return false;
    }
}
