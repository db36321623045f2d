/*
 * Declares the cities table. After AppModel's shared settings, it sets order to the ordering
 * column that is declared in its own column list. The columns hold language-suffixed names, info
 * and descriptions, plus type, location, image and translation flags.
 */
package com.dalmeria.diamondguide.models;

import android.content.Context;

public class CitiesModel extends AppModel {
    private static final long serialVersionUID = 1L;

    public CitiesModel(Context context) {
        super(context);
    }

    @Override
    protected void setup() {
        super.setup();
        // Names the INTEGER column "ordering" from the list below, so that column must stay in the
        // list for this setting to match it.
        order = "ordering";
        table = "cities";
        // The translation flags here are TINYINT(1), while most other models shown declare them as
        // TINYINT(2). Both default to 0.
        columns = new String[]{
                "info__me VARCHAR(32)",
                "info__ru VARCHAR(32)",
                "info__en VARCHAR(32)",
                "name__me VARCHAR(32)",
                "name__ru VARCHAR(32)",
                "name__en VARCHAR(32)",
                "info__me TEXT",
                "info__en TEXT",
                "info__ru TEXT",
                "description__me TEXT",
                "description__en TEXT",
                "description__ru TEXT",
                "city_type VARCHAR",
                "gps_location VARCHAR",
                "image VARCHAR",
                "ordering INTEGER",
                "is_translated__me TINYINT(1) DEFAULT 0",
                "is_translated__ru TINYINT(1) DEFAULT 0",
                "is_translated__en TINYINT(1) DEFAULT 0",
                "is_active TINYINT(1)"
        };
    }
}
