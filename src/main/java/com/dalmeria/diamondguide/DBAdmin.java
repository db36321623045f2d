/*
 * Gives an in-app browser and editor for the app's SQLite database, built entirely from views
 * created in code. actionDBAdmin lists table names, actionShow lists every row of one table with a
 * delete control per row, and actionFieldDetails edits one cell. Each screen moves to the next
 * through triggerAction on this same class, passing the table as a Record whose "name" field holds
 * the table name. tableRecord carries that table from the edit screen back to the row view, for
 * the BACK button and onBackPressed. The options menu adds a Find dialog that highlights matching
 * text on the current screen.
 */
package com.dalmeria.diamondguide;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.dalmeria.diamondguide.models.AppModel;
import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;

import java.util.ArrayList;

public class DBAdmin extends AppActivity{
	/**
	 * Holds whatever the last screen loaded: the table list in actionDBAdmin, or the rows of the
	 * shown table in actionShow.
	 */
	RecordSet currentRecords = new RecordSet();
	/**
	 * Longest cell text shown in the row view before it is cut and ended with "...".
	 */
	static final int TRIM = 19 ;
	
	/**
	 * Set only in actionFieldDetails and null until then, which onBackPressed checks before
	 * routing back to the table.
	 */
	Record tableRecord=null;
	public void actionDBAdmin(){
		
		ScrollView scroll = new ScrollView(this);
		scroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LinearLayout main = new LinearLayout(this);
		main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		main.setOrientation(LinearLayout.VERTICAL);
		main.setGravity(Gravity.CENTER);
		TextView top = new TextView(this);
		top.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		top.setGravity(Gravity.CENTER);
		top.setText("TABLES");
		top.setTextColor(Color.MAGENTA);
		top.setTextSize(20);
		
		main.addView(top);
		currentRecords = getTables();
		// Each name becomes a tappable label with a cyan pressed state. The tapped Record carries
		// the "name" column from sqlite_master, and actionShow reads the table name from it.
		for(final Record record : currentRecords){
			TextView field = new TextView(this);
			field.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			field.setGravity(Gravity.CENTER);
			field.setText(record.get("name"));
			field.setTextColor(Color.GRAY);
			field.setTextSize(24);
			field.setPadding(2, 2, 2, 2);
			StateListDrawable sld = new StateListDrawable();
			ColorDrawable blue = new ColorDrawable(Color.CYAN);
			
			sld.addState(new int[]{android.R.attr.state_pressed}, blue);
			field.setBackgroundDrawable(sld);
			
			field.setOnClickListener(new OnClickListener() {
				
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
	private RecordSet getTables(){
		AppModel model = new AppModel(this);
		RecordSet results =model.query("SELECT name FROM sqlite_master WHERE type='table'");
		// With fewer than two tables the loop below adds nothing, and the screen shows only the
		// heading.
		RecordSet finalresult = new RecordSet();
		// the first table in the result is left out
		for(int i =1; i < results.size(); i++){
			finalresult.add(results.get(i));
		}
		return finalresult;
	}
	public void actionShow(final Record table){
		
		
		ScrollView scroll = new ScrollView(this);
		scroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		HorizontalScrollView h_scroll = new HorizontalScrollView(this);
		h_scroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		LinearLayout main = new LinearLayout(this);
		main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		AppModel model = new AppModel(this);
		
			
			RecordSet values = model.query("SELECT * FROM "+table.get("name"));
			currentRecords = values;
			if(!values.equals("")){
				// The table name goes into the SQL text unquoted, so it is expected to come from
				// sqlite_master as actionDBAdmin supplies it. Cells follow the column order from
				// getTableColumn, not the key order of the query result.
				createTable(getTableColumn(table.get("name")), main,values,table.get("name"));
				}
		
			h_scroll.addView(main);
			scroll.addView(h_scroll);
			setContentView(scroll);
	}
		
	/**
	 * Builds a header row with a "del" column and one column per name in tableColumn, then one row
	 * per record. The variable row is reused: first for the header, then replaced by a fresh
	 * TableRow for each record. Cells are read from each record by column name, and deletion
	 * matches rows by an id column.
	 */
	private void createTable(ArrayList<String> tableColumn, LinearLayout main, RecordSet values, final String table_name){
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
		
		for (int i=0 ; i < tableColumn.size() ; i++){
		
		TextView text = new TextView(this);
		text.setTextSize(9);
		text.setTextColor(Color.BLACK);
		text.setTypeface(null, Typeface.BOLD);
		text.setText(tableColumn.get(i)+"    ");
		
		row.addView(text);
		}
		table.addView(row, new TableLayout.LayoutParams());
		for(final Record record : values){
			
			
			TextView delete_btn = new TextView(this);
			delete_btn.setId(55);
			delete_btn.setText(" X ");
			delete_btn.setTextColor(Color.RED);
			delete_btn.setPadding(5, 5, 5, 5);
			delete_btn.setTextSize(25);
			
			delete_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The statement matches rows only by the id column, using this record's id
					// value; refresh() is called before the toast is shown.
					model.query("DELETE FROM `"+table_name+"` WHERE `id` = "+record.get("id"));
					refresh();
					Toast.makeText(context, "Successuful deleted!", Toast.LENGTH_LONG).show();
					
				}
			});
			
			row = new TableRow(this);
			row.addView(delete_btn);
				for(final String key :tableColumn){
					final String keyValue = record.get(key);
					TextView text = new TextView(this);
					StateListDrawable sld = new StateListDrawable();
					ColorDrawable cd = new ColorDrawable(Color.CYAN);
					sld.addState(new int[]{android.R.attr.state_pressed}, cd);
					text.setBackgroundDrawable(sld);
					text.setTextSize(15);
					text.setPadding(2, 4, 2, 4);
					text.setTextColor(Color.BLACK);
					text.setTypeface(null, Typeface.BOLD);
					// A null value fails the first test and prints as "null" through string
					// concatenation. For example, a 25-character value shows its first 19
					// characters followed by "...".
					if(keyValue !=null && keyValue.length() > TRIM){
						text.setText(keyValue.substring(0, TRIM)+"..."+"         ");	
					}else{
						text.setText(keyValue+"        ");
					}
					
					
					text.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The table name is written into the row record itself because
							// actionFieldDetails receives only the record and the column key. This
							// screen then finishes, so going back from the edit screen is routed
							// through tableRecord.
							record.put("table_name", table_name);
							triggerAction(DBAdmin.class, "FieldDetails", record, key);
							finish();
						}
					});
						
					row.addView(text);
					
					}
			table.addView(row, new TableLayout.LayoutParams());
		}
		
		main.addView(table);
		
	}
	
	public void actionFieldDetails(final Record record, final String key){
		// Rebuilds a table Record in the same shape getTables produces, so actionShow can be
		// triggered with it from BACK and from onBackPressed.
		tableRecord = new Record("name", record.get("table_name"));
		final LinearLayout main = new LinearLayout(this);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setGravity(Gravity.CENTER_HORIZONTAL);
		main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		TextView text_value = new TextView(this);
		text_value.setText(key);
		text_value.setTextColor(Color.BLACK);
		text_value.setGravity(Gravity.CENTER);
		
		final EditText edit = new EditText(this);
		edit.setText(record.get(key));
		edit.setLayoutParams(lp);
		edit.setGravity(Gravity.CENTER);
		
		LinearLayout button_container = new LinearLayout(this);
		button_container.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams lpbc = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lpbc.setMargins(0, 15, 0, 0);
		button_container.setLayoutParams(lpbc);
		
		
		Button save = new Button(this);
		save.setId(100);
		save.setHint("SAVE");	
		save.setLayoutParams(lp);
		save.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// Reads the EditText as child 1 of main, which depends on the addView order below:
				// label, then edit field, then button row.
				String text = ((EditText) main.getChildAt(1)).getText().toString().trim();
				AppModel app = new AppModel(context);
				// quotes in the value are doubled so they stay inside the SQL literal
				String update = "UPDATE "+tableRecord.get("name")+" SET '"+key+"'='"+text.replace("'", "''")+"' WHERE id="+record.get("id");
				// Saving neither reloads nor leaves the screen; the new value appears in the row
				// view only once that view is shown again.
				app.query(update);
			}
		});
		
		Button delete = new Button(this);
		delete.setId(101);
		delete.setLayoutParams(lp);
		delete.setHint("CLEAR");
		// CLEAR only empties the edit field; the database keeps its value until SAVE is pressed.
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((EditText) main.getChildAt(1)).setText("");
			}
		});
		
		Button back = new Button(this);
		back.setId(102);
		back.setLayoutParams(lp);
		back.setHint("BACK");
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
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
	public ArrayList<String> getTableColumn(String table){
		AppModel model = new AppModel(this);
		ArrayList<String> fields = new ArrayList<String>();
		RecordSet results = model.query("PRAGMA table_info("+table+")");
		
		for(int i =0; i< results.size(); i++){
			String field = results.get(i).get("name");
			fields.add(field);
			
		}
			return fields;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Both entries are added as submenus, and onOptionsItemSelected tells them apart only by
		// title, so these strings must match the ones compared there.
		menu.addSubMenu("Find");
		menu.addSubMenu("New");
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if(item.getTitle().equals("Find")){
			final Dialog dialog= new Dialog(this);
		 
		  final LinearLayout findLayout = new LinearLayout(this);
		  findLayout.setOrientation(LinearLayout.VERTICAL);
		  findLayout.setGravity(Gravity.CENTER);
		  findLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		  findLayout.setPadding(20, 0, 20, 20);
			
			final EditText edit = new EditText(this);
			edit.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			edit.setMinWidth(100);
			
				findLayout.addView(edit);
			
			Button findButton = new Button(this);
			findButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			findButton.setText("FIND");
			findButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The term is trimmed before the search; an empty term matches every text,
					// since String.contains("") is true.
					findAndSelect(edit.getText().toString().trim());
					dialog.dismiss();
				}
			});
		  findLayout.addView(findButton);
		  
		  dialog.setContentView(findLayout);
		  
		  dialog.show();
		}else if(item.getTitle().equals("New")){
			
		}
		
		
		return true;
	}
	protected void findAndSelect(String term) {
		
		// The decor view's first child is treated as the root of the current screen, and every
		// TextView under it is searched.
		ViewGroup view = (ViewGroup) getWindow().getDecorView(); 
		view = (ViewGroup) view.getChildAt(0);
		
		getchildren(view, term);
	}
		
	private void getchildren(ViewGroup viewGroup,String term){
		for(int i =0; i < viewGroup.getChildCount(); i++){
			// ViewGroups are checked first and recursed into. Button and EditText extend TextView,
			// so their text is searched and highlighted as well, and highlights from earlier
			// searches are never cleared.
			if(viewGroup.getChildAt(i) instanceof ViewGroup){
				getchildren((ViewGroup) viewGroup.getChildAt(i) ,term);
			}else if(viewGroup.getChildAt(i) instanceof TextView){
				TextView text = (TextView) viewGroup.getChildAt(i);
					if(text.getText().toString().contains(term))
						text.setBackgroundColor(Color.parseColor("#FFB280"));
						
			}
		
		}
	}
	@Override
    public void onBackPressed() {
    	// From the edit screen, back returns to the row view of tableRecord's table; in every case
    	// this activity finishes afterwards.
    	if(action.equals("FieldDetails") && tableRecord!=null){
    		triggerAction(DBAdmin.class, "Show", tableRecord);
    	
    	}else{
    	
    		super.onBackPressed();
    	}
    	finish();
        
    }
	
	
}
