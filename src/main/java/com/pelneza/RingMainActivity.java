/*
 * Hosts the five ring screens as pages of one pager, each page being the decor view of a child
 * activity started through the local activity manager, and keeps the bottom menu's selection in
 * step with the page shown. Top menu taps move the pager, and page changes call setPosition with
 * the matching key. A receiver for the play action, registered in onCreate and removed in
 * onDestroy, passes each broadcast row map to audio_controller_show, so rows tapped in child pages
 * such as RingHotActivity are played from here.
 */
package com.pelneza;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public class RingMainActivity extends Base{
	
	
	/**
	 * Holds the most recently created instance, set in onCreate.
	 */
	public static Activity activity;
	
	/**
	 * Page indexes; they must match the order in which views are added to pageViews below.
	 */
	final int page_special=0,page_new=1,page_hot=2,page_class=3,page_search=4;
	
	private MyViewPager pager;		//定义ViewPager对象     
    private ArrayList<View> pageViews;	//定义一个ArrayList来存放View   

	
	
	 @Override     
	public void onCreate(Bundle savedInstanceState) {    
	        super.onCreate(savedInstanceState);
	        activityList.add(this);

			activity=this;
			
	        setContentView(R.layout.main);  
	        
	        findAllView();
	        setPosition("special",bottomMenu);
	        
	        pager = (MyViewPager)findViewById(R.id.viewPager);    	
	        pageViews = new ArrayList<View>();    	
	        // Starting each child here runs its onCreate, so RingHotActivity begins its first
	        // fetch before its page is ever shown.
	        View view00 = getLocalActivityManager().startActivity("RingSpecialActivity",new Intent(this, RingSpecialActivity.class)).getDecorView();	        
	        View view01 = getLocalActivityManager().startActivity("RingNewActivity",new Intent(this, RingNewActivity.class)).getDecorView();
	        View view02 = getLocalActivityManager().startActivity("RingHotActivity",new Intent(this, RingHotActivity.class)).getDecorView();
	        View view03 = getLocalActivityManager().startActivity("RingClassActivity",new Intent(this, RingClassActivity.class)).getDecorView();
	        View view04 = getLocalActivityManager().startActivity("RingSearchActivity",new Intent(this, RingSearchActivity.class)).getDecorView();

	        pageViews.add(view00);//添加各个页面
	        pageViews.add(view01);
	        pageViews.add(view02);
	        pageViews.add(view03);	
	        pageViews.add(view04);	
	        
	        pager.setAdapter(new MyPagerAdapter(pageViews));     //设置ViewPage的适配器
	        pager.setCurrentItem(page_special);		//设置当前显示标签页为第一页
	        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

	        	public void onPageSelected(int arg0) 
	        	{
	        		// Maps the selected index to the bottom menu key; indexes outside 0 to 4 fall
	        		// to default and change nothing.
	        		switch (arg0) {
	        		case page_special:
	        	        setPosition("special",bottomMenu);

	        			break;						
					case page_new:
	        	 		setPosition("new",bottomMenu);
						break;
					case page_hot:
			        	setPosition("hot",bottomMenu);
						break;
					case page_class:
			        	setPosition("class",bottomMenu);
						break;
					case page_search:
			        	setPosition("search",bottomMenu);
						break;
	        		default: 
 
	        			break;
	        		}
	        	}
	        	

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
					
				}

	        	        
	        });
	        
	        top_menu_special_TextViewSetOnClickListener();
			top_menu_new_TextViewSetOnClickListener();
			top_menu_hot_TextViewSetOnClickListener();
			top_menu_class_TextViewSetOnClickListener();
			top_menu_search_TextViewSetOnClickListener();
			menu_local_imageButtonSetOnClickListener();
			menu_member_imageButtonSetOnClickListener();
			menu_ring_imageButtonSetOnClickListener();
			menu_login_imageButtonSetOnClickListener();

	        
	        // The flag stops a second registration on this instance; onDestroy clears it after
	        // unregistering.
	        if (!isRegisterReceiver) {
	            IntentFilter myIntentFilter = new IntentFilter();
	            myIntentFilter.addAction("play");
	            registerReceiver(mBroadcastReceiver, myIntentFilter);//注册
	            isRegisterReceiver = true; 
	        }
	 }
	 
	 
	 
	 

	    @Override  
	    protected void onDestroy() {  
	        super.onDestroy();  
	        this.unregisterReceiver(mBroadcastReceiver);//取消注册
	        isRegisterReceiver = false;
	    }  
	    
	    
	    
	    boolean isRegisterReceiver;
	    
	    /**
	     * Each top menu tap only moves the pager; the menu highlight follows through
	     * onPageSelected when the page actually changes.
	     */
	    public void top_menu_special_TextViewSetOnClickListener()
	    {
			top_menu_special_TextView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					pager.setCurrentItem(page_special);
				}
			});
	    }
	    
	    public void top_menu_new_TextViewSetOnClickListener()
	    {
			top_menu_new_TextView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					pager.setCurrentItem(page_new);
				}
			});
	    }
	    
	    public void top_menu_hot_TextViewSetOnClickListener()
	    {
			top_menu_hot_TextView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					pager.setCurrentItem(page_hot);
				}
			});
	    }
	    
	    public void top_menu_class_TextViewSetOnClickListener()
	    {
	    	top_menu_class_TextView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					pager.setCurrentItem(page_class);
				}
			});
	    }
	    
	    public void top_menu_search_TextViewSetOnClickListener()
	    {
	    	top_menu_search_TextView.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					pager.setCurrentItem(page_search);
				}
			});
	    }
	    

	    
	    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
		        String action = intent.getAction();
		        @SuppressWarnings("unchecked")
				HashMap<String, Object> map=(HashMap<String, Object>) intent.getSerializableExtra("map");
	            // The filter holds only the play action, so every broadcast delivered here passes
	            // this check.
	            if (action.equals("play")) { 
	            	audio_controller_show(map);
    				
	            }
	        } 
	    };  
}
