/*
 * Shows one pager page for a content section, or the overview page when the section id is "0", and
 * hosts the slide-out navigation menu. Posts arrive asynchronously: DataManager is asked for a
 * page, and a broadcast receiver registered in onCreateView hears the result and calls
 * updatePostList, which appends the page's items and adds or removes the load-more footer. The
 * footer moves Currentpage forward, and a failed reply moves it back. Sections that are marked
 * paid but that the user has not paid for open PaidActivity instead. The receiver is unregistered
 * in onDestroyView, so each created view registers it exactly once.
 */
package com.obtenex.slider;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arellomobile.android.push.PushManager;
import com.flurry.android.FlurryAgent;
import com.obtenex.AboutUsActivity;
import com.obtenex.DetailActivity;
import com.obtenex.LoginActivity;
import com.obtenex.MainActivity;
import com.obtenex.NewsActivity;
import com.obtenex.NotificationActivity;
import com.obtenex.PaidActivity;
import com.obtenex.TNCActivity;
import com.obtenex.adapter.MenuAdapter;
import com.obtenex.adapter.PostListAdapter;
import com.obtenex.data.PostItemInfo;
import com.obtenex.data.SectionItemInfo;
import com.obtenex.mgr.DataManager;
import com.obtenex.mgr.PersistanceMgs;
import com.obtenex.widget.LogUtils;
import com.obtenex.widget.ShareUtils;
import com.alvatia.winmoney.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SuperAwesomeCardFragment extends Fragment {
	

	/**
	 * Nothing in this class reads or writes it; the drawer state is tracked in isShowingMenu.
	 */
	public static boolean menuShowing = false;
	
	/**
	 * Argument keys written by newInstance. onCreate reads them back with the same literal
	 * strings, so a key renamed in one place must be renamed in the other.
	 */
	private static final String SECTIONID = "sectionid";
	private static final String SECTIONNAME = "sectionname";
	private static final String ICONURL = "iconurl";
	

	
	private String sectionid = null, sectionname = null, iconurl = null, latestpostid = null;
	/**
	 * Currentpage is the highest page requested so far. MaxLoadedpage is the highest page whose
	 * items are already in postinfos; it starts at 0 so that page 1 is appended on its first
	 * arrival.
	 */
	private int Currentpage = 1, MaxLoadedpage = 0;
	private DataManager da;
	public ImageLoader imageLoader;
	private List<PostItemInfo> postinfos;
	private PostListAdapter mla;
	private View progressBar, footer;

	// Layouts
	private ListView postlist;
	private LinearLayout llSection, llApp;
	private RelativeLayout rlPaid, rlHeader;
	private Button btnPaid;
	private TextView title;
	
	// For menu fragment
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Changed only by the drawer callbacks; the slide button reads it to choose between opening
	 * and closing the drawer.
	 */
	private boolean isShowingMenu = false;
	private ListView lvMenu;
	private MenuAdapter ma;
	/**
	 * The last offset used by the pre-Honeycomb animation path; each frame animates from it to the
	 * new offset.
	 */
	private float lastTranslate = 0.0f;
	/**
	 * Passed to every PushManager that the push checkbox builds.
	 */
	private String APP_ID = "YOUR_PUSHWOOSH_APP_ID";
	private String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Set when an overview row requests a section's first page, so that the receiver on the "0"
	 * fragment opens that section's newest post once the data arrives.
	 */
	private boolean isOpenDetailFromMain = false;
	/**
	 * Counts the overview rows that show the new-content marker; it is incremented once per such
	 * row each time updateSectionList runs.
	 */
	private int newContentCount = 0;

	/**
	 * Packs the section id, name and icon path into the arguments bundle, so the values survive
	 * when the framework recreates the fragment.
	 */
	public static SuperAwesomeCardFragment newInstance(String sectionid, String sectionname, String iconurl) {
	
		SuperAwesomeCardFragment f = new SuperAwesomeCardFragment();

		Bundle b = new Bundle();

		b.putString(SECTIONID, sectionid);
		b.putString(SECTIONNAME, sectionname);
		b.putString(ICONURL, iconurl);

		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		da = DataManager.getInstance();
		postinfos = new ArrayList<PostItemInfo>();
		imageLoader = ImageLoader.getInstance();
		sectionid = getArguments().getString("sectionid");
		sectionname = getArguments().getString("sectionname");
		iconurl = getArguments().getString("iconurl");
		LogUtils.i("onCreate", this + " onCreate. ViewPager sectionid: " + sectionid);
		// Records page 1 as this section's current page in the shared DataManager before any
		// request is made.
		da.setCurrentPage(sectionid, Currentpage);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		final View rootView;
		// Id "0" inflates the overview layout with one row per section; any other id inflates the
		// post list for that section.
		if(!sectionid.equals("0")){
			rootView = inflater.inflate(R.layout.postlist, container, false);
			postlist = (ListView) rootView.findViewById(R.id.list);
			rlPaid = (RelativeLayout) rootView.findViewById(R.id.rlPaid);
			btnPaid = (Button) rootView.findViewById(R.id.btnPaid);
			
			String isPaidSection = DataManager.getInstance().getSectionData().getSectionData().get(sectionid).getIsPaySection();
			String isUserPaid = DataManager.getInstance().getSectionData().getSectionData().get(sectionid).getUserPaid();
			// Both flags are compared as strings; the paid panel replaces the list only when the
			// section is paid ("1") and the user has not paid ("0"). A null for either flag leaves
			// the list visible.
			if(isPaidSection != null && isUserPaid != null && isPaidSection.equals("1") && isUserPaid.equals("0")){
				postlist.setVisibility(View.GONE);
				rlPaid.setVisibility(View.VISIBLE);
				btnPaid.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(), PaidActivity.class);
						// Menu index 3 matches list position 4, which is the PaidActivity entry,
						// because the menu header takes position 0.
						da.setSelectedPosition(3);
						ma.notifyDataSetChanged();
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						getActivity().startActivity(intent);
						getActivity().finish();
						getActivity().overridePendingTransition(0, 0);
					}
				});
			}
		}else{
			rootView = inflater.inflate(R.layout.latestlist, container, false);	
			llSection = (LinearLayout) rootView.findViewById(R.id.llSection);
			updateSectionList();
		}
		
		LogUtils.i("", "Fragment onCreateView!" + this + " onCreateView. ViewPager sectionid: " + sectionid);


		// The progress bar lookup must come before the showProgressBar calls below; until
		// progressBar is assigned those calls do nothing.
		progressBar = rootView.findViewById(R.id.commonProgressBar);
		footer = getActivity().getLayoutInflater().inflate(R.layout.footer, null);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// getNextPage has already advanced Currentpage. The footer is disabled only when
				// the request was actually sent, which stops double taps; the receiver re-enables
				// it.
				if (getNextPage()) {
					progressBar.setVisibility(View.VISIBLE);
					footer.setEnabled(false);
					
					int firstPosition = postlist.getFirstVisiblePosition();
					// Saves the row just below the first visible one so the list can return there
					// after reloading. For example, first visible row 4 of 20 saves 5, but in a
					// one-item list row 0 stays 0 so the index never passes the end.
					int firstIndex = (firstPosition + 1) < postinfos.size() ? (firstPosition + 1) : firstPosition;
					da.setSectionMap(sectionid, firstIndex);

				}

			}
		});

		ImageView btnSlide = (ImageView) rootView.findViewById(R.id.btnSlide);
		btnSlide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isShowingMenu) {
					mDrawerLayout.closeDrawer(lvMenu);
				} else {
					mDrawerLayout.openDrawer(lvMenu);
				}
			}
		});
		
		title = (TextView) rootView.findViewById(R.id.txtSection);
		title.setText(sectionname);
		
		// Shown at once and hidden when the success broadcast arrives or a menu item is tapped.
		showProgressBar(true);
		// Listen for post data and payment results
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obtenex.get.post.data.success");
		filter.addAction("com.obtenex.has.post.data.success");
		filter.addAction("com.obtenex.open.payment.failed");
		getActivity().registerReceiver(PostDataBroadcastReceiver, filter);
		// Requested only now that the receiver is registered, so a quick reply is not missed.
		if (!sectionid.equals("0"))
			da.getPostDataAsync(sectionid, String.valueOf(Currentpage));
		
		// For menu fragment
		mDrawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
		llApp = (LinearLayout) rootView.findViewById(R.id.llApp);
		rlHeader = (RelativeLayout) rootView.findViewById(R.id.rlHeader);
		lvMenu = (ListView) rootView.findViewById(R.id.left_drawer);
		String[] arr_menu = getActivity().getResources().getStringArray(R.array.menu);

		// The drawer layout is rebuilt for every fragment, so each page carries its own copy of
		// the menu and header.
		rlHeader.setVisibility(View.GONE);
		View menu_header = LayoutInflater.from(getActivity()).inflate(R.layout.menu_header, null);
		lvMenu.addHeaderView(menu_header);
		TextView useremail = (TextView) menu_header.findViewById(R.id.useremail);
		// The header shows the stored email, or a grey placeholder text when the stored value is
		// empty.
		if (PersistanceMgs.getInstance().getUserEmail().length() > 0){
			useremail.setVisibility(View.VISIBLE);
			useremail.setText(PersistanceMgs.getInstance().getUserEmail());
		}
		else{
			useremail.setText(getResources().getString(R.string.menu_noemail));
			useremail.setTextColor(getResources().getColor(R.color.gray));
		}
		// Tapping the header opens the login screen with a flag asking it to reset the email. The
		// current activity is not finished.
		menu_header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("NEEDRESETEMAIL", true);
				ma.notifyDataSetChanged();
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			}
		});
		ma = new MenuAdapter(getActivity(), arr_menu);
		lvMenu.setAdapter(ma);
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDrawerLayout.closeDrawer(lvMenu);
				Intent intent = null;
				showProgressBar(false);
				// Position 0 is the header view, so menu entries start at 1. Entries 7 and 8 act
				// in place and leave intent null; the others pick an activity.
				switch(position){
				case 1:
					intent = new Intent(getActivity() ,MainActivity.class);
					break;
				case 2:
					intent = new Intent(getActivity() ,NewsActivity.class);
					FlurryAgent.logEvent("Menu_System_News");
					break;
				case 3:
					intent = new Intent(getActivity() ,NotificationActivity.class);
					break;
				case 4:
					intent = new Intent(getActivity() ,PaidActivity.class);
					break;
				case 5:
					intent = new Intent(getActivity() ,AboutUsActivity.class);
					FlurryAgent.logEvent("Menu_About_Us");
					break;
				case 6:
					intent = new Intent(getActivity() ,TNCActivity.class);
					break;
				case 7:
					View checkBoxView = View.inflate(getActivity(), R.layout.menu_footer, null);
					CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.pushcb);
					// The checkbox starts from the saved push preference. Each toggle saves the
					// new value first, then unregisters or starts up a fresh PushManager, so the
					// OK button only dismisses the dialog.
					checkBox.setChecked(PersistanceMgs.getInstance().isGetPush());
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							PersistanceMgs.getInstance().saveGetPush(isChecked);
							if(!isChecked){
								//Unregister
								PushManager pushManager = new PushManager(getActivity(), APP_ID, SENDER_ID);
								pushManager.unregister();
							}else{
								//Register
								PushManager pushManager = new PushManager(getActivity(), APP_ID, SENDER_ID);
								pushManager.onStartup(getActivity());
							}
				    		FlurryAgent.logEvent("Menu_Push_Notification");
						}
					});
					 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setView(checkBoxView)
					.setPositiveButton(getResources().getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
					           @Override
					           public void onClick(DialogInterface dialog, int id) {
					        	   
					           }
					       }).show();
					break;
				case 8:
					ShareUtils.shareMessage(getActivity(), getResources().getString(R.string.app_name), 
			    			"https://play.google.com/store/apps/details?id=" + getActivity().getPackageName(), null);
		    		FlurryAgent.logEvent("Menu_App_Shared");
					break;
				}
				
				// Pending loads are cancelled before leaving, and position - 1 turns the list
				// position into the adapter index stored as the selected entry. For example,
				// tapping position 2 (news) stores 1.
				if(intent != null && (position != 7) && (position != 8)){
					da.cancelAsync();
					da.setSelectedPosition(position - 1);
					ma.notifyDataSetChanged();
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					getActivity().startActivity(intent);
	            	getActivity().finish();
	            	getActivity().overridePendingTransition(0, 0);
				}

			}
		});

		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.drawable.app_icon,
				R.string.alert_ok, R.string.alert_quit) {
			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				isShowingMenu = false;
			}
			
			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				isShowingMenu = true;
			}
			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Moves the app content by the same distance the drawer has opened. For example, a
				// 300-pixel menu at offset 0.5 shifts the content 150 pixels.
				float moveFactor = (lvMenu.getWidth() * slideOffset);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					llApp.setTranslationX(moveFactor);
				} else {
					// Without setTranslationX, a zero-length animation kept by fillAfter holds the
					// content at the new offset until the next slide frame.
					TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
					anim.setDuration(0);
					anim.setFillAfter(true);
					llApp.startAnimation(anim);

					lastTranslate = moveFactor;
				}
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		return rootView;
	}

	public int getCurrentPage() {
		return Currentpage;
	}
	
	/**
	 * Advances the page before asking for it and stores it in DataManager. The returned flag says
	 * whether a request was sent; the receiver rolls the page back if the load fails.
	 */
	private boolean getNextPage() {
		showProgressBar(true);
		Currentpage++;
		da.setCurrentPage(sectionid, Currentpage);
		return da.getPostDataAsync(sectionid, String.valueOf(Currentpage));
	}

	/**
	 * Asks about page Currentpage + 1 without changing Currentpage; the answer comes back as the
	 * has.post broadcast, which only logs it.
	 */
	private boolean hasNextPage() {
		LogUtils.i("", "HAS_POST SuperAwesomeCardFragment hasNextPage");
		int Nextpage = Currentpage + 1;
		LogUtils.i(getTag(), "hasNextPage:" + (Nextpage));
		return da.hasPostDataAsync(sectionid, String.valueOf(Nextpage));
	}
	/**
	 * Called when the receiver gets this section's success broadcast. It does nothing until both
	 * DataManager and the list view exist.
	 */
	public void updatePostList() {

		if (da == null || postlist == null) {
			return;
		}
		LogUtils.i("updatePostList", "sectionid" + sectionid+ "Currentpage" + Currentpage + "footer" + footer);
				
		// A non-empty next value on the current page means more pages exist. The footer is removed
		// before it is added again so that only one footer is attached; without more pages it is
		// removed.
		if (da.getPostData(sectionid).get(String.valueOf(Currentpage)).getnext() != null && da.getPostData(sectionid).get(String.valueOf(Currentpage)).getnext().length() > 0) {
	
			if(Currentpage > 1){
				postlist.removeFooterView(footer);
			}
			postlist.addFooterView(footer);
			footer.setEnabled(true);
		} else {
			postlist.removeFooterView(footer);
		}

		// Items are appended only the first time a page arrives. The receiver then sets
		// MaxLoadedpage to that page, so a repeated broadcast for page 2 after page 2 is loaded
		// adds nothing.
		if (MaxLoadedpage < Currentpage) {
			if (da.getPostData(sectionid).get(String.valueOf(Currentpage)).getPostData().keySet() != null)
				for (String key : da.getPostData(sectionid).get(String.valueOf(Currentpage)).getPostData().keySet()) {
					PostItemInfo info = da.getPostData(sectionid).get(String.valueOf(Currentpage)).getPostData().get(key);
					LogUtils.i("updatePostList", String.valueOf(info.getSectionID()) + postinfos.size() + info.getTitle());
					postinfos.add(info);
				}
		}

		// A new adapter over the whole list is set every time, which resets the scroll position;
		// setSelection below restores it from the index the footer tap stored with setSectionMap.
		mla = new PostListAdapter(getActivity(), postinfos);
		postlist.setAdapter(mla);

		postlist.setSelection(da.getSectionMap(sectionid, postinfos.size()));
		postlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				DataManager.getInstance().setStartFromDetail(true);
				// The share domain is taken from the current page's data and is put before the
				// post's relative content and share paths.
				String sharedomain = da.getPostData(sectionid).get(String.valueOf(Currentpage)).getsharedomain();

				PostItemInfo info = mla.getItem(position);
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				intent.putExtra("url", sharedomain + info.getPostContentHtml());
				intent.putExtra("sharelink", sharedomain + info.getShareContentHtml());
				intent.putExtra("title", info.getTitle());
				intent.putExtra("section", sectionname);
				intent.putExtra("sectionid", sectionid);
				intent.putExtra("iconurl", iconurl);
				// Splits the overall index into a page-relative position and a 1-based page,
				// assuming fifteen posts per page. For example, index 17 becomes position 2 on
				// page 2.
				intent.putExtra("position", position % 15);
				intent.putExtra("page", position / 15 + 1);
				getActivity().startActivity(intent);
				getActivity().finish();
			}
		});
	}
	
	/**
	 * Builds one row per section, in the order of the section map's key set, and adds the rows to
	 * llSection. It is called only for the "0" fragment.
	 */
	private void updateSectionList(){
		List<SectionItemInfo> sectioninfos = new ArrayList<SectionItemInfo>();
		for (String key : da.getSectionData().getSectionData().keySet()) {
			SectionItemInfo info = da.getSectionData().getSectionData().get(key);
			LogUtils.i("", String.valueOf(info.getSectionOrder()) + sectioninfos.size() + info.toString());
			sectioninfos.add(info);
		}
		
		for(SectionItemInfo info : sectioninfos){
			String sectionid = info.getSectionid();
			LayoutInflater inflater_section = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			String strIconURL = DataManager.getInstance().getSectionData().geticonpath() + info.getSectionIcon();
			// Null flags become empty strings, so the equals checks below treat them as unlocked
			// instead of throwing.
			final String paysection = info.getIsPaySection() != null ? info.getIsPaySection() : "";
			final String userpaid = info.getUserPaid() != null ? info.getUserPaid() : "";
			View view_section = inflater_section.inflate(R.layout.section, null);
			// The section id stored as the row's tag is what the click handler reads to look up
			// and request the section.
			view_section.setTag(info.getSectionid());
			view_section.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(paysection.equals("1") && userpaid.equals("0")){
						Intent intent = new Intent(getActivity(), PaidActivity.class);
						da.setSelectedPosition(3);
						ma.notifyDataSetChanged();
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						getActivity().startActivity(intent);
						getActivity().finish();
						getActivity().overridePendingTransition(0, 0);
					}else{
						// Saving the section's newest post date as seen clears its marker on the
						// next build. The page-1 request then ends in the receiver, which opens
						// that post because isOpenDetailFromMain is set.
						PersistanceMgs.getInstance().saveLatestPostOfSection(da.getSectionData().getSectionData().get(v.getTag().toString()).getPostCreatedDate(), v.getTag().toString());
						showProgressBar(true);
						isOpenDetailFromMain = true;
						da.getPostDataAsync((String) v.getTag(), "1");
					}
				}
			});
			TextView txtSection = (TextView) view_section.findViewById(R.id.txtSection);
			txtSection.setText(info.getSectionName());
			if (info.getSectionIcon().length() > 0) {
				ImageView imgSection = (ImageView) view_section.findViewById(R.id.imgSection);

				LogUtils.i("", "Section image url: " + strIconURL);
				imgSection.setTag(strIconURL);
				imageLoader.displayImage(strIconURL, imgSection);
			}
			
			ImageView btn = (ImageView) view_section.findViewById(R.id.btnType);
			if(paysection.equals("1") && userpaid.equals("0")){
				btn.setVisibility(View.VISIBLE);
			}else{
				btn.setVisibility(View.INVISIBLE);
			}
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(), PaidActivity.class);
					da.setSelectedPosition(3);
					ma.notifyDataSetChanged();
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					getActivity().startActivity(intent);
					getActivity().finish();
					getActivity().overridePendingTransition(0, 0);
				}
			});
			
			ImageView txtNewContent = (ImageView) view_section.findViewById(R.id.newcontent);
			LogUtils.i("", "PostCreatedDate" + info.getPostCreatedDate());
			// The marker shows when the section's newest post is later than the saved one, or when
			// nothing is saved, but locked sections never show it and are not counted.
			if(Comparedate(info.getPostCreatedDate(), PersistanceMgs.getInstance().getLatestPostOfSection(info.getSectionid()))){
				if(paysection.equals("1") && userpaid.equals("0")){
					txtNewContent.setVisibility(View.INVISIBLE);
				}else{
					txtNewContent.setVisibility(View.VISIBLE);
					newContentCount++;
				}
			}else{
				txtNewContent.setVisibility(View.INVISIBLE);
			}
			
			// A post photo selects the second row style with a thumbnail; otherwise the first
			// style shows the title and the date text as stored.
			if (info.getPostPhoto().length() > 0) {
				LinearLayout llRow1 = (LinearLayout) view_section.findViewById(R.id.llRow1);
				RelativeLayout llRow2 = (RelativeLayout) view_section.findViewById(R.id.llRow2);
				llRow1.setVisibility(View.GONE);
				llRow2.setVisibility(View.VISIBLE);

				String strURL = DataManager.getInstance().getSectionData().getphotopath() + info.getPostPhoto();
				LogUtils.i("", "URL: " + strURL);

				ImageView imgThumb = (ImageView) view_section.findViewById(R.id.imgThumb);
				imgThumb.setTag(strURL);
				imageLoader.displayImage(strURL, imgThumb);

				TextView txtTitle = (TextView) view_section.findViewById(R.id.txtTitle2);
				txtTitle.setText(info.getPostTitle());

			} else {
				LinearLayout llRow1 = (LinearLayout) view_section.findViewById(R.id.llRow1);
				RelativeLayout llRow2 = (RelativeLayout) view_section.findViewById(R.id.llRow2);
				llRow1.setVisibility(View.VISIBLE);
				llRow2.setVisibility(View.GONE);

				TextView txtTitle = (TextView) view_section.findViewById(R.id.txtTitle);
				txtTitle.setText(info.getPostTitle());

				TextView txtDate = (TextView) view_section.findViewById(R.id.txtDate);
				txtDate.setText(info.getPostCreatedDate());
			}
			llSection.addView(view_section, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	/**
	 * Parses both values as "yyyy-MM-dd HH:mm:ss" and returns true only when the new one is
	 * strictly later. An empty saved value, or a value that fails to parse, leaves the starting
	 * true, so that section counts as new.
	 */
	private boolean Comparedate(String newdate, String olddate){
		boolean post_newer = true;
		try {
			if(olddate.length() <= 0){
				post_newer = true;
			}else{
				Date newDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(newdate);
				Date oldDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(olddate);
				if (newDate.compareTo(oldDate) > 0) {
				    post_newer = true;
				} else {
				    post_newer = false;
				}
			}
			return post_newer;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return post_newer;
	}
	/**
	 * Safe to call before the view exists, or after progressBar was never found; it simply does
	 * nothing then.
	 */
	public void showProgressBar(boolean show) {		
		if (progressBar != null) {
			progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Receives post data results and payment failures
	 */
	private BroadcastReceiver PostDataBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts can still arrive while the activity is finishing or after the fragment
			// has detached; they are ignored.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			String action = intent.getAction();

			// Once we get the GET Post Data Succes message, reveal the UI
			if (action.equals("com.obtenex.get.post.data.success")) {
				LogUtils.i(getTag(), "INTERNAL_ACTION_GET_POST_DATA_SUCCESS");				
				LogUtils.i("", "GET_POST going to HAS_POST");
				
				showProgressBar(false);
				LogUtils.i("BroadcastReceiver", this + " BroadcastReceiver. ViewPager sectionid: " + sectionid);
				boolean result = intent.getBooleanExtra("com.obtenex.get.post.data.success",  false);
				String id = intent.getStringExtra("id");
				String page = intent.getStringExtra("page");
				
				if(result){
					// Every pager fragment hears every result. A fragment for another section
					// ignores it, unless it is the overview fragment that started an open-post
					// request.
					if (!id.equals(sectionid) || sectionid.equals("0")){
						if(isOpenDetailFromMain && sectionid.equals("0")){
							// The section's newest post is looked up by its id in page 1 of that
							// section's data, so that page must already be cached when the
							// broadcast is handled.
							String postid = DataManager.getInstance().getSectionData().getSectionData().get(id).getPostid();
							String sharedomain = da.getPostData(id).get("1").getsharedomain();
							Intent it = new Intent(getActivity(), DetailActivity.class);
							it.putExtra("url", sharedomain + da.getPostData(id).get("1").getPostData().get(postid).getPostContentHtml());
							it.putExtra("sharelink", sharedomain + da.getPostData(id).get("1").getPostData().get(postid).getShareContentHtml());
							it.putExtra("title", DataManager.getInstance().getSectionData().getSectionData().get(id).getPostTitle());
							it.putExtra("section", sectionname);
							it.putExtra("sectionid", id);
							it.putExtra("postid", DataManager.getInstance().getSectionData().getSectionData().get(id).getPostid());
							it.putExtra("iconurl", iconurl);

							it.putExtra("position", 0);
							it.putExtra("page", 1);
							getActivity().startActivity(it);
							getActivity().finish();
						}else{
							return;
						}
					}else{
						// updatePostList runs before MaxLoadedpage is raised, so a page is
						// appended on its first arrival and skipped on later ones.
						updatePostList();
						MaxLoadedpage = Integer.valueOf(page);
					}
						
				}else if (id.equals(sectionid) && page.equals(String.valueOf(Currentpage)) && Currentpage > 1){
					// The page asked for did not come, so the next tap asks for it again.
					Currentpage--;
					// Page 1 is never rolled back; only a failure for this section's current page
					// above 1 is undone.
					da.setCurrentPage(sectionid, Currentpage);
					footer.setEnabled(true);
				}else
					return;

			} 

			else if (action.equals("com.obtenex.has.post.data.success")) {
				LogUtils.i(getTag(), "INTERNAL_ACTION_HAS_POST_DATA_SUCCESS");
				LogUtils.i("BroadcastReceiver", this + " BroadcastReceiver. ViewPager sectionid: " + sectionid);
				
				boolean result = intent.getBooleanExtra("com.obtenex.has.post.data.success", false);
				if (result) {
					LogUtils.i(getTag(), "INTERNAL_ACTION_HAS_POST_DATA_SUCCESS hasNextPage:" + sectionid + " has next");
				}else
					LogUtils.i(getTag(), "INTERNAL_ACTION_HAS_POST_DATA_SUCCESS hasNextPage:" + sectionid + " no next");
			} else if (action.equals("com.obtenex.open.payment.failed")){
				LogUtils.i(getTag(), "INTERNAL_OPEN_PAYMENT_FAIL step2");
				// A payment failure returns to the main screen with the first menu entry selected,
				// then shows an alert.
				Intent i = new Intent(getActivity(), MainActivity.class);
				da.setSelectedPosition(0);
				ma.notifyDataSetChanged();
				i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				getActivity().startActivity(i);
				getActivity().finish();
				getActivity().overridePendingTransition(0, 0);
				AlertDialog.Builder db = new AlertDialog.Builder(getActivity());
				db.setTitle(getResources().getString(R.string.alert_coming));
				db.setPositiveButton(getResources().getString(R.string.alert_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
				db.show();
			}
		}
	};
	
	/**
	 * Writes the badge count for this package and its splash activity class to a content provider;
	 * any failure is logged and ignored.
	 */
	private void setSamsungCount(int count) {
		try {
			LogUtils.i(getTag(), "Samsung badge count: " + count);
			ContentValues cv = new ContentValues();
			cv.put("package", getActivity().getPackageName());
			cv.put("class", "com.obtenex.SplashActivity");
			cv.put("badgecount", count);
			getActivity().getContentResolver().insert(Uri.parse("content://com.sec.badge/apps"), cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
   @Override
    public void onPause() {
       super.onPause();
    }

    @Override
    public void onDestroyView() {
       super.onDestroyView();
       LogUtils.i("unregisterReceiver", this + " onDestroyView. ViewPager sectionid: " + sectionid);
       // Matches the registration in onCreateView; each recreated view registers again, so
       // skipping this would leave extra receivers delivering to a stale fragment.
       getActivity().unregisterReceiver(PostDataBroadcastReceiver);
    }
}
