/*
 * Shows a list of news items that grows one page at a time. onCreate registers the news receiver
 * and requests page 1. Each success broadcast appends the entries of the current news map to
 * llSection, then re-adds a footer if the reply names a next page. Tapping the footer requests the
 * next page and disables the footer until a reply arrives. The receiver stays registered from
 * onCreate to onDestroy, so replies that arrive while the activity is paused are still handled.
 */
package com.obtenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtenex.data.ObteNexCategory;
import com.obtenex.data.NewsItemInfo;
import com.obtenex.widget.AlertUtils;
import com.alvatia.winmoney.R;

public class NewsActivity extends ObteNexActivity {
	
    private int NEWS_COUNT=0;

    /**
     * Load-more row; updateNewsList removes it before appending and adds it back after, so it
     * always sits last.
     */
    private View footer;

    /**
     * Number of the page most recently requested; starts at 1 for the first request.
     */
    private int Currentpage = 1;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        buildLayout(ObteNexCategory.NEWS);
        
        showProgressBar(true);
        
        footer = getLayoutInflater().inflate(R.layout.footer, null);         
        footer.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // The footer is disabled only when the request call returns true, which blocks repeat
            // taps while a page is pending.
            if (getNextPage()) {
            	showProgressBar(true);
            	footer.setEnabled(false);
            }
          }
        });
        
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obtenex.get.news.data.success");
		
		registerReceiver(NewsDataBroadcastReceiver, filter);
		
		// Requested after registering the receiver, so the reply for page 1 cannot arrive unheard.
		da.getNewsAsync(String.valueOf(Currentpage),null);
	}
    
	private boolean getNextPage() {
		showProgressBar(true);
		
		// The page counter goes up before the request. A failed reply takes it back.
		Currentpage++;
		
		return da.getNewsAsync(String.valueOf(Currentpage),null);
	}

	@Override
	protected void onResume() {
		super.onResume();
    }
    
    private BroadcastReceiver NewsDataBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isFinishing()) {
	            if(context != null){
	                if (action.equals("com.obtenex.get.news.data.success")) {
	                	showProgressBar(false);
	                	boolean result = intent.getBooleanExtra("com.obtenex.get.news.data.success", false);
	                    if (result) {
	                    	updateNewsList();
	                    } else {
	                    	// The page asked for did not come, so the next tap asks for it again.
	                    	Currentpage--;
	                    	footer.setEnabled(true);
	                    	AlertUtils.showAlert(NewsActivity.this, "network problem!");
	                    }
	                }
                }
            }
        }
    };
    
    private void updateNewsList(){
    	// Taking the footer out first puts the new items after the old ones instead of after the
    	// footer.
    	if (llSection.getChildCount() > 0) {
            llSection.removeView(footer);
         }
    	// Appends every entry in the current news map; earlier items already in llSection are
    	// kept.
    	for (String key:da.newsData().getNewsData().keySet()) {
    		
    		NewsItemInfo newsinfo = da.newsData().getNewsData().get(key);
    		
    		String newsid = newsinfo.getNewsid();
    		
    		LayoutInflater inflater_news = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  		  
 		   View view_section = inflater_news.inflate(R.layout.news_item, null);
 		   view_section.setTag(newsid);

 		   TextView txtTitle = (TextView) view_section.findViewById(R.id.txtTitle);
 		   txtTitle.setText(newsinfo.getContent());
 		   
 		   TextView txtDate = (TextView) view_section.findViewById(R.id.txtDate);
 		   txtDate.setText(newsinfo.getCreatedDate());
    		
    		llSection.addView(view_section, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    	}
    	
    	// The footer comes back only when the reply's next value is non-null and non-empty, so the
    	// last page leaves no footer.
    	if(da.newsData().getnext()!=null){
  			if(da.newsData().getnext().length()>0){
  				llSection.addView(footer);
                footer.setEnabled(true);
  			}
  		}
    }
    
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		
		// Unregistered here rather than in onPause, matching the registration in onCreate.
		unregisterReceiver(NewsDataBroadcastReceiver);
		NewsDataBroadcastReceiver = null;
	}
}
