/*
 * Declares the uploads table. After AppModel's shared setup, it sets order to the ordering column
 * and lists five columns: table, association, file, ordering and foreign_key.
 */
package com.dalmeria.diamondguide.models;

import android.content.Context;

public class UploadsModel extends AppModel {
    private static final long serialVersionUID = 1L;

    public UploadsModel(Context context) {
        super(context);
    }

    @Override
    protected void setup() {
        super.setup();
        // Names the INTEGER ordering column declared below; that column has to stay in the list
        // for this setting to match it.
        order = "ordering";
        table = "uploads";
        columns = new String[]{
                "table VARCHAR(100)",
                "association VARCHAR(100)",
                "file VARCHAR(255)",
                "ordering INTEGER",
                "foreign_key INTEGER"
        };
    }
}
