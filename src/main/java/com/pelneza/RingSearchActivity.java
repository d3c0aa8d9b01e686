/*
 * Search screen. A background thread fetches the keywords for the floating KeywordsFlow cloud and
 * posts the setup back to the main thread. Saved history from SearchHistoryDatabase is shown as
 * tags in random colours. A history tag, a cloud keyword and the search button all open
 * RingSearchListActivity with a "keyword" extra. History is rebuilt on every onResume, so keywords
 * stored while away appear on return. db is opened in onCreate and closed in onDestroy.
 */
package com.pelneza;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelneza.database.SearchHistoryDatabase;

import java.util.Random;

public class RingSearchActivity extends Base implements View.OnClickListener {
	int limit_start = 0;
	/**
	 * Empty until the fetch returns; a refresh before then adds nothing, because feedKeywordsFlow
	 * returns on an empty array.
	 */
	public String[] keywords = {};
	Handler handler = new Handler();
	private KeywordsFlow keywordsFlow;
	private ImageButton refresh,clear,search_btn;
	SearchHistoryDatabase db;
	LinearLayout searchHistoryLayout;
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("resume ++++++++++++++");
		Cursor curosr = db.select();
		// Old tags are removed first, so repeated resumes don't duplicate them.
		searchHistoryLayout.removeAllViews();

		Random rand1 = new Random();
		MyViewGroup myViewGroup = new MyViewGroup(getApplicationContext());
		

		curosr.moveToFirst();
		while (!curosr.isAfterLast()) {
			// value is final so each tag's listener keeps its own keyword.
			final String value = curosr.getString(curosr
					.getColumnIndex("keyword"));
			final TextView textview = new TextView(this);
			
			textview.setText(value);
			textview.setTextColor(Color.WHITE);
			textview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(RingSearchActivity.this, RingSearchListActivity.class);
					intent.putExtra("keyword", value);
					RingSearchActivity.this.startActivity(intent);
				}
			});
			//随机取一种背景色
			int [] color={0xff4db9fa,0xff87c3e7,0xff61c514,0xff7bcbef,0xffc487e7,0xfffe9c03,0xfff6c02f};
			// Index from 0 to 6, one for each of the seven colours.
			int r=rand1.nextInt(color.length);//随机取colors的索引
			int ranColor=color[r];
			textview.setBackgroundColor(ranColor);
			

			textview.setGravity(Gravity.CENTER);

			
			Paint paint = textview.getPaint();  
            // Text measuring 52.3 px rounds up to 53, and the view becomes 83 px wide with the 30
            // px margin.
            int strWidth = (int) Math.ceil(paint.measureText(value));  
            
            textview.setWidth(strWidth+30);

			myViewGroup.addView(textview);

			curosr.moveToNext();
		}
		// Closed after the loop, once every row has been read.
		curosr.close();

		searchHistoryLayout.addView(myViewGroup);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityList.add(this);

		setContentView(R.layout.ring_search);
		db = new SearchHistoryDatabase(this);

		refresh = (ImageButton) findViewById(R.id.refresh);
		refresh.setOnClickListener(this);
		
		search_btn = (ImageButton) findViewById(R.id.search_btn);
		
		clear = (ImageButton) findViewById(R.id.clear);
		clear.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		searchHistoryLayout = (LinearLayout) findViewById(R.id.searchHistoryLayout);
		keywordsFlow = (KeywordsFlow) findViewById(R.id.frameLayout1);
		

		new Thread() {
			@Override
			public void run() {
				// The fetch runs off the main thread; the KeywordsFlow setup below is posted back
				// to it.
				keywords = getJsonSearchKeyword() ;
		
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						keywordsFlow.setDuration(800);
						// 设置点击事件

						keywordsFlow.setOnItemClickListener(RingSearchActivity.this);
						// Fills the cloud before go2Show animates it in.
						feedKeywordsFlow(keywordsFlow, keywords);
						keywordsFlow.go2Show(KeywordsFlow.ANIMATION_IN);
					}
				});
			}
		}.start();
		

		
	}

	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			String[] arr) {
		if (arr == null || arr.length == 0) {
			return;
		}
		Random random = new Random();
		// 14 random draws with replacement, so keywords can repeat; 5 keywords still give 14
		// entries.
		for (int i = 0; i < 14; i++) {
			int ran = random.nextInt(arr.length);
			String tmp = arr[ran];
			keywordsFlow.feedKeyword(tmp);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == refresh) {
			// The current keywords are removed before new ones are fed, then shown with the out
			// animation.
			keywordsFlow.rubKeywords();
			feedKeywordsFlow(keywordsFlow, keywords);
			keywordsFlow.go2Show(KeywordsFlow.ANIMATION_OUT);
		} else if(v == clear){
			// Clears both the stored history and the tags on screen.
			db.delall();
			searchHistoryLayout.removeAllViews();
		} else if(v == search_btn){
			final EditText keyword = (EditText) findViewById(R.id.search_editText);
			
			
			
			Intent intent = new Intent();
			intent.setClass(RingSearchActivity.this, RingSearchListActivity.class);
			// Empty text is passed on as it is; there is no check here.
			intent.putExtra("keyword", keyword.getText().toString());
			RingSearchActivity.this.startActivity(intent);
		} else if (v instanceof TextView) {
			String keyword = ((TextView) v).getText().toString();
		
			
			
			Intent intent = new Intent();
			intent.setClass(RingSearchActivity.this, RingSearchListActivity.class);
			intent.putExtra("keyword", keyword);
			RingSearchActivity.this.startActivity(intent);
		}
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // db is null if onCreate never reached its creation.
        if(db!=null){
            db.close();
        }
    }


}
