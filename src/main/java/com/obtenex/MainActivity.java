/*
 * Shows the main screen: a list of section cards plus a tabbed pager of sections, both rebuilt
 * from section data that arrives by broadcast. Each onResume registers the two receivers and
 * requests section data, using the saved user ID or an empty one. The matching onPause unregisters
 * both receivers, so the two calls stay paired for each visible period. When the section broadcast
 * reports success, updateSectionList sets the tab order: pay sections, then a fixed latest tab
 * with ID "0", then free sections. It puts MyPagerAdapter over that order and inflates one card
 * per section entry. The adapter, the tab strip and the page listener all read list_section_id and
 * sectionType, so the two arrays must keep the same indexing.
 */
package com.obtenex;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.obtenex.data.ObteNexCategory;
import com.obtenex.data.SectionItemInfo;
import com.obtenex.mgr.DataManager;
import com.obtenex.mgr.FlurryManager;
import com.obtenex.mgr.PersistanceMgs;
import com.obtenex.slider.SuperAwesomeCardFragment;
import com.obtenex.widget.AlertUtils;
import com.obtenex.widget.LogUtils;
import com.alvatia.winmoney.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends ObteNexActivity {
	
    /**
     * Number of keys in the section map, refreshed on each successful update and used for logging.
     */
    private int SECTION_COUNT=0;
    
    private String APP_ID="YOUR_APP_ID";
    
    private String SENDER_ID="YOUR_SENDER_ID";
    /**
     * Section IDs split from the comma-separated free list; null when that list is empty, which
     * the code below counts as zero IDs.
     */
    private String[] freeSection;
    /**
     * Section IDs split from the comma-separated pay list; null when empty, counted as zero IDs.
     */
    private String[] paySection;
    
    /**
     * Section ID for each pager tab in display order; the entry "0" marks the latest tab, which
     * has no entry in the section map, so every map lookup by these IDs must skip it.
     */
    private String[] list_section_id;
    
    /**
     * Section entries in the iteration order of the map's key set; the card list is built in this
     * order.
     */
    private List<SectionItemInfo> sectioninfos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Builds the shared screen layout for the main category before anything reads the views it
        // creates.
        buildLayout(ObteNexCategory.MAIN);
        
        FlurryManager.getInstance(MainActivity.this).recordEvent("View Main");
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		
		LogUtils.i("","onResume");
		
		// The progress bar stays up until the section receiver gets its broadcast and hides it.
		showProgressBar(true);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obtenex.get.section.data.success");
		
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.obtenex.get.post.data.success");
		
		// Registered on every resume and unregistered in onPause, so both must keep this pairing
		// or unregisterReceiver throws.
		registerReceiver(SectionDataBroadcastReceiver, filter);
		registerReceiver(PostDataBroadcastReceiver, filter2);
		
		da.setSelectedPosition(0);
		
		// An empty saved user ID sends the request with an empty ID and gives no user ID to the
		// analytics agent.
		if (PersistanceMgs.getInstance().getUserID().length() > 0) {
			da.getSectionDataAsync(PersistanceMgs.getInstance().getUserID());
			
			FlurryAgent.setUserId(PersistanceMgs.getInstance().getUserID());
		}
		else {
			da.getSectionDataAsync("");
		}
	}
	
	
    /**
     * Handles only the section-data action and ignores broadcasts once the activity is finishing.
     * The boolean extra, stored under the same name as the action, marks success; a missing extra
     * counts as failure and shows a network alert.
     */
    private BroadcastReceiver SectionDataBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isFinishing()) {
	            if(context != null){
	                if (action.equals("com.obtenex.get.section.data.success")) {
	                	showProgressBar(false);
	                	boolean result = intent.getBooleanExtra("com.obtenex.get.section.data.success", false);
	                    if (result) {
	                    	try {
								// Any exception while building is printed and swallowed, so the
								// views added before the throw stay on screen.
								updateSectionList();
							} catch (Exception e) {
								e.printStackTrace();
							}
	                    } else {
	                    	AlertUtils.showAlert(MainActivity.this, "network problem!");
	                    }
	                }
                }
            }
        }
    };
    
    /**
     * Replaced with a new adapter on every successful update.
     */
    private MyPagerAdapter adapter;
    
    /**
     * Tab type for each index of list_section_id, handed to the tab strip.
     */
    private int[] sectionType; 
    
    /**
     * Rebuilds the card list and the pager from the current section map. Clearing llSection first
     * keeps repeated broadcasts from stacking duplicate cards.
     */
    private void updateSectionList(){
    	
           llSection.removeAllViews();
           SECTION_COUNT = da.getSectionData().getSectionData().keySet().size();
           LogUtils.i("key set", SECTION_COUNT + da.getSectionData().getSectionData().keySet().toString());
           
	           sectioninfos = new ArrayList<SectionItemInfo>();
	           
	           // Cards follow the key set's iteration order; getSectionOrder is logged but not
	           // used for ordering.
	           Iterator<String> iterator = da.getSectionData().getSectionData().keySet().iterator();
	           while(iterator.hasNext()) {
	        	   String key=iterator.next();
	        	   
	        	   SectionItemInfo sectioninfo = da.getSectionData().getSectionData().get(key);
	        	   LogUtils.i("", sectioninfo.getSectionOrder() + sectioninfos.size() + sectioninfo.toString());
	        	   sectioninfos.add(sectioninfo);
	           }
	           
	           // Both are comma-separated section IDs that key into the section map. An empty
	           // string leaves no sections of that kind.
	           String freeSections = DataManager.getInstance().getSectionData().getFree_section();
	           String paySections = DataManager.getInstance().getSectionData().getPay_section();
	           if (freeSections.length() > 0) {
	        	   freeSection = freeSections.split(","); 
	           } else {
	        	   freeSection = null;
	           }
	           if (paySections.length() > 0) {
	        	   paySection = paySections.split(",");
	           } else {
	        	   paySection = null;
	           }
	           
	           int element_start = 0;
	           
	           int len_freeSection = 0;
	           if (freeSection != null) {
	        	   len_freeSection = freeSection.length;
	           }
	           
	           int len_paySection = 0;
	           if (paySection != null) {
	        	   len_paySection = paySection.length;
	           }
	           // One extra slot holds the latest tab. Example: pay "5,7" and free "3" give length
	           // 2+1+1 = 4, filled as IDs [5, 7, 0, 3], types [0, 0, 1, 2] and latestPosition 2.
	           list_section_id = new String[len_freeSection + len_paySection + 1];
	           // tab type: 0 = pay section, 1 = latest, 2 = free section
	           sectionType = new int[len_freeSection + len_paySection + 1];
	           
	           if (paySection != null) {
	           for (String id:paySection) {
	        	   list_section_id[element_start] = id;
	        	   sectionType[element_start] = 0;
	        	   element_start++;
	           }
	           }
	           list_section_id[element_start] = "0";
	           sectionType[element_start] = 1;
	           
	           // The latest tab's index, used as the default page below.
	           latestPosition = element_start;
	           
	           element_start++;
	           
	           if (freeSection != null) {
	           for (String id:freeSection) {
	        	   list_section_id[element_start] = id;
	        	   sectionType[element_start] = 2;
	        	   element_start++;
	           }
	           }
	           
			   for (String id:list_section_id) {
				   LogUtils.i("","list_section_id: " + id);
			   }
	           
	           // The pager is set up only when the map has entries; list_section_id always holds
	           // at least the latest slot by this point.
	           if(sectioninfos != null && sectioninfos.size() > 0 && list_section_id != null && list_section_id.length > 0){
	        	   
		           adapter = new MyPagerAdapter(getSupportFragmentManager());
		           pager.setAdapter(adapter);
		           tabs.setViewPager(pager);
		           // Passed with the same indexing as the adapter's pages.
		           tabs.setSectionType(sectionType);
		           // Coming back from a detail screen reopens the tab last chosen, which
		           // onPageSelected stores; otherwise the pager opens on the latest tab.
		           if(DataManager.getInstance().isStartFromDetail()){
		        	   pager.setCurrentItem(DataManager.getInstance().getLatestMenuPosition());
		           }else{
		        	   pager.setCurrentItem(latestPosition);
		           }
		           
		           // On each tab change, stores the position for the return path above, calls
		           // removeAllSectionMap, and logs a Section_Selected event with the tab's name.
		           tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
					@Override
					public void onPageSelected(int position) {
						LogUtils.i("", "onPageSelected: " + position);
						DataManager.getInstance().setLatestMenuPosition(position);
						
						da.removeAllSectionMap();
						
						// Guards against a position beyond the ID array; that case logs a failure
						// instead of an event.
						if (list_section_id.length > position) {

							String sectionId = list_section_id[position];

							String sectionName = "";
							
							// The latest tab "0" has no map entry, so its name comes from a string
							// resource instead.
							if (!sectionId.equals("0")) {

							sectionName = DataManager.getInstance().getSectionData().getSectionData().get(sectionId).getSectionName();
							
							// Swaps the key for the entry's own stored ID before asking for the
							// current page; that page number is only logged.
							sectionId = DataManager.getInstance().getSectionData().getSectionData().get(sectionId).getSectionid();

							int currentPage = da.getCurrentPage(sectionId);
							LogUtils.i("", "onPageSelected:" + position + " sectionId:" + sectionId + " currentPage:" + currentPage);
							}
							else {
								sectionName = ctx.getResources().getString(R.string.latest);	
							}
							LogUtils.i("","Flurry Section_Selected:" + sectionName);
							
							Map<String,String> articleParams = new HashMap<String,String>();
							articleParams.put("Section", sectionName);
						
							FlurryAgent.logEvent("Section_Selected", articleParams);
						}
						else {
							LogUtils.i("","Flurry Section_Selected fail.");
						}
					}
				
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
						
					}
				
					@Override
					public void onPageScrollStateChanged(int arg0) {
						
					}
				});
		           
	           }
	           
           // One card per section entry, added to llSection in the order of sectioninfos.
           for (SectionItemInfo s:sectioninfos) {
        	   
        	   String sectionid = s.getSectionid();
        	   LayoutInflater inflater_section = (LayoutInflater) this.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	   
        	   final String strDomain = DataManager.getInstance().getSectionData().geticonpath();
        	   String strSectionIcon = s.getSectionIcon();

        	   // Plain concatenation, so the icon path from the section data must already end with
        	   // any separator the URL needs.
        	   final String strIconURL = strDomain + strSectionIcon;
        	   
        	   // A section counts as locked when isPaySection is "1" and userPaid is "0"; the
        	   // click handler, the lock button and the new-content mark all test this pair.
        	   final String paysection = s.getIsPaySection();
        	   final String userpaid = s.getUserPaid();

        	   View view_section = inflater_section.inflate(R.layout.section, null);
        	   // The tag carries the section ID that the click handler reads back to look up the
        	   // entry.
        	   view_section.setTag(s.getSectionid());
        	   
               view_section.setOnClickListener(new View.OnClickListener() {
 				
        		   @Override
  				public void onClick(View v) {
        			   // A locked section only shows an alert. Any other section stores its post
        			   // date, opens PostListActivity with ID, name and icon URL, then finishes
        			   // this screen.
        			   if (paysection.equals("1") && userpaid.equals("0")) {
        				   AlertDialog.Builder db = new AlertDialog.Builder(MainActivity.this);
        				   db.setTitle(getResources().getString(R.string.alert_coming));
          				   db.setPositiveButton(getResources().getString(R.string.alert_ok),
          					   new DialogInterface.OnClickListener() {
            				      public void onClick(DialogInterface dialog, int which) {
            				      }
        				   });
          				   db.show();
        			   }
        			   else {
        			  // Saving the card's post date as the last one seen makes Comparedate false
        			  // for it on the next rebuild, hiding its new-content mark until a newer post
        			  // arrives.
        			  PersistanceMgs.getInstance().saveLatestPostOfSection(da.getSectionData().getSectionData().get(v.getTag().toString()).getPostCreatedDate(),
        					  v.getTag().toString());
  				
  			          Intent intent = new Intent(MainActivity.this, PostListActivity.class);
  				
  			          intent.putExtra("sectionid", v.getTag().toString());
  				
  			          intent.putExtra("sectionname", da.getSectionData().getSectionData().get(v.getTag().toString()).getSectionName());
  			          
  			          intent.putExtra("iconurl", strIconURL);
  			          
  			       		  MainActivity.this.startActivity(intent);
  			       		  finish();
        			   }
        	   }
        });

               TextView txtSection = (TextView) view_section.findViewById(R.id.txtSection);
               txtSection.setText(s.getSectionName());

               final ImageView imgSection = (ImageView) view_section.findViewById(R.id.imgSection);
               LogUtils.i("", "Section image url: " + strSectionIcon);
               // An empty icon name hides the image instead of loading the bare icon path.
               if (strSectionIcon.length() > 0) {
            	 imgSection.setTag(strIconURL);
                 imageLoader.displayImage(strIconURL, imgSection);
               }
               else {
            	 imgSection.setVisibility(View.GONE);
               }

               ImageView btn = (ImageView) view_section.findViewById(R.id.btnType);
               
               // The lock button shows only on locked sections; INVISIBLE keeps its space so the
               // card layout does not shift.
               if (s.getIsPaySection().equals("1") && s.getUserPaid().equals("0")) {
            	   btn.setVisibility(View.VISIBLE);
               }
               else {
            	   btn.setVisibility(View.INVISIBLE);
               }

               btn.setOnClickListener(new View.OnClickListener() {
 				
        		   @Override
  				public void onClick(View v) {
        			   AlertDialog.Builder db = new AlertDialog.Builder(MainActivity.this);
        			   db.setTitle(getResources().getString(R.string.alert_coming));
          				db.setPositiveButton(getResources().getString(R.string.alert_ok),
          					new DialogInterface.OnClickListener() {
            				      public void onClick(DialogInterface dialog, int which) {
            				      }
        					});
          				db.show();
        	   }
        });

               ImageView txtNewContent = (ImageView) view_section.findViewById(R.id.newcontent);
        
               LogUtils.i("",s.getSectionid()+ "PostCreatedDate" + s.getPostCreatedDate() + PersistanceMgs.getInstance().getLatestPostOfSection(s.getSectionid()));
        
               // The mark shows only when the entry's post date is strictly later than the stored
               // one and the section is not locked. A section with nothing stored gets false from
               // Comparedate, so no mark.
               if(Comparedate(s.getPostCreatedDate(), PersistanceMgs.getInstance().getLatestPostOfSection(s.getSectionid()))){
            	   if (s.getIsPaySection().equals("1") && s.getUserPaid().equals("0")) {
            		   txtNewContent.setVisibility(View.INVISIBLE);
            	   }
            	   else {
            		   txtNewContent.setVisibility(View.VISIBLE);
            	   }
               }
               else {
            	   txtNewContent.setVisibility(View.INVISIBLE);
               }
        
               // With a photo, row 2 shows the thumbnail and title. Without one, row 1 shows the
               // title and date.
               if (s.getPostPhoto().length() > 0){
            	   LinearLayout llRow1 = (LinearLayout) view_section.findViewById(R.id.llRow1);
            	   RelativeLayout llRow2 = (RelativeLayout) view_section.findViewById(R.id.llRow2);
            	   llRow1.setVisibility(View.GONE);
            	   llRow2.setVisibility(View.VISIBLE);
            	   
            	   String strURL = DataManager.getInstance().getSectionData().getphotopath() + s.getPostPhoto();
                   
                   LogUtils.i("", "URL: " + strURL);
                
                   final ImageView imgThumb = (ImageView) view_section.findViewById(R.id.imgThumb);
                   imgThumb.setTag(strURL);
                   imageLoader.displayImage(strURL, imgThumb);
                   
                   TextView txtTitle = (TextView) view_section.findViewById(R.id.txtTitle2);
                   txtTitle.setText(s.getPostTitle());
               }
               else {
            	   
            	   LinearLayout llRow1 = (LinearLayout) view_section.findViewById(R.id.llRow1);
            	   RelativeLayout llRow2 = (RelativeLayout) view_section.findViewById(R.id.llRow2);
            	   llRow1.setVisibility(View.VISIBLE);
            	   llRow2.setVisibility(View.GONE);

            	   TextView txtTitle = (TextView) view_section.findViewById(R.id.txtTitle);
            	   txtTitle.setText(s.getPostTitle());

            	   TextView txtDate = (TextView) view_section.findViewById(R.id.txtDate);
            	   txtDate.setText(s.getPostCreatedDate());
            	   
               }

        	   llSection.addView(view_section, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
           }
   }
    
   /**
    * Asks about the page after the given one: page 2 queries "3".
    */
   private boolean hasNextPage(String sectionid, int page){
	   
	   LogUtils.i("", "hasNextPage sectionid:" + sectionid + " current page:" + page);
	   
	   return da.hasPostDataAsync(sectionid, String.valueOf(page + 1));
   }

	/**
	 * Matches the post-data action but does nothing with it; it is registered and unregistered
	 * together with the section receiver.
	 */
	private BroadcastReceiver PostDataBroadcastReceiver = new BroadcastReceiver(){
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (!isFinishing()) {
	            if(context != null){
	                if (action.equals("com.obtenex.get.post.data.success")) {
	                }
	            }
	        }
	    }
	};
	
	/**
	 * Returns true only when olddate is non-empty, both strings parse, and newdate is strictly
	 * later. Equal dates give false.
	 */
	private boolean Comparedate(String newdate, String olddate){
		// An empty stored date means no earlier visit and returns false without parsing.
		if(olddate.length() > 0){
			try {
				// Both strings must match "yyyy-MM-dd HH:mm:ss" in the English locale, or parse
				// throws and the result is false.
				Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(newdate);
				Date date2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(olddate);
				
				if (date1.compareTo(date2) > 0) {
					return true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Pages come straight from list_section_id. Every ID other than "0" must be a key in the
	 * section map, or the lookups below fail.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
                super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	
        	String sectionName = null;
        	
        	String sectionID = list_section_id[position];
        	
        	if (!sectionID.equals("0")) {
        	
        	sectionName = DataManager.getInstance().getSectionData().getSectionData().get(sectionID).getSectionName();
        	
        	}
        	else {
        		
        		sectionName = ctx.getResources().getString(R.string.latest);
        		
        	}
        	
        	return sectionName;

        }

        @Override
        public int getCount() {
                return list_section_id.length;
        }

        @Override
        public SuperAwesomeCardFragment getItem(int position) {

        	
        	String sectionName = null;
        	
        	String iconURL = "";

        	String sectionID = list_section_id[position];

        	if (!sectionID.equals("0")) {

        		sectionName = DataManager.getInstance().getSectionData().getSectionData().get(sectionID).getSectionName();

        		iconURL = DataManager.getInstance().getSectionData().getSectionData().get(sectionID).getSectionIcon();
        	}
        	else {
        		
        		sectionName = ctx.getResources().getString(R.string.latest);

        	}

        	return SuperAwesomeCardFragment.newInstance(sectionID, sectionName, iconURL);
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Both receivers were registered in onResume; unregistering them here keeps the pair
		// balanced for the next resume.
		unregisterReceiver(SectionDataBroadcastReceiver);
		unregisterReceiver(PostDataBroadcastReceiver);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		
		SectionDataBroadcastReceiver = null;
		PostDataBroadcastReceiver = null;
	}

}
