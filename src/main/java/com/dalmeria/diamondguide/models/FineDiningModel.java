/*
 * Declares the fine_dinings table on AppModel's shared settings. After the base setup, it lists
 * the place columns, with two cell phone columns, plus six INTEGER(10) columns for dining
 * features. These are price_range, credit_card, outdoor_dining, h_c_friendly, parking and
 * editors_choice.
 */
package com.dalmeria.diamondguide.models;

import android.content.Context;

public class FineDiningModel extends AppModel {
    private static final long serialVersionUID = 1L;

    public FineDiningModel(Context context) {
        super(context);
    }

    @Override
    protected void setup() {
        // Must come before the table assignment, because it is the step that sets the shared db,
        // debug and version.
        super.setup();
        table = "fine_dinings";
        // The feature columns are declared INTEGER(10) with no DEFAULT clause. A row that does not
        // set one of them gets no default value for it from this definition.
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
                "cell_phone1 VARCHAR(100)",
                "cell_phone2 VARCHAR(100)",
                "email VARCHAR(100)",
                "website VARCHAR(100)",
                "description__me VARCHAR(100)",
                "description__ru VARCHAR(100)",
                "description__en VARCHAR(100)",
                "ordering INTEGER(10)",
                "price_range INTEGER(10)",
                "credit_card INTEGER(10)",
                "outdoor_dining INTEGER(10)",
                "h_c_friendly INTEGER(10)",
                "parking INTEGER(10)",
                "editors_choice INTEGER(10)",
                "logo VARCHAR(255)",
                "planer TINYINT(1) DEFAULT 0",
                "is_active TINYINT(1)"
        };
    }
}
