/*
 * Shows a general contact form and posts the name, email and message to the contact form endpoint.
 * actionIndex inflates the form, prefills name and email from shared preferences, picks the
 * heading text from ref, and then wires the buttons in listeners. On a valid send, the handler
 * saves name and email back to the same preferences so the next form starts filled.
 */
package com.dalmeria.diamondguide;

import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeria.studio.Global;
import com.dalmeria.studio.data.Record;

public class ContactActivity extends AppActivity {
	EditText txtEmail, txtName, txtMessage;
	
	public void actionIndex(String ref){
		setContentView(R.layout.email_contact_form);
		
		messureView(R.id.email_scroll, R.id.message);
		
		txtName = (EditText) findViewById(R.id.name_text_field);
		txtEmail = (EditText) findViewById(R.id.email_text_field);
		txtMessage = (EditText) findViewById(R.id.message);
		
		// Both stored values must be non-empty; if only one was saved, neither field is filled.
		if(!context.getSharedString("my_email", "").equals("") &&!context.getSharedString("my_name", "").equals("")){
			txtEmail.setText(context.getSharedString("my_email", ""));
			txtName.setText(context.getSharedString("my_name", ""));
		}
		
		// Any ref other than "contact" gets the remarks heading.
		if(ref.equals("contact")){
			((TextView) findViewById(R.id.or)).setText(getResources().getString(R.string.contact));
		}else{
			((TextView) findViewById(R.id.or)).setText(getResources().getString(R.string.your_remarks));
		}
		((TextView) findViewById(R.id.your_message)).setText(getResources().getString(R.string.remarks));
		
		listeners();
	}
	private void listeners(){
		onClick(R.id.send, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Global.getNetworkConnection()>0){
					Record data = new Record();
					data.put("email", txtEmail.getText().toString());
					data.put("name", txtName.getText().toString());
					data.put("message", txtMessage.getText().toString());
					if(Global.getNetworkConnection() == 0){
						context.showToast(getString(R.string.no_network));
					}else if (data.get("name").equals("")){
						context.showToast(getString(R.string.no_name));
					}else if(data.get("email").equals("")){
						context.showToast(getString(R.string.no_email));
					}else if(!Patterns.EMAIL_ADDRESS.matcher(data.get("email")).matches()){
						context.showToast(getString(R.string.email_incorect));
					}else if(data.get("message").equals("")){
						context.showToast(getString(R.string.no_massage));
					}else{
						sendMessage("http://app-site.example/me/forms/contact", "CONTACT_FORM_KEY", data);
						// Name and email are saved after the sendMessage call, which is what later
						// lets actionIndex prefill the form.
						context.putShared("my_email", data.get("email"));
						context.putShared("my_name", data.get("name"));
					}
				}else{
					Toast.makeText(context, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		onClick(R.id.cancel, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	

}
