/*
 * Holds one keyed row of loosely typed values in insertion order. Its getters convert a field to a
 * string, number, boolean, nested Record or RecordSet, logging instead of throwing when conversion
 * fails. Several helpers rewrite a string field in place, turning HTML into a Spanned or plain
 * text, or prepending a style block. A record can also be merged with another, dumped for
 * debugging and encoded as a URL query string.
 */
package com.dalmeria.studio.data;

import android.text.Html;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings({ "unchecked", "unused" })
public class Record extends LinkedHashMap<String,Object> {

	private static final long serialVersionUID = 1L;

	/**************************
	 * Styling issues
	 **************************/
	public boolean globalStyle = false;

	/**************************
	 * Constructors
	 **************************/
	public Record(){
	}
	// Copies every entry of a HashMap, LinkedHashMap included; any other argument leaves the
	// record empty. A call with exactly one argument resolves here rather than to the varargs
	// constructor, since Java prefers non-varargs overloads.
	public Record(Object hashMapObject){
		if(hashMapObject instanceof HashMap<?, ?>){
			for (String key: ((HashMap<String,Object>)hashMapObject).keySet()
				 ) {
				put(key, ((HashMap<String,Object>)hashMapObject).get(key));
			}
		}
	}
	// Takes alternating keys and values: Record("id", 5, "name", "x") holds two fields. An odd
	// count throws, and a pair whose key is null is skipped.
	public Record(Object ... object) throws IllegalArgumentException {
		int len = object.length;

		if(len%2 != 0)
			throw new IllegalArgumentException();

		for(int i=0; i<len; i+=2)
			if(object[i] != null)
				put(object[i].toString(), object[i + 1]);
	}

	/**************************
	 * Methods
	 **************************/
	public String get(String field){
		Object o = super.get(field);
		// Never returns null: a missing field or null value reads as an empty string, which the
		// numeric getters below then fail to parse.
		return o != null ? o.toString() : "";
	}
	public Object getObject(String field){
		return super.get(field);
	}
	public Record getRecord(String field){
		Record record = null;
		try{
			// A missing field casts to null and is returned as null. Only a value of another type
			// takes the catch path and gives an empty Record.
			record = (Record)super.get(field);
		}catch (Exception e){
			debug();
			Log.e("SQLRecord", "Field `"+field+"` could not be casted as Record.");
			record = new Record();
		}
		return record;
	}

	public RecordSet getRecordSet(String field){
		RecordSet set = null;
		try{
			set = new RecordSet();
			Object o = super.get(field);
			// A single Record is wrapped in a new one-element set, a RecordSet is returned as is,
			// and another ArrayList is copied element by element into new Records.
			if(o instanceof Record){
				set.add((Record)o);
			}
			else if(o instanceof RecordSet) {
				set = (RecordSet)o;
			}
			else if(o instanceof ArrayList<?>){
				set = new RecordSet(o);
			}
			else {
				// Reached with null, which gives a null set, or with an unrelated type, whose
				// failed cast also returns null.
				set = ((RecordSet)o);
			}
		}catch (Exception e){
			debug();
			Log.e("SQLRecord", "Field `"+field+"` could not be casted as RecordSet.");
			e.printStackTrace();
			set = null;
		}
		return set;
	}
	public Integer getInt(String field){
		int i=0;
		try{
			// A missing or non-numeric field returns 0, not null, unlike getFloat and getLong.
			i = Integer.parseInt(get(field));
		}catch (Exception e){
			debug();
			Log.e("SQLRecord", "Field `"+field+"` could not be casted as int.");
			e.printStackTrace();
		}
		return i;
	}
	public Float getFloat(String field){
		Float i=null;
		try{
			i = Float.valueOf(get(field));
		}catch (Exception e){
			debug();
			Log.e("SQLRecord", "Field `"+field+"` could not be casted as float.");
			e.printStackTrace();
		}
		return i;
	}
	public Long getLong(String field){
		Long l=null;
		try{
			l = Long.parseLong(get(field));
		}catch (Exception e){
			debug();
			Log.e("SQLRecord", "Field `"+field+"` could not be casted as long.");
			e.printStackTrace();
		}
		return l;
	}
	public boolean isEmpty(String field){
		String value = get(field).trim();
		// After trimming, an empty string, 0, 0.0 and false all count as empty, so " 0 " is empty
		// but "00" is not.
		return (value == null || value.equals("") || value.equals("0") || value.equals("0.0") || value.equals("false"));
	}
	public Boolean getBool(String field){
		try{
			Object o = getObject(field);
			// A Boolean is returned as is, Integer 1 is true and any other integer false, and only
			// the exact string true is true. Any other type, or a missing field, gives null.
			if(o instanceof Boolean)
				return ((Boolean)o).booleanValue();
			if(o instanceof Integer)
				return ((Integer)o).intValue() == 1 ? true : false;
			if(o instanceof String)
				return o.equals("true");
		}catch (Exception e){
			debug();
			Log.e("SQLRecord", "Field `"+field+"` could not be casted as boolean.");
			e.printStackTrace();
		}
		return null;
	}

	public Object parseHTML(String field){
		Object o = get(field);
		// Since get never returns null, a missing field is stored as the result of parsing an
		// empty string. After the call the field holds a Spanned, so get later returns its plain
		// text.
		if(o instanceof String){
			try{
				o = Html.fromHtml(get(field));
				put(field, o);
				return o;
			}catch (Exception e){
				put(field, o);
				e.printStackTrace();
			}
		}
		return o;
	}

	public Object removeHTML(String field){
		Object o = getObject(field);
		if(o instanceof String){
			try{
				// Order matters: line breaks, paragraph ends and list items become newlines before
				// the last pattern strips every remaining tag, so "<p>A&amp;B</p>" becomes "A&B".
				// Only actual String values are touched.
				o = ((String)o)
						.replaceAll("<br */?>", "\n")
						.replaceAll("</p>", "\n\n")
						.replaceAll("<li.*?>", "\n - ")
						.replaceAll("&nbsp;", " ")
						.replaceAll("&amp;", "&")
						.replaceAll("(?s)<!--(.*?)-->", "")
						.replaceAll("(?s)<(.*?)>", "")
						.trim();
				put(field, o);
				return o;
			}catch (Exception e){
				put(field, o);
				e.printStackTrace();
			}
		}
		return o;
	}

	public Object setBodyStyle(String field, String ... style){
		Object o = get(field);

		String styles = "";
		// Each style loses its semicolons and gets one appended, so ("color:red;", "margin:0")
		// prepends "<style> body{ color:red; margin:0;}</style>" to the field.
		for (String s: style) {
			if(s.contains(";"))
				s = s.replace(";", "");
			styles += " "+s+";";
		}

		styles = "<style> body{"+styles+"}</style>";

		if(o instanceof String){
			try{
				o = styles+get(field);
				put(field, o);
				return o;
			}catch (Exception e){
				put(field,  o);
				e.printStackTrace();
			}
		}
		return o;
	}

	public Object setStyle(String field, String style){
		Object o = get(field);
		if(o instanceof String){
			try{
				// The style text is inserted without a body selector, so it must be a complete
				// rule set.
				o = "<style>"+ style +"</style>"+o;
				put(field, o);
				return o;
			}catch (Exception e){
				put(field,  o);
				e.printStackTrace();
			}
		}
		return o;
	}

	/**************************
	 * Debug
	 **************************/
	public void debug(){
		debug(0);
	}
	// Nested Records are rendered recursively with a deeper indent. Only the outermost call, at
	// indent 0, writes to the log, but every level returns its text.
	public String debug(int indent){
		StringBuilder out = new StringBuilder("Record [" + size() + "]:");
		Iterator<Map.Entry<String, Object>> it = entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();

			// Key and value
			String k = entry.getKey() != null ? entry.getKey().toString() : " - NULL - ";
			Object v = entry.getValue();
			String s = (v instanceof Record) ? ((Record)v).debug(indent + 1) : ( v != null ? v.toString() : " - NULL - " );
			out.append(k + ": " + s);
		}
		String text = out.toString();
		if(indent == 0)
			Log.d("RECORD", text);
		return text;
	}

	// Lists the entry count, then one tab-indented key: value line per entry, with nested values
	// using their own toString.
	public String toString(){

		// Debug text
		String out = "Count: "+this.size()+"\n";

		// Iterates through fields and build the debug strings
		Iterator<Map.Entry<String, Object>> it = entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			String k = entry.getKey() != null ? entry.getKey().toString() : " - NULL - ";
			Object v = entry.getValue();
			String s = v != null ? v.toString() : " - NULL - ";
			out += "\t" + k + ": " + s + "\n";
		}

		// Return the string
		return out;
	}

	/**************************
	 * Other
	 **************************/
	public void merge(Record r){
		// Keys present in both records take the values from r.
		for(Map.Entry<String, Object> field: r.entrySet()){
			put(field.getKey(), field.getValue());
		}
	}
	// Builds key=value pairs joined by &, with both parts URL-encoded as UTF-8 in insertion order.
	// {a: "x y", b: null} gives a=x+y&b=, and an empty record gives an empty string.
	public String toQuery() throws UnsupportedEncodingException, NullPointerException {
		StringBuilder out = new StringBuilder();

		boolean isFirst = true;
		for (Map.Entry<String, Object> field : entrySet()){

			// Append between
			if(!isFirst)
				out.append("&");

			// Key
			out.append(URLEncoder.encode(field.getKey(),"UTF-8"));
			out.append("=");

			// Value
			out.append(URLEncoder.encode( field.getValue() != null ? field.getValue().toString() : "", "UTF-8"));

			// Is first?
			isFirst = false;
		}

		return out.toString();
	}
}
