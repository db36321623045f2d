/*
 * A horizontal pager that treats each child of its single WideLinearLayout as one page and snaps
 * its scroll offset to whole multiples of the measured screen width. Every touch goes through a
 * GestureDetector in both the intercept and touch handlers. onScroll locks each gesture as
 * horizontal or vertical, onFling chooses the target page, and on finger-up completeScroll snaps
 * to a neighbour unless a fling has just run. An optional EndListener supplies preloader views at
 * both ends and new pages near an edge, while OnChange and LinearControlsManager are told the new
 * index. A position requested before the width is known is stored and applied in onLayout.
 */
package com.dalmeria.studio.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.dalmeria.studio.data.Record;
import com.dalmeria.studio.data.RecordSet;

/**
 * HorizontalScrollView that locks itself to show no more than one full view at time, and
 * detects fling gestures going left and right.
 */
@SuppressWarnings("unused")
public class LockingHorizontalScrollView extends HorizontalScrollView {
    private static final String TAG = "LockingHorizontalScrollView";

    /**
     * Fired from onScrollChanged for every change of offset, including the programmatic scrollTo
     * and smoothScrollTo calls made by this class.
     */
    public interface ScrollChangedListener {
        void onScrollChanged(int newX, int newY, int oldX, int oldY);
    }

    private ScrollChangedListener mListener;
    private OnChange onChange = null;
    private EndListener endListener = null;
    /**
     * When positive, setEndListener copies this into both beforePrescrolls and afterPrescrolls,
     * which are the counts of pages requested on each side at setup.
     */
    public int prescrolls= 0;
	public int beforePrescrolls= 0;
	public int afterPrescrolls= 0;
	/**
	 * Page index at which onFling drops the end preloader; at Integer.MAX_VALUE that comparison is
	 * in practice never met.
	 */
	public int sizeOfscrolls = Integer.MAX_VALUE;
	/**
	 * Direction codes passed to setNewView and OnChange. A fling with positive velocityX maps to
	 * BACKWARD.
	 */
	public final int BACKWARD = -1;
	public final int FORWARD = 1;
	/**
	 * When preloaders exist, gets a "PreloaderStart" record at index 0 and a "PreloaderEnd" record
	 * at the end.
	 */
	public final RecordSet scrolls = new RecordSet();
    /**
     * -1 means no page recorded yet, and onLayout then computes the start page; otherwise onLayout
     * returns to this page.
     */
    int curentPage = -1;

	View prevPreloader;
	View nextPreloader;	

    /**
     * Default constructor
     */
    public LockingHorizontalScrollView(Context context) {
        super(context);
        init(context);
    }

    public LockingHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LockingHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
	/**
	 * Returns null while the WideLinearLayout has not been resolved.
	 */
	public View getElementAt(int position) {
		return wide != null? wide.getChildAt(position) : null ;		
	}

	@Override
	public void removeViewAt(int position) {
		if(wide == null && this.getChildAt(0) != null) wide = (WideLinearLayout)this.getChildAt(0);
		wide.removeViewAt(position);	
	}
	
	/**
	 * Inserts rather than replaces: the view at position and all later ones shift right by one.
	 */
	public void setViewAt(Integer position, View view) {
		if(wide == null && this.getChildAt(0) != null) wide = (WideLinearLayout)this.getChildAt(0);
		wide.addView(view,position.intValue());		
	}

    /**
     * Set a listener for onScrollChanged events
     */
    public void setOnScrollChangedListener(ScrollChangedListener listener) {
        mListener = listener;
    }

    /**
     * Whether to prevent interpreting touches on the extreme right and left
     * of the screen.
     */
    public void setInsensitiveEdges(boolean value) {
        mInsensitiveEdges = value;
    }

    /**
     * Runs from every constructor. The content child is normally not attached yet at that point,
     * so wide can stay null until onMeasure, removeViewAt or setViewAt resolves it.
     */
    private void init(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureListener());
        wide = (WideLinearLayout)getChildAt(0);
    }
    
    public void setOnChange(OnChange onChange) {
    	this.onChange = onChange;
    }
    
    //DOTSLINE
    
    private View [] linearControls = null;
    
    /**
     * For each refresh, exactly one control gets onActive and every other control gets onInactive.
     */
    public interface LinearControlsManager {
		void onActive(View v);
		void onInactive(View v);    	
    }
    
    private LinearControlsManager linearControlsManager;
    
    /**
     * Marks the control for the current page at once. With replace, each control gets an empty
     * click listener, so taps on it are consumed without doing anything.
     */
    public void setLinearControls(View [] linearControls, boolean replace, LinearControlsManager linearControlsManager) {    	
    	this.linearControlsManager = linearControlsManager;
    	this.linearControls = linearControls;    	
    	refreshControls(getPosition());
    	if(replace)
    	for(View v : linearControls) { //NOT TOUCH TO ME ON DOTS
        	v.setOnClickListener(new OnClickListener(){
    			@Override
    			public void onClick(View v) {	
    			}
        		
        	});
        }  
    }
    
    /**
     * Clamps the index into the controls array: with 3 controls, 5 becomes 2 and -1 becomes 0.
     * Does nothing unless both the controls and the manager are set.
     */
    private void refreshControls(int index) { 
    	if(this.linearControls != null && linearControlsManager != null) {
    		if(index >= this.linearControls.length) { index = this.linearControls.length-1; } 
			else if(index < 0) index = 0;
			
    		int key = 0;
        	for(View v : linearControls) {        		
        		if(index == key++) {
        			linearControlsManager.onActive(v);
        		}
        		else {
        			linearControlsManager.onInactive(v);      			
        		}
        	}
    	}
    }
    
    /**
     * Preloaders are added first; backward pages then go right after the start preloader, each
     * ahead of the one before it, and forward pages go just before the end preloader. Trace with
     * prescrolls 2, both preloaders and one child C: [P0,C,Pn], then [P0,B1,C,Pn],
     * [P0,B2,B1,C,Pn], [P0,B2,B1,C,F1,Pn], [P0,B2,B1,C,F1,F2,Pn]. onLayout then starts at 1+2=3,
     * which is C.
     */
    public void setEndListener (EndListener endListener){
    	this.endListener = endListener;
    	// Only a positive prescrolls overwrites the two counts; otherwise any values set on them
    	// directly are kept.
    	if (prescrolls>0){
			beforePrescrolls=prescrolls;
			afterPrescrolls=prescrolls;
    	}	
    	View view = null;
    	ViewGroup Group = (ViewGroup)this.getChildAt(0);
			prevPreloader = endListener.setPrevPreloader();
	    	if (prevPreloader!=null){
	    		Group.addView(prevPreloader, 0);
	    		scrolls.add(0, new Record("id", "PreloaderStart"));
	    	}
	    	nextPreloader = endListener.setNextPreloader();
	    	if (nextPreloader!=null){
	    		Group.addView(nextPreloader, Group.getChildCount());
	    		scrolls.add(scrolls.size(), new Record("id", "PreloaderEnd"));
	    	}
    	// The do-while would run at least once, so the >0 guard keeps a count of zero from adding
    	// a page.
    	if (beforePrescrolls>0){
    		int pre = beforePrescrolls;
    		do {
    			view = endListener.setNewView(prevPreloader!=null ? 1 : 0, BACKWARD);
    			if(view!=null){
    				Group.addView(view, prevPreloader!=null ? 1 : 0);
    			}
    		} while(--pre > 0);
    	}
    	if (afterPrescrolls>0){
    		int pre = afterPrescrolls;
    		do {
    			// The position handed to the listener is the index the returned view will take.
    			view = endListener.setNewView(nextPreloader!=null ? Group.getChildCount()-1 : Group.getChildCount(), FORWARD);
    			if(view!=null){
    				Group.addView(view, nextPreloader!=null ? Group.getChildCount()-1 : Group.getChildCount());    				
    			}
    		} while(--pre > 0);
    	}        	
    }
    
    protected void setDotedLayout(Context context, int dotsLayoutID, final int backgroundDotActiveID, final int backgroundDotID, int startPos) {  
    	// The dots container may sit anywhere in the window, beside the pager too.
    	ViewGroup pagerIndicators = (ViewGroup)getRootView().findViewById(dotsLayoutID);  
    	setPosition(startPos);  
    	// One dot per child present at this moment; children added later get no dot, so a page
    	// index beyond that count is clamped to the last dot, as refreshControls does.
    	final int dotCount = ((ViewGroup)getChildAt(0)).getChildCount();  
    	for (int i = 0; i<dotCount; i++) {  
    		ImageView dot = new ImageView(context);  
    		dot.setImageResource(i == startPos ? backgroundDotActiveID : backgroundDotID);  
    		dot.setPadding(2,2,2,2);
    		pagerIndicators.addView(dot);  
    	}  
    	// Replaces any listener given earlier to setOnChange. Each page change resets every dot
    	// and then marks the one for the page.
    	setOnChange(new OnChange() {  
    		@Override  
    		public void onChange(Integer page, Integer move) {  
    			for (int i = 0; i<dotCount; i++) {  
    				((ImageView)pagerIndicators.getChildAt(i)).setImageResource(backgroundDotID);  
    			}  
    			((ImageView)pagerIndicators.getChildAt(Math.min(page, dotCount - 1))).setImageResource(backgroundDotActiveID);  
    		}  
    	});  
    }  
    
    //END DOTSLINE
    
    
    public interface EndListener {
    	/**
    	 * Receives the index where the view will be inserted and the direction; returning null
    	 * adds nothing.
    	 */
    	View setNewView(Integer position, Integer lastDirection);
    	View setPrevPreloader();
    	View setNextPreloader();
    }
    
    /**
     * Within this class only onFling calls it; scrollLeft, scrollRight, setPosition and
     * completeScroll do not.
     */
    public interface OnChange {
    	void onChange(Integer page, Integer move);    	    	
    }

    // Ignore children's requests to stop intercepting touch events
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) { }

    /**
     * The width is taken only on the first measure that sees mScreenWidth at 0; later size changes
     * do not update it. It is also handed to the WideLinearLayout through setScreenWidth.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mScreenWidth == 0) {
            mScreenWidth = MeasureSpec.getSize(widthMeasureSpec);
            if (getChildCount() > 0) {	
            	if(wide != null || this.getChildAt(0) == null || !(this.getChildAt(0) instanceof WideLinearLayout)); 
            	else wide = (WideLinearLayout)this.getChildAt(0);
                wide.setScreenWidth(mScreenWidth);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * After every layout it first applies a stored position, and then, when an EndListener exists,
     * re-applies curentPage. The first time, the start page skips the start preloader and the
     * backward prescroll pages.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mScheduledPosition != -1) {
            setPosition(mScheduledPosition);
            mScheduledPosition = -1;
        }
        if (endListener != null) {
            if(curentPage != -1) {
            	setPosition(curentPage);
            } else {
                curentPage = prevPreloader != null ? 1 : 0;
            	curentPage += beforePrescrolls;
            	setPosition(curentPage);
            }
        }
    }

    /**
     * Feeding the detector here lets onScroll and onFling see gestures that end up with a child.
     * Once a gesture is classed as vertical, returning false leaves it with the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Neat trick to always know where this event went
        mGestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mScrollingHorizontally = false;
                mScrollingVertically = false;
                break;
        }
        return mScrollingVertically ? false : super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Neat trick to always know where this event went
        mGestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mScrollingHorizontally = false;
                mScrollingVertically = false;

                // A finger-up within 100 ms of a fling is ignored, so the target chosen by onFling
                // is not overridden by a second snap.
                if ((SystemClock.uptimeMillis() - mLastFlingTimestamp) > 100) {
                    final float x = event.getRawX();
                    if (mInsensitiveEdges && (x < 20 || x > (mScreenWidth - 20))) {
                        // Rounds to the nearest page: with offset 1500 and width 1000,
                        // (1500+500)/1000 = 2.
                        int scrollToHere = (computeHorizontalScrollOffset() + mScreenWidth / 2) / mScreenWidth;
                        setPosition(scrollToHere);
                        break;
                    }
                    completeScroll(mLastScrollDelta);
                }
                break;
        }
        // ACTION_UP returns true without reaching super, so HorizontalScrollView's own release
        // handling does not run; other actions still go to super.
        return event.getAction() == MotionEvent.ACTION_UP ? true : super.onTouchEvent(event);
    }
    
    /**
     * Does nothing on page 0. Like scrollRight, it neither calls OnChange nor refreshes the
     * controls.
     */
    public void scrollLeft() {
    	int scrollToHere = getPosition();
        scrollToHere--;
        if (scrollToHere >= 0) {
            int newX = mScreenWidth * scrollToHere;
            smoothScrollTo(newX, 0);
            curentPage = scrollToHere;
        }
    }
    
    
    public void scrollRight() {
        int scrollToHere = getPosition();
        scrollToHere++;
        int newX = mScreenWidth * scrollToHere;
        smoothScrollTo(newX, 0);
        curentPage = scrollToHere;
    }

    /**
     * Floor division, so mid-scroll it returns the page whose left edge is at or left of the
     * offset: offset 2400 with width 1000 gives 2.
     */
    public int getPosition() {
        int position;
        if (mScreenWidth == 0) {
            Log.w(TAG, "getPosition() while mScreenWidth=0");
            position = 0;
        } else {
            position = computeHorizontalScrollOffset() / mScreenWidth;
        }
        return position;
    }

    /**
     * Jumps without animation and updates the controls. Before the width is known it only stores
     * the request for onLayout.
     */
    public void setPosition(int position) {
        if (mScreenWidth == 0) {
            // We don't know what the width of the screen is
            mScheduledPosition = position;
        } else {
            int newX = mScreenWidth * position;
            scrollTo(newX, 0);
            refreshControls(position);
            // Kept, so a relayout stays on this page
            curentPage = position;
        }
    }

    private class GestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return false;
        }

        /**
         * startID is the floored current page. A positive velocityX keeps startID and a negative
         * one moves to startID+1: with offset 1300 and width 1000, that gives 1 or 2.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (mScreenWidth == 0 || mScrollingVertically) {
                return false;
            }

            int x;
            x = computeHorizontalScrollOffset();
            int startID = x / mScreenWidth;

            int scrollToHere = startID + (velocityX > 0 ? 0 : 1);
            int newX;
            
            int move = velocityX > 0 ? BACKWARD : FORWARD;
            if(endListener != null) {
            	
            	ViewGroup Group = (ViewGroup)getChildAt(0);
        		// When the target reaches sizeOfscrolls, less one if an end preloader is present,
        		// the end preloader is removed and forgotten.
        		if(scrollToHere == sizeOfscrolls - (nextPreloader!=null ? 1 : 0))	{
        			Group.removeView(nextPreloader);
        			nextPreloader = null;
        		}	
        		if(scrollToHere == sizeOfscrolls){ 
        			Group.removeView(nextPreloader);
        			nextPreloader = null;
        		}
        		
            	// Without prescrolls, a page is requested only when the target is the end
            	// preloader's index. It is inserted there, so the preloader moves right and the
            	// target shows the new page. A target of 0 occurs only with startID 0, so
            	// startID+1 is the page just inserted at 1.
            	if (afterPrescrolls<=0 && beforePrescrolls<=0){
                	if(nextPreloader != null && Group.getChildCount()-1 == scrollToHere) {
            			View view = endListener.setNewView(scrollToHere, move);
            			if(view !=null){
            				Group.addView(view, scrollToHere);
            			}
                	}

                	if(prevPreloader != null && scrollToHere == 0){
                		scrollToHere = startID + 1;
					    View view = endListener.setNewView(scrollToHere, move);
					    if(view != null) {
					    	Group.addView(view, 1);
					    }                	
                	}
            	}
            	else {
                	// Adds a page only when exactly afterPrescrolls pages lie past the target, not
                	// counting the end preloader. Example: afterPrescrolls 2, 6 children with a
                	// preloader, target 3: 6-1 = 2+3, so a page is added at 5.
                	if(afterPrescrolls>0 && move == FORWARD && Group.getChildCount()-( nextPreloader!=null ? 1 : 0)  == afterPrescrolls+scrollToHere){
            			if(scrollToHere<sizeOfscrolls){
        					View view = endListener.setNewView(scrollToHere+afterPrescrolls, move);
        					if(view != null) {
            					Group.addView(view, scrollToHere+afterPrescrolls);
        					}
            			}
            		}
            		// Inside the first beforePrescrolls pages, a page is inserted at the front,
            		// which shifts every existing page right by one. startID+1 therefore lands on
            		// the page that was at startID before the insertion.
            		if(beforePrescrolls>0 && move == BACKWARD){
            			int pre = beforePrescrolls;
            			if(scrollToHere<pre+(prevPreloader!=null ? 1 : 0)){
            				scrollToHere = startID + 1;
        					View view = endListener.setNewView(prevPreloader!=null ? 1 : 0, move);
        					if(view != null) {
        						Group.addView(view, prevPreloader!=null ? 1 : 0);
        					}            				
            			}    	
            		}
            	}

            }
                                      
            // Keeps the target at or below the last child index.
            if(wide.getChildCount() > 0)
            	scrollToHere = Math.min(scrollToHere, wide.getChildCount() - 1);

            if (onChange != null) onChange.onChange(scrollToHere, move);

            refreshControls(scrollToHere);
            
			
            newX = mScreenWidth * scrollToHere;
            smoothScrollTo(newX, 0);
            // Read by onTouchEvent to skip its snap on the finger-up that ends this fling.
            mLastFlingTimestamp = SystemClock.uptimeMillis();
            curentPage = scrollToHere;
            return false;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) { }

        /**
         * The first scroll event of a gesture fixes its direction by comparing the absolute
         * distances; a tie counts as vertical. mLastScrollDelta keeps the latest distanceX for
         * completeScroll.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            mLastScrollDelta = distanceX;
            if (!mScrollingHorizontally && !mScrollingVertically) {
                mScrollingHorizontally = Math.abs(distanceX) > Math.abs(distanceY);
                mScrollingVertically = !mScrollingHorizontally;
            }
            return true;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) { }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return false;
        }
    }
    
    /**
     * The single content child, resolved lazily because it may not exist at construction.
     */
    public WideLinearLayout wide = null;
    private GestureDetector mGestureDetector;
    /**
     * -1 means no position is waiting for the width.
     */
    int mScheduledPosition = -1;
    /**
     * 0 means not measured yet; the checks on it keep getPosition, onFling and completeScroll from
     * dividing by zero.
     */
    int mScreenWidth = 0;
    /**
     * Both flags are reset on up or cancel, so each gesture is classified anew.
     */
    boolean mScrollingHorizontally = false;
    boolean mScrollingVertically = false;
    private boolean mInsensitiveEdges = false;
    float mLastScrollDelta = 0;
    long mLastFlingTimestamp = 0;

    /**
     * With offset 2300 and width 1000, startID is 2: a positive delta snaps to 2, while zero or
     * negative snaps to 3. Nothing happens before the width is known.
     */
    void completeScroll(float flingVelocity) {
        if (mScreenWidth != 0) {

            int x = computeHorizontalScrollOffset();
            int startID = x / mScreenWidth;
            int scrollToHere = startID + (flingVelocity > 0 ? 0 : 1);
            int newX = scrollToHere * mScreenWidth;
            smoothScrollTo(newX, 0);
            curentPage = scrollToHere;

        }
    }

    /**
     * Forwards to the listener only after the base class has handled the change.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
