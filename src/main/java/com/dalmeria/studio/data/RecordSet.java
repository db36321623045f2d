/*
 * Ordered list of Records that can be built from records or from a list of maps, combined with
 * other sets and sorted by a field's string value.
 */
package com.dalmeria.studio.data;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unchecked")
public class RecordSet extends ArrayList<Record> {
	
	private static final long serialVersionUID = 1L;
	
	/**************************
	 * Constructors
	 **************************/
	public RecordSet(){

	}
	/**
	 * A call with exactly one argument resolves to RecordSet(Object) instead, as Java prefers the
	 * non-varargs overload.
	 */
	public RecordSet(Record ... records){
		for(Record r: records)
			add(r);
	}
	/**
	 * Expects a list of HashMaps and copies each into a new Record. Null gives an empty set, and
	 * any other type throws ClassCastException.
	 */
	public RecordSet(Object o){
		if(o != null)
			for(HashMap<String, Object> hashMap: (ArrayList<HashMap<String, Object>>)o)
				add(new Record(hashMap));
	}


    /**************************
     * Public methods
     **************************/
	public RecordSet merge(RecordSet rs){
		// Appends the same Record instances, so both sets then share them.
		for(Record r: rs)
			add(r);
		return this;
	}
	public RecordSet set(RecordSet rs){
		// Passing this set itself leaves it empty, since clear runs before the copy.
		clear();
		return merge(rs);
	}

	public void debug() {
		for (Record r : this) {
			r.debug();
		}
	}

	/**
	 * Bubble sort in place, ascending by string comparison, so "10", "9", "2" ends as "10", "2",
	 * "9". Equal values are also swapped, and a failing comparison is logged and skipped.
	 */
	public void sort(String field){
		int threshold = size();
		for(int i=0; i<threshold; i++){

			// Move the larger record one position towards the end
			for(int j  = 1; j< threshold-i; j++ ){
				try{
					if((get(j).get(field) != null) && (get(j-1).get(field) != null)){
						int diff = get(j-1).get(field).compareTo(get(j).get(field));
						if(diff >= 0){
							Record mem = get(j-1);
							remove(j-1);
							add(j, mem);
						}
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	}
}
