/*
 * Shows the contact form for one place and posts the message, tagged with the place's model and
 * id, to the place contact endpoint. actionIndex fills the layout with the place record and
 * prefills name and email from shared preferences. It then wires three taps: cancel closes the
 * screen, send validates and posts, and the top container opens an email app addressed to the
 * place's own email.
 */
package com.dalmeria.diamondguide;

import android.content.Intent;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalmeria.studio.Global;
import com.dalmeria.studio.data.Record;

public class EmailContactActivity extends AppActivity{
	/**
	 * place is the place record. Its "model" and "id" identify the place in the message, and its
	 * "email" is used for the direct mail option.
	 */
	public void actionIndex(final Record place){
		setContentView(place,R.layout.email_contact_form);
		// ContactActivity uses the same layout without this call; here the top container is shown
		// and acts as the direct mail option.
		showView(R.id.top_container);
		
		messureView(R.id.email_scroll, R.id.message);
		final EditText txtName = (EditText) findViewById(R.id.name_text_field);
		final EditText txtEmail = (EditText) findViewById(R.id.email_text_field);
		final EditText txtMessage = (EditText) findViewById(R.id.message);
		
		messureView(R.id.email_scroll, R.id.message);
		
		// Same rule as the general contact form: both stored values must be non-empty, or neither
		// field is filled.
		if(!context.getSharedString("my_email", "").equals("") &&!context.getSharedString("my_name", "").equals("")){
			txtEmail.setText(context.getSharedString("my_email", ""));
			txtName.setText(context.getSharedString("my_name", ""));
		}
		
		onClick(R.id.cancel, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		onClick(R.id.send, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Global.getNetworkConnection()>0){
					Record data = new Record();
					data.put("place_type", place.get("model"));
					data.put("place_key", place.get("id"));
					data.put("email", txtEmail.getText().toString());
					data.put("name", txtName.getText().toString());
					data.put("message", txtMessage.getText().toString());
					// Only the first failing check is reported; the user fields must all be filled
					// and the email must match Patterns.EMAIL_ADDRESS, while the place keys are
					// sent as they are.
					if(data.get("name").equals("")){
						context.showToast(getString(R.string.no_name));
					}else if(data.get("email").equals("")){
						context.showToast(getString(R.string.no_email));
					}else if(!Patterns.EMAIL_ADDRESS.matcher(data.get("email")).matches()){
						context.showToast(getString(R.string.email_incorect));
					}else if(data.get("message").equals("")){
						context.showToast(getString(R.string.no_massage));
					}else{
						sendMessage("http://app-site.example/me/forms/place_contact", "PLACE_CONTACT_FORM_KEY", data);
						// Saved under the same keys ContactActivity reads, so the next form in
						// either activity opens prefilled.
						context.putShared("my_email", data.get("email"));
						context.putShared("my_name", data.get("name"));
					}
				}else{
					Toast.makeText(context, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		onClick(R.id.top_container, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{place.get("email")});
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Diamond");
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Message");
					emailIntent.setType("text/plain");
					// The intent is pinned to one email app class with a fixed subject and body;
					// if building or starting it throws, the catch shows the email_client message
					// instead.
					emailIntent.setClassName("com.android.email","com.android.email.activity.MessageCompose");
					startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				}catch(Exception e){
					Toast.makeText(context, getResources().getString(R.string.email_client), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});
	}
}
