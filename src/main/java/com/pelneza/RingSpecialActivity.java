/*
 * Shows a paged banner of special-topic pictures above a list of specials, and opens
 * RingSpecialListActivity with the chosen special's id and title. onCreate wires five dot views,
 * the pager and the list. A background thread then fetches whichever banner and list entries are
 * not yet held and posts showdata, which builds the pages and the list adapter on the UI thread.
 * While the activity is started, a scheduled executor runs ScrollTask every two seconds: it
 * advances currentItem and messages handler, which moves the pager, and the page-change listener
 * then moves the focused dot.
 */
package com.pelneza;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Display a specials focus pictures and list
 * 
 */
public class RingSpecialActivity extends Base {
	private ViewPager viewPager; 
	/**
	 * Backing list for MyAdapter, filled once by showdata; it is empty until the loading thread
	 * finishes, so the pager starts with no pages.
	 */
	private List<ImageView> imageViews; 
	private List<View> dots; 
	
	
	/**
	 * Created in onStart and shut down in onStop, so each visible period gets its own executor.
	 */
	private ScheduledExecutorService scheduledExecutorService; 
	/*
	 * special's id , for pass data to RingSpecialListActivity
	 */
	private String[] ids;
	/*
	 * special's titlte , for pass data to RingSpecialListActivity
	 */
	private String[] titles;
	
	/**
	 * Pager height in pixels, stored statically each time window focus changes; 0 until then.
	 */
	static int focus_height = 0;
	
	/**
	 * Index of the page shown or to be shown next; written by ScrollTask on the scheduler thread
	 * and by onPageSelected on the UI thread.
	 */
	private int currentItem  = 0;  
	/**
	 * Static, so entries fetched by one instance are reused by later ones; the loading thread
	 * fetches only when this is null or empty.
	 */
	public static ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();  
	ArrayList<HashMap<String, Object>> specials_focus;

	int limit_start = 0;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        activityList.add(this);
        
        setContentView(R.layout.ring_list_focus);
   
        imageViews = new ArrayList<ImageView>();
 
        //the dots on picture  
        dots = new ArrayList<View>(); 
        // Only five dot views exist, and onPageSelected looks up dots by page position.
        dots.add(findViewById(R.id.v_dot0)); 
        dots.add(findViewById(R.id.v_dot1)); 
        dots.add(findViewById(R.id.v_dot2)); 
        dots.add(findViewById(R.id.v_dot3)); 
        dots.add(findViewById(R.id.v_dot4)); 
 
        viewPager = (ViewPager) findViewById(R.id.vp); 
        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(new MyPageChangeListener()); 
        
        // list
        list = (ListView) findViewById(R.id.ListView01);
    
        // The fetches run off the UI thread, and showdata is posted afterwards because it creates
        // views and adapters.
        new Thread() {
        	public void run() {
        		// specials_focus is an instance field, so each new activity instance fetches the
        		// banner entries again.
        		if(specials_focus == null){
        			specials_focus = getJsonRingSpecialFocus();
        		}
        		if(listItem == null || listItem.size() == 0){
        			listItem = getJsonRingSpecial();
        		}
        		handler.post(showdata);
        	}
        }.start();
        registerForContextMenu(list);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
        		
        		// Each row is the map from listItem at that position; its "id" and "title" values
        		// become the extras RingSpecialListActivity reads as special_id and special_title.
        		@SuppressWarnings("unchecked")
        		HashMap<String, Object> map = (HashMap<String, Object>)list.getItemAtPosition(position);
        		Intent intent = new Intent();
                
                intent.setClass(RingSpecialActivity.this, RingSpecialListActivity.class);
                intent.putExtra("special_id", map.get("id").toString());
                intent.putExtra("special_title", map.get("title").toString());
                startActivity(intent);
            }
		});
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// By the time the window gains focus the pager has been laid out; during onCreate its
		// height is still 0.
		focus_height = viewPager.getHeight();
	}
	
	@Override
    protected void onStart() { 
	        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
	        // First advance after one second, then every two seconds.
	        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2, TimeUnit.SECONDS); 
	        super.onStart(); 
	 } 

	    @Override 
	    protected void onStop() { 
	        // Stops further automatic advances while hidden; onStart builds a new executor because
	        // a shut-down one cannot be reused.
	        scheduledExecutorService.shutdown(); 
	        super.onStop(); 
	 } 
	    
	/**
	 * Posted to the handler by the loading thread, because it touches views.
	 */
	Runnable showdata = new Runnable() {
		public void run() {
			// focus  picture.
			ids = new String[specials_focus.size()];
			titles = new String[specials_focus.size()];
			
			// One page for each dot, so at most five focus entries are shown.
			for(int i =0;i<specials_focus.size() && i<dots.size();i++){
				ImageView imageView = new ImageView(RingSpecialActivity.this);
				// "mbbanner" must hold a Bitmap, or this cast throws.
				imageView.setImageBitmap((Bitmap) specials_focus.get(i).get("mbbanner"));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageViews.add(imageView);
				
				ids[i] = specials_focus.get(i).get("id").toString();
				titles[i] = specials_focus.get(i).get("title").toString();
			}
			// Tells the pager that getCount has changed from 0 to the number of pages built above.
			viewPager.getAdapter().notifyDataSetChanged();
			
			listItemAdapter = new MySimpleAdapter(  
					RingSpecialActivity.this,  
					listItem,  
					R.layout.special_list_item,  
					new String[] {"thumb", "title","info" },  
					new int[] {R.id.thumb,R.id.title,R.id.info} );  
			list.setAdapter(listItemAdapter);
		}
	};

	 /**
	  * Created with the activity on the UI thread, so posted runnables and ScrollTask's messages
	  * run there; any message moves the pager to currentItem.
	  */
	 private Handler handler = new Handler() { 
	        @Override 
	        public void handleMessage(Message msg) { 
	        	viewPager.setCurrentItem(currentItem); 
	 } 
	    };
	 
	 private class ScrollTask implements Runnable { 
   	  public void run() { 
          // The pager object serves as the lock around reading and advancing currentItem.
          synchronized (viewPager) { 
              // This wraps past the last page; with 5 images, page 4 goes to 0. Until the pages are
              // loaded (or when there are none) there is nothing to scroll.
              if (imageViews.size() == 0) {
                  return;
              }
              currentItem = (currentItem+1)%imageViews.size(); 
              // Only an empty message is sent; handleMessage reads currentItem itself when it
              // runs.
              handler.obtainMessage().sendToTarget(); 
          } 
   	  }
	 }
	    
	 private class MyPageChangeListener implements ViewPager.OnPageChangeListener { 
   	  
         @Override 
         public void onPageSelected(int position) { 
        	 // After a manual swipe, the next automatic step continues from the swiped-to page.
        	 currentItem = position; 
        	 // oldPosition starts at 0, matching dot0; with at most five pages, position always
        	 // indexes one of the five dots.
        	 dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal); 
        	 dots.get(position).setBackgroundResource(R.drawable.dot_focused); 
        	 oldPosition = position; 
         } 
         
          private int oldPosition = 0; 

          @Override 
          public void onPageScrollStateChanged(int arg0) { 
                
          } 

          @Override 
          public void onPageScrolled(int arg0, float arg1, int arg2) { 

          } 
	 } 
	    
	     
	 private class MyAdapter extends PagerAdapter{ 

        @Override 
        public int getCount() { 
              return imageViews.size(); 
        } 

        @Override 
        public boolean isViewFromObject(View arg0, Object arg1) { 
              // instantiateItem returns the page view itself as the key, so identity comparison
              // matches a key to its view.
              return arg0==arg1; 
        } 

        @Override 
        public void destroyItem(View container, int position, Object object) { 
              ((ViewPager)container).removeView((View)object); 
        } 
        

        @Override
        public Object instantiateItem(View container, int position) {
             ((ViewPager)container).addView(imageViews.get(position)); 
             // The same ImageView is reused whenever its page is instantiated; destroyItem has
             // removed it from the pager first, so it can be added again.
             ImageView imageView = imageViews.get(position);
             imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Uses the pager's current page rather than position: the clicked page is the
					// one on screen, and ids[i] and titles[i] hold that page's special.
					int i = viewPager.getCurrentItem();
					
					Intent intent = new Intent();
			        
			        intent.setClass(RingSpecialActivity.this, RingSpecialListActivity.class);
			        intent.putExtra("special_id", ids[i]);
			        intent.putExtra("special_title", titles[i]);
			        startActivity(intent);
				}
			});
             return imageView; 
        } 
        
        @Override 
        public void finishUpdate(View container) { 
                
        } 

        @Override 
        public void restoreState(Parcelable arg0, ClassLoader arg1) { 
                
        } 

        @Override 
        public Parcelable saveState() { 
              return null; 
        } 

        @Override 
        public void startUpdate(View container) { 
                
        } 
	} 
}
