/*
 * Lists important phone numbers grouped by category. Each category whose table column is
 * important_infos and that has entries gets its own inflated block in the container, filled by a
 * RecordSetAdapter, and tapping an entry opens the dialer with its number.
 */
package com.dalmeria.diamondguide;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalmeria.diamondguide.models.CategoriesModel;
import com.dalmeria.diamondguide.models.ImportantInfosModel;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;
import com.dalmeria.studio.data.RecordSetAdapter;

public class ImportantPhonesActivity extends AppActivity {

	public void actionIndex() {
		setContentView(R.drawable.mm_ic_phones, R.layout.important_numbers_listing);

		CategoriesModel model = new CategoriesModel(context);
		RecordSet categories = model.find(new String[] { "*" }, "`table` = 'important_infos'");
		for (Record category : categories) {
			createCategoryCont(category);
		}
	}

	private void createCategoryCont(Record category) {
		ImportantInfosModel model = new ImportantInfosModel(context);
		
		// A category with no entries adds no block.
		RecordSet importantNumbers = model.find(new String[] { "*" }, "category_id = " + category.get("id"));
		if (importantNumbers.size() == 0) {
			return;
		}

		LinearLayout phonesContainer = (LinearLayout) findViewById(R.id.imortant_phones_container);
		
		View categoryView = View.inflate(context, R.layout.imp_phones_container, null);
		phonesContainer.addView(categoryView);

		applyRecordOnLayout(category, categoryView);

		ViewGroup parent = (ViewGroup) categoryView;
		// The fourth child of the inflated category layout is the adapter's list target, so the
		// order of children in imp_phones_container matters.
		View importantPhones = parent.getChildAt(3);

		new RecordSetAdapter(context, importantNumbers, R.layout.important_numbers_list_item, importantPhones) {
			@Override
			public void onClick(Record data, Integer position, View parent, View view) {
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call. An empty number, or a device without phone ability, gets a toast instead.
				if (!data.get("phone").equals("") && hasPhoneAbility()) {
					Uri number = Uri.parse("tel:" + data.get("phone"));
					Intent dial = new Intent(Intent.ACTION_DIAL, number);
					startActivity(dial);
				} else {
					showToast(R.string.no_phone_ability);
				}
			}
		};
	}

}
