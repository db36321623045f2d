/*
 * Builds an in-app browser for the app's SQLite database entirely from code-built views. It lists
 * the tables, shows a chosen table's rows as a grid with a delete control on each row, and opens a
 * single cell in an editor that writes the change back with an UPDATE. Moving between screens goes
 * through triggerAction with an action name ("Show", "FieldDetails") and records as arguments, not
 * through direct calls. The options menu offers a Find dialog that highlights matching text on the
 * current screen, and onBackPressed sends the field editor back to its table.
 */
package com.dalmeria.studio.data;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmeria.diamondguide.AppActivity;
import com.dalmeria.diamondguide.models.AppModel;

import java.util.ArrayList;

@SuppressLint("Registered")
public class DBAdmin extends AppActivity{
	
	/**
	 * Replaced with whichever listing was loaded most recently: the table list or a table's rows.
	 */
	RecordSet currentRecords = new RecordSet();
	/**
	 * Shows one clickable label per table; each label passes its own table Record, which holds a
	 * "name" key, on to the Show action.
	 */
	public void actionDBAdmin(){
		
		ScrollView scroll = new ScrollView(this);
		scroll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		LinearLayout main = new LinearLayout(this);
		main.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		main.setOrientation(LinearLayout.VERTICAL);
		main.setGravity(Gravity.CENTER);
		
		TextView title = new TextView(this);
		title.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		title.setGravity(Gravity.CENTER);
		title.setText("TABLES");
		title.setTextColor(Color.MAGENTA);
		title.setTextSize(20);
		main.addView(title);
	    
	    RecordSet tables = getTables();
	    
	    currentRecords = tables;
	    
	    for(final Record record: tables){
	    	TextView field = new TextView(this);
			field.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			field.setGravity(Gravity.CENTER);
			field.setText(record.get("name"));
			field.setTextColor(Color.GRAY);
			field.setTextSize(24);
			field.setPadding(2, 2, 2, 2);
			
			// Only a pressed state is added, so the label has a cyan background while pressed and
			// no background otherwise.
			StateListDrawable sld = new StateListDrawable();
			sld.addState(new int[]{android.R.attr.state_pressed}, 
					new ColorDrawable(Color.CYAN));
			field.setBackgroundDrawable(sld);
			
	    	field.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					triggerAction(DBAdmin.class, "Show", record);
				}
			});
	    	main.addView(field);
	    }
	    
	    scroll.addView(main);
	    setContentView(scroll);
		
	}
	
	
	
	/**
	 * The query returns one Record per table, each with a "name" key.
	 */
	private RecordSet getTables(){
		AppModel app = new AppModel(this);
		RecordSet results = app.query("SELECT name FROM sqlite_master WHERE type='table'");
		
		// The first table is skipped
		RecordSet finalresult= new RecordSet();
		for(int i = 1; i < results.size(); i++){
			finalresult.add(results.get(i));
		}
		
		return finalresult;
		
	}
	
	/**
	 * Cell text longer than this many characters is cut in the grid.
	 */
	static final int TRIM = 19;
	public void actionShow(final Record table){
		
		ScrollView scroll = new ScrollView(this);
		scroll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		HorizontalScrollView hori_scroll = new HorizontalScrollView(this);
		hori_scroll.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		LinearLayout main = new LinearLayout(this);
		main.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		AppModel model = new AppModel(this);
		RecordSet values = model.query("SELECT * FROM "+table.get("name"));
		
		currentRecords = values ;
		
		if(!values.equals("")){
			createTable(getTableColumn(table.get("name")), main, values, table.get("name"));
		}
		
		hori_scroll.addView(main);
		scroll.addView(hori_scroll);
		setContentView(scroll);
		 
	}
	
	/**
	 * The header starts with a "del" column so that it lines up with the delete cell placed first
	 * in each row.
	 */
	private void createTable(ArrayList<String> tableColumn, LinearLayout main, RecordSet values, final String table_name) {
		final AppModel model = new AppModel(this);
		
		TableLayout table = new TableLayout(this);

		TableRow row = new TableRow(this);
		TextView empty = new TextView(this);
		empty.setGravity(Gravity.CENTER);
		empty.setTextColor(Color.BLACK);
		empty.setTextSize(9);
		empty.setTypeface(null, Typeface.BOLD);
		empty.setText("del");
		row.addView(empty);
		for (int i = 0; i < tableColumn.size(); i++) {
			TextView text = new TextView(this);
			text.setTextSize(9);
			text.setTextColor(Color.BLACK);
			text.setTypeface(null, Typeface.BOLD);
			text.setText(tableColumn.get(i) + "    ");
			row.addView(text);
		}
        
		table.addView(row, new TableLayout.LayoutParams());

		// Each row gets its own delete control and cells; the click handlers capture the row's
		// Record, so they act on that row's id and values.
		for (final Record record : values) {				
			
			//DELETE BUTTON
			TextView delete_btn =  new TextView(this);
			delete_btn.setId(55);
			delete_btn.setText(" X ");
			delete_btn.setTextColor(Color.RED);
			delete_btn.setPadding(5, 5, 5, 5);
			delete_btn.setTextSize(25);
			delete_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The row is chosen by its id column, then refresh() runs and a toast is
					// shown.
					model.query("DELETE FROM `"+table_name+"` WHERE `id` = "+record.get("id"));
					refresh();
					Toast.makeText(context, "Successuful deleted!", Toast.LENGTH_LONG).show();
				}
			});
        	TableRow newRow = new TableRow(this);
        	newRow.addView(delete_btn);
        	
			// Iterating over tableColumn instead of the record's keys keeps each cell under its
			// header.
			for (final String key : tableColumn) {
				String entry = record.get(key);
				TextView text = new TextView(this);
				StateListDrawable sld = new StateListDrawable();
				sld.addState(new int[]{android.R.attr.state_pressed}, 
						new ColorDrawable(Color.CYAN));
				text.setBackgroundDrawable(sld);
				text.setTextSize(15);
				text.setPadding(2, 4, 2, 4);
				text.setTextColor(Color.BLACK);
				text.setTypeface(null, Typeface.BOLD);
				
				// For example, a 25-character value shows its first 19 characters followed by
				// "..."; the trailing spaces keep the columns apart.
				if(entry != null && entry.length() > TRIM){
					text.setText(entry.substring(0,TRIM)+"..."+"         "); 
				}else{
					text.setText(entry+"        "); 
				}
				
				text.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Stores the table name on the row record so that the editor can rebuild
						// the table Record for BACK and the back key.
						record.put("table_name", table_name);
						triggerAction(DBAdmin.class,"FieldDetails", record, key);
						finish();
					};
				});
				newRow.addView(text);
			}
			table.addView(newRow, new TableLayout.LayoutParams());
		}
		main.addView(table);
	}
	/**
	 * Built the same way as the Records from getTables, so it can be passed straight to the Show
	 * action.
	 */
	Record tableRecord = null; 
	/**
	 * Shows the column name, an editable copy of its value, and SAVE, CLEAR and BACK buttons.
	 */
	public void actionFieldDetails(final Record record, final String key)
	{
		tableRecord = new Record("name", record.get("table_name"));
		LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setGravity(Gravity.CENTER_HORIZONTAL);
		main.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		ViewGroup.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		//KEY TEXTVIEW FIELD
		TextView text_value = new TextView(this);
		text_value.setText(key);
		text_value.setTextColor(Color.BLACK);
		text_value.setGravity(Gravity.CENTER);
		
		//VALUE EDITVIEW FIELD
		final EditText edit =  new EditText(this);
		edit.setText(record.get(key));
		edit.setLayoutParams(lp);
		edit.setGravity(Gravity.CENTER);
		
		
		
		LinearLayout button_container = new LinearLayout(this);
		button_container.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lpbc = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lpbc.setMargins(0, 15, 0, 0);
		button_container.setLayoutParams(lpbc);
		//SAVE BUTTON
		Button save = new Button(this);
		save.setId(100);
		save.setHint("SAVE");
		save.setLayoutParams(lp);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Child 1 is the EditText because text_value is added to main first and edit
				// second; changing that order breaks SAVE and CLEAR.
				String text = ((EditText)main.getChildAt(1)).getText().toString().trim();
				// Escape quotes so the value stays inside the SQL string literal
				text = text.replace("'", "''");
				AppModel app = new AppModel(context);
				// The column name is placed in single quotes and the row is chosen by its id; for
				// example, key "title", the value O'Neil and id 7 give SET 'title'='O''Neil' WHERE
				// id=7.
				String update = "UPDATE "+ tableRecord.get("name") + " SET '"+key+"'='"+text+"' WHERE id="+record.get("id");
				app.query(update);
			}
		});
		//CLEAR BUTTON
		Button delete = new Button(this);
		delete.setId(101);
		delete.setLayoutParams(lp);
		delete.setHint("CLEAR");
		// Empties only the input field; the database is not changed until SAVE is pressed.
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((EditText)main.getChildAt(1)).setText("");
			}
		});
		
		Button back = new Button(this);
		back.setId(102);
		back.setLayoutParams(lp); 
		back.setHint("BACK");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reopens the grid for the same table and closes this screen.
				triggerAction(DBAdmin.class, "Show", tableRecord);
				finish();
			}
		});
		
	
		main.addView(text_value);
		main.addView(edit);
		
		button_container.addView(save);
		button_container.addView(delete);
		button_container.addView(back);
		
		main.addView(button_container);
		
		setContentView(main);
		
	}
	public ArrayList<String>  getTableColumn(final String table){
		
		AppModel model = new AppModel(this);
	    
	    ArrayList<String> fields = new ArrayList<String>();
	    RecordSet results =  model.query("PRAGMA table_info("+table+")");
	    String field ;
		for (int i = 0; i < results.size(); i++) {
		    field = results.get(i).get("name");
			fields.add(field);
		}
		return fields;		
	}
	
	
	 /**
	  * onOptionsItemSelected matches these menu entries by their titles.
	  */
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	
		//Tabs(Find, new)
	      menu.addSubMenu("Find");
	      menu.addSubMenu("New");
	
	      return true;
	    }

		/**
		 * Always returns true, including for "New", which has no action here.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			//FIND PANE for searching purpose 
			if (item.getTitle().equals("Find")){
				final Dialog dialog =  new Dialog(this);
				
				LinearLayout findLayout = new LinearLayout(this);
				findLayout.setOrientation(LinearLayout.VERTICAL);
				findLayout.setGravity(Gravity.CENTER);
				findLayout.setLayoutParams(
						new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				findLayout.setPadding(20, 0, 20, 20);
	
				//Textbox
				final EditText edit = new EditText(this);
				edit.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				edit.setMinWidth(100);
				findLayout.addView(edit);
				//Button
				Button findButton = new Button(this);
				findButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				findButton.setText("FIND");
				
				findButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The term is trimmed before searching, so leading and trailing spaces in
						// the input are ignored.
						findAndSelect(edit.getText().toString().trim());
						dialog.dismiss();
					}
				});
				
				findLayout.addView(findButton);
				dialog.setContentView(findLayout);
				dialog.show();
				
			}
			else if (item.getTitle().equals("New")){
				
			}
			
			return true;
		}
		/**
		 * Starts from the decor view's first child, so the whole current screen is searched.
		 */
		protected void findAndSelect(String term){
			
			ViewGroup view =  (ViewGroup) getWindow().getDecorView();
			view =  (ViewGroup) view.getChildAt(0);
			getchildren(view, term);
			
		}
		/**
		 * Depth-first walk over the views: containers are searched into rather than matched, and
		 * only TextView leaves, which include buttons and edit fields, are checked.
		 */
		private void getchildren(ViewGroup viewGroup, String term) {
			for(int i = 0; i < viewGroup.getChildCount(); i++){
				if (viewGroup.getChildAt(i) instanceof ViewGroup){
					getchildren((ViewGroup)viewGroup.getChildAt(i),term);
				}
				else if(viewGroup.getChildAt(i) instanceof TextView){
					TextView text = ((TextView)viewGroup.getChildAt(i));
					String currentText = text.getText().toString();
					// An empty term matches every text, since every string contains ""; highlights
					// stay until the screen is rebuilt.
					if(currentText.contains(term)){
						text.setBackgroundColor(Color.parseColor("#FFB280"));
					}
				}
				
			}
		}

		/**
		 * action is read here before it is used, so the field editor returns to its table's grid.
		 */
		@Override
		public void onBackPressed() {
			if(action.equals("FieldDetails") && tableRecord != null){
				triggerAction(DBAdmin.class, "Show", tableRecord);
			}else{
				super.onBackPressed();
			}
			// Called on both paths, so the current screen is closed whether or not the grid was
			// reopened.
			finish();
		}
}
