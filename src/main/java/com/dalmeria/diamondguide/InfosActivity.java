/*
 * Builds the info screens: a menu that opens a legend dialog or routes to other actions, a page
 * showing one stored text record, and a form for asking to get a place listed. Navigation goes
 * through triggerAction with an action name and optional argument, so "DiamondStatic" with an
 * integer lands in actionDiamondStatic. The form prefills its fields from shared preferences and
 * saves name and email back after a send, so the next visit starts filled in.
 */
package com.dalmeria.diamondguide;

import android.app.Dialog;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalmeria.diamondguide.models.TextsModel;
import com.dalmeria.studio.Global;
import com.dalmeria.studio.data.Record;

public class InfosActivity extends AppActivity {
	public void actionIndex() {
		setContentView(R.layout.infos_layout);
		onClick(R.id.get_listed, new View.OnClickListener() {
			public void onClick(View v) {
				triggerAction(InfosActivity.class, "GetListed");
			}
		});
		onClick(R.id.contact_us, new View.OnClickListener() {
			public void onClick(View v) {
				triggerAction(ContactActivity.class,"Index","contact");
			}
		});
		// The dialog is built once per menu setup and reused, so each legend tap shows the same
		// instance instead of stacking new ones.
		final Dialog dialog = new Dialog(context,R.style.custom_dialog);
		dialog.setContentView(R.layout.legend_layout);
		
		this.onClick(R.id.legend,new View.OnClickListener() {
			public void onClick(View v) {
				dialog.show();
			}
		});
		// Tapping the symbols view inside the dialog closes it; the View overload of onClick is
		// needed because this view lives in the dialog, not the activity layout.
		this.onClick(dialog.findViewById(R.id.symbols), new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		onClick(R.id.about, new View.OnClickListener() {
			public void onClick(View v) {
				// The integer is the TextsModel row id to show: about is 1, terms 2, privacy 3.
				triggerAction(InfosActivity.class, "DiamondStatic", 1);
			}
		});
		onClick(R.id.privacy, new View.OnClickListener() {
			public void onClick(View v) {
				triggerAction(InfosActivity.class, "DiamondStatic", 3);
			}
		});
		onClick(R.id.terms, new View.OnClickListener() {
			public void onClick(View v) {
				triggerAction(InfosActivity.class, "DiamondStatic", 2);
			}
		});
	}

	public void actionDiamondStatic(Integer type) {
		
		// Reads all columns of the TextsModel row whose id equals type, so a type of 3 gives the
		// filter "id = 3".
		Record content = new TextsModel(context).read(new String[] { "*" },"id = " + type);
		
		setContentView(content,R.layout.diamond_static_informations);
	}

	public void actionGetListed() {
		setContentView(R.layout.get_listed_layout);
		messureView(R.id.get_listed_scroll, R.id.message);
		final EditText txtName = (EditText) findViewById(R.id.name_text_field);
		final EditText txtEmail = (EditText) findViewById(R.id.email_text_field);
		final EditText txtMessage = (EditText) findViewById(R.id.message);
		final EditText txtLocation = (EditText) findViewById(R.id.location_text_field);
		final EditText txtPlaceName = (EditText) findViewById(R.id.place_name_text_field);
		final EditText txtPhone = (EditText) findViewById(R.id.phone_text_field);
		// Name and email are prefilled only as a pair, and only when both stored values are
		// non-empty.
		if( ! context.getSharedString("my_email","").equals("") && ! context.getSharedString("my_name","").equals("") ){
			txtEmail.setText(context.getSharedString("my_email",""));
			txtName.setText(context.getSharedString("my_name",""));
		}
		if( ! context.getSharedString("city_name","").equals("")){
			txtLocation.setText(context.getSharedString("city_name",""));
		}
		onClick(R.id.send, new View.OnClickListener() {
			public void onClick(View v) {
				if( Global.getNetworkConnection() > 0) {
					Record data = new Record();
					data.put("email", txtEmail.getText().toString());
					data.put("name", txtName.getText().toString());
					data.put("location", txtLocation.getText().toString());
					data.put("place_name", txtPlaceName.getText().toString());
					data.put("phone", txtPhone.getText().toString());
					data.put("message", txtMessage.getText().toString());
					
					// Rules are checked in order, and only the first failing one shows its toast:
					// name, email, email format, message, phone, place name, location.
					if (Global.getNetworkConnection() == 0) {
						context.showToast(getString(R.string.no_network));
					} else if (data.get("name").equals("")) {
						context.showToast(getString(R.string.no_name));
					} else if (data.get("email").equals("")) {
						context.showToast(getString(R.string.no_email));
					} else if (!Patterns.EMAIL_ADDRESS.matcher(data.get("email")).matches()) {
						context.showToast(getString(R.string.email_incorect));
					} else if (data.get("message").equals("")) {
						context.showToast(getString(R.string.no_massage));
					} else if (data.get("phone").equals("")) {
						context.showToast(getString(R.string.no_phone));
					} else if (data.get("place_name").equals("")) {
						context.showToast(getString(R.string.no_place_name));
					} else if (data.get("location").equals("")) {
						context.showToast(getString(R.string.no_location_name));
					} else {
						sendMessage("https://placesdirectory.example/me/forms/new_place_contact", "YOUR_FORM_SECRET",data);
						// Saved only after a successful local check and send call, which is what
						// fills the fields on the next visit.
						context.putShared("my_email",data.get("email"));
						context.putShared("my_name",data.get("name"));
					}
				}
				else
				{
					Toast.makeText(context,getResources().getString(R.string.no_network),Toast.LENGTH_SHORT).show();
				}
			}
		});
		onClick(R.id.cancel, new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
