package com.dalmeria.studio;

import android.content.Intent;
import android.os.Bundle;

import com.dalmeria.diamondguide.AppActivity;

/** Main dispatcher activity; 
 * 		bypass skipTriggerAction, then if there is an '_activity' parameter in the intent, 
 * 		made by this app's actionIntent (its '_token'), fires subsequent activity,
 * 		else starts the main application */
public class Dispatcher extends AppActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		/* we don't want dispatcher to fire the trigger action */
		skipTriggerAction = true;
		
		// The flag is set before super.onCreate runs, so it is already in place while the parent
		// setup executes.
		super.onCreate(savedInstanceState);
		try {
			
			/* if there is no _activity parameter made by this app, start main activity */
			if (intent.getStringExtra("_activity") == null
					|| !DISPATCH_TOKEN.equals(intent.getStringExtra("_token"))) {
				
				super.startApplication();
				/* we are finishing the dispatcher */
				finish();
				
			
			/* if there is an _activity parameter, launch requested activity, then finish this one  */	
			} else {
				
				// Reached only when '_activity' is present and '_token' equals DISPATCH_TOKEN. The
				// extra must hold a fully qualified class name.
				Intent intent = new Intent(this, Class.forName(this.intent.getStringExtra("_activity")));
				// All extras are passed on, including '_activity' and '_token'.
				intent.putExtras(this.getIntent().getExtras());
				startActivity(intent);
				finish();
				
			}
		} catch (ClassNotFoundException e) {
			/* finish with error and let everyone know */
			finish("Dalmeria Studio: Requested activity class not found!");
			e.printStackTrace();
		}

	}
	
}
