/*
 * Declares the accommodations table as a subclass of AppModel. setup first runs AppModel.setup,
 * which assigns the shared database name, debug flag and version. It then sets this model's table
 * name and column list. Each column string pairs a column name with an SQL type and, where needed,
 * a DEFAULT clause.
 */
package com.dalmeria.diamondguide.models;

import android.content.Context;

public class AccommodationsModel extends AppModel {
    private static final long serialVersionUID = 1L;

    public AccommodationsModel(Context context) {
        super(context);
    }

    @Override
    protected void setup() {
        // This call has to come first, because it is what assigns db, debug and version. The table
        // and columns set afterwards are not touched by it.
        super.setup();
        table = "accommodations";
        // Each translatable field has three copies, suffixed __me, __ru and __en. Each suffix has
        // its own is_translated flag, which defaults to 0 when no value is given.
        columns = new String[]{
                "name__me VARCHAR",
                "name__ru VARCHAR",
                "name__en VARCHAR",
                "is_translated__me TINYINT(2) DEFAULT 0",
                "is_translated__ru TINYINT(2) DEFAULT 0",
                "is_translated__en TINYINT(2) DEFAULT 0",
                "address__me VARCHAR",
                "address__ru VARCHAR",
                "address__en VARCHAR",
                "cms_city_id INTEGER(11)",
                "gps_location VARCHAR(100)",
                "phone VARCHAR(100)",
                "cell_phone VARCHAR(100)",
                "email VARCHAR(100)",
                "website VARCHAR(100)",
                "description__me VARCHAR(100)",
                "description__ru VARCHAR(100)",
                "description__en VARCHAR(100)",
                "ordering INTEGER(10)",
                "logo VARCHAR(255)",
                "star INTEGER(11)",
                "planer TINYINT(1) DEFAULT 0",
                "is_active TINYINT(1)"
        };
    }
}
