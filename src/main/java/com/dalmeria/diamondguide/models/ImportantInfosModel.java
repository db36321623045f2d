/*
 * Declares the important_infos table on AppModel's shared settings. It holds language-suffixed
 * names with their translation flags, plus category_id, phone, icon and is_active. It has none of
 * the address, location or ordering columns used by the place tables.
 */
package com.dalmeria.diamondguide.models;

import android.content.Context;

public class ImportantInfosModel extends AppModel {
    private static final long serialVersionUID = 1L;

    public ImportantInfosModel(Context context) {
        super(context);
    }

    @Override
    protected void setup() {
        // Called first so that db, debug and version are in place before this model's table and
        // columns are set.
        super.setup();
        table = "important_infos";
        columns = new String[]{
                "name__me VARCHAR",
                "name__ru VARCHAR",
                "name__en VARCHAR",
                "category_id INTEGER",
                "is_translated__me TINYINT(2) DEFAULT 0",
                "is_translated__ru TINYINT(2) DEFAULT 0",
                "is_translated__en TINYINT(2) DEFAULT 0",
                "phone VARCHAR(100)",
                "icon VARCHAR(255)",
                "is_active TINYINT(1)",
        };
    }
}
