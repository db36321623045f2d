/*
 * Declares the health_and_beauties table. setup first applies AppModel's database name, debug flag
 * and version, then sets the table name and the common place columns. These are language-suffixed
 * name, address and description, contact fields, city id, location, ordering, logo, planer and
 * is_active.
 */
package com.dalmeria.diamondguide.models;

import android.content.Context;

public class HealthModel extends AppModel {
    private static final long serialVersionUID = 1L;

    public HealthModel(Context context) {
        super(context);
    }

    @Override
    protected void setup() {
        // Supplies the shared db, debug and version, so it is called before this class assigns
        // table and columns.
        super.setup();
        table = "health_and_beauties";
        // planer defaults to 0, but is_active has no DEFAULT clause, so rows that do not set it
        // get no default value for it from this definition.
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
                "planer TINYINT(1) DEFAULT 0",
                "is_active TINYINT(1)"
        };
    }
}
