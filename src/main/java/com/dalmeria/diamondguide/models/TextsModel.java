/*
 * Declares the texts table on AppModel's shared settings. It holds titles and body texts in three
 * language-suffixed copies, plus a translation flag for each suffix. There is no ordering, active
 * or city column.
 */
package com.dalmeria.diamondguide.models;

import android.content.Context;

public class TextsModel extends AppModel {
    private static final long serialVersionUID = 1L;

    public TextsModel(Context context) {
        super(context);
    }

    @Override
    protected void setup() {
        // Must precede the assignments below, since it sets the shared db, debug and version.
        super.setup();
        table = "texts";
        columns = new String[]{
                "title__en VARCHAR",
                "title__ru VARCHAR",
                "title__me VARCHAR",
                "text__en VARCHAR",
                "text__me VARCHAR",
                "text__ru VARCHAR",
                "is_translated__me TINYINT(2) DEFAULT 0",
                "is_translated__ru TINYINT(2) DEFAULT 0",
                "is_translated__en TINYINT(2) DEFAULT 0",
        };
    }
}
