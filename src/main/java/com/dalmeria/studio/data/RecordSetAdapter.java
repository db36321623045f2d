/*
 * Binds a RecordSet to a Gallery, GridView or ListView and fills each row from the record's
 * fields. Construction attaches the adapter to the given view. For a ListView, it also installs a
 * scroll listener that asks onListScrollEnding for more records once the last row is on screen.
 * getView inflates a row, fills the views tagged db_<field> through the activity, and wires click
 * and long-click on the row's child with id item. It then hands the row to the each hook.
 * Subclasses change behaviour by overriding each, onClick, onLongClick, onListScrollEnding and
 * imageAnimation.
 */
package com.dalmeria.studio.data;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;

import com.dalmeria.studio.DalmeriaActivity;

import java.util.Map;

public class RecordSetAdapter extends ArrayAdapter<Record> {
    protected RecordSet records;
    protected DalmeriaActivity activity;
    protected Integer resource;
    protected Animation animation;
    /**
     * Holds the attached view; stays null when the given view is not a Gallery, GridView or
     * ListView.
     */
    public View listView;
    protected boolean contextMenu;
    /**
     * This class only reads the flag. Whoever loads more records sets it to stop the scroll
     * callback from firing again while a batch is pending.
     */
    public boolean loading = false;
    
    public RecordSetAdapter(DalmeriaActivity iactivity, RecordSet irecords, int resource, int listViewId) {
        // The view is looked up while constructing, so setContentView must already have run;
        // otherwise the lookup yields null and the adapter is never attached.
        this(iactivity, irecords, resource, iactivity.findViewById(listViewId));
    }

    public RecordSetAdapter(DalmeriaActivity iactivity, RecordSet irecords, int resource, int listViewId, boolean contextMenu) {
        this(iactivity, irecords, resource, iactivity.findViewById(listViewId), contextMenu);
    }
    
    public RecordSetAdapter(DalmeriaActivity iactivity, RecordSet irecords, int resource, View listView) {
        this(iactivity, irecords, resource, listView, false);
    }
    
    public RecordSetAdapter(DalmeriaActivity iactivity, RecordSet irecords, int resource, View listView, boolean contextMenu) {
        super(iactivity, resource, irecords);
        records = irecords;
        this.resource = resource;
        activity = iactivity;
        this.contextMenu = contextMenu;
        
        // Exceptions are printed and swallowed, so construction still returns, leaving the adapter
        // attached to no view.
        try {
            if (listView == null) {
                throw new Exception("ListView cound not be found. Make sure to call setContentView() before adapter.");
            }
            
            if (listView instanceof Gallery) {
                this.listView = listView;
                ((Gallery) this.listView).setAdapter(this);
            } else if (listView instanceof GridView) {
                this.listView = listView;
                ((GridView) this.listView).setAdapter(this);
            } else if (listView instanceof ListView) {
                this.listView = listView;
                ((ListView) this.listView).setAdapter(this);
                ((ListView) this.listView).setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Fires when the last row is visible: for example, first 10 plus 5 visible
                        // equals 15 total. Because onScroll repeats while scrolling, the loading
                        // flag is what prevents repeated requests.
                        if (firstVisibleItem + visibleItemCount == totalItemCount && !loading) {
                            RecordSet list = onListScrollEnding();
                            if (list != null && list.size() > 0)
                                add(list);
                        }
                    }
                });
            }
            
            // Reached when the view matched none of the three types above.
            if (this.listView == null) {
                throw new Exception("ListView cound not be found.");
            }
            
            // Registration is skipped when the adapter is not attached, because the exception
            // above jumps to the catch.
            if (contextMenu)
                this.activity.registerForContextMenu(this.listView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Each record goes through ArrayAdapter.add, which puts it into records (the backing list), and
     * the view is refreshed once after the whole batch.
     */
    public void add(RecordSet irecords) {
        for (Record record : irecords) {
            add(record);
        }
        
        notifyDataSetChanged();
    }
    
    protected View inflate(Integer resource, View convertView) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            view = inflater.inflate(this.resource, null);
        }
        return view;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Rows are read from records directly, the same list handed to the superclass.
        final Record record = records.get(position);
        
        if (record == null) {
            return view;
        }
        
        view = inflate(resource, view);
        final View viewHandle = view;
        
        // The id named item is resolved by name at runtime. A layout without it gets a row that is
        // neither filled nor clickable.
        final View listItem = view.findViewById(activity.getResources().getIdentifier("item", "id", activity.getPackageName()));
        if (listItem == null) {
            Log.d("RecordSetAdapter", "Cound not found View with id @+id/item.");
            return view;
        }
        
        autoPopulateView(view, record);
        
        final RecordSetAdapter adapter = this; 
        listItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                adapter.onClick(record, position, listItem, viewHandle);
            }
        });
        
        listItem.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return adapter.onLongClick(record, position, listItem, viewHandle);
            }
        });
        
        // The hook's return value replaces the row, so an override can swap in a different view.
        view = each(record, position, listItem, viewHandle);
        
        return view;
    }
    
    private void autoPopulateView(View view, Record record) {
        Animation animation = imageAnimation(); 
        
        // Fills every child view tagged "db_<field>" with that field's value, descending into nested records.
        for (Map.Entry<String,Object> fieldmodel : record.entrySet()) {
            String key = fieldmodel.getKey();
            Object value = fieldmodel.getValue();
            
            // A nested record fills its own tagged views first; the key itself is still looked up
            // below.
            if (value instanceof Record) {
                autoPopulateView(view, (Record) value);
            }
            
            try {
                // A field named title, for example, fills the child tagged db_title.
                View subview = view.findViewWithTag("db_" + key);
                if (subview != null) {
                    activity.setViewItemValue(subview, value, animation);
                }
            } catch (Exception e) {
                // A failing field is only logged, and the remaining fields are still filled.
                Log.w("RecordSetAdapter", "On field `" + key + "` - " + e.toString() + ": "
                    + e.getMessage());
            }
        }
    }
    
    public int size() {
        return records.size();
    }

    /**
     * The fourth argument is the whole row view, not the adapter's list view; by default the row
     * is returned unchanged.
     */
    public View each(Record record, Integer position, View view, View listView) {
        return listView;
    }
    
    public void onClick(Record record, Integer position, View view, View listView) {
    }
    
    public RecordSet onListScrollEnding() {
        return null;
    }
    
    public int imagePreloader() {
        // getIdentifier returns 0 when no drawable named empty exists in the package.
        return activity.getResources().getIdentifier("empty", "drawable",
            activity.getPackageName());
    }
    
    public Animation imageAnimation() {
        return activity.imageListAnimation;
    }
    
    public boolean onLongClick(Record record, Integer position, View view, View listView) {
        // Returning true consumes the long press once the context menu opens; false lets default
        // handling proceed.
        if (contextMenu) {
            activity.openContextMenu(view);
            return true;
        }
        return false;
    }
    
    public void setAnimation(LayoutAnimationController animationController) {
        // If listView is null or not a ViewGroup, the resulting exception is logged and the layout
        // animation is not applied.
        try {
            ((ViewGroup) listView).setLayoutAnimation(animationController);
        } catch (Exception e) {
            Log.d("RecordSetAdapter", "Error applying animation to the list.");
            e.printStackTrace();
        }
    }
}
