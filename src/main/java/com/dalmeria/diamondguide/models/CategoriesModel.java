/*
 * Declares the categories table on top of AppModel's shared settings. It holds three
 * language-suffixed titles with their is_translated flags, plus lft, rght and parent_id columns.
 * No order is set here, so order stays at whatever value the superclasses give it.
 */
package com.dalmeria.diamondguide.models;

import android.content.Context;

public class CategoriesModel extends AppModel {
    private static final long serialVersionUID = 1L;

    public CategoriesModel(Context context) {
        super(context);
    }

    @Override
    protected void setup() {
        // Runs first so that db, debug and version are already set before the table name and
        // columns are assigned.
        super.setup();
        table = "categories";
        columns = new String[]{
                "table VARCHAR(100)",
                "lft INTEGER",
                "rght INTEGER",
                "parent_id VARCHAR",
                "title__me VARCHAR",
                "title__ru VARCHAR",
                "title__en VARCHAR",
                "is_translated__me TINYINT(2) DEFAULT 0",
                "is_translated__ru TINYINT(2) DEFAULT 0",
                "is_translated__en TINYINT(2) DEFAULT 0"
        };
    }
}
