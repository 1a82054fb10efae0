/*
 * Base activity for the app's sectioned screens. It inflates a shared layout with a tab bar, a
 * slider area, a section area and a left navigation drawer, and subclasses pick which part shows
 * through buildLayout. The drawer list starts with a header showing the stored email, which
 * reopens LoginActivity in reset mode. Its items open other screens; each navigation cancels
 * DataManager's pending request, records the selected position and finishes this screen without
 * animation. Drawer state is tracked in isShowingMenu through the toggle's callbacks, and
 * btnSlide, the cover button and Back all act through it.
 */
package com.obtenex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arellomobile.android.push.PushManager;
import com.flurry.android.FlurryAgent;
import com.obtenex.adapter.MenuAdapter;
import com.obtenex.data.ObteNexCategory;
import com.obtenex.mgr.DataManager;
import com.obtenex.mgr.FlurryManager;
import com.obtenex.mgr.PersistanceMgs;
import com.obtenex.slider.PagerSlidingTabStrip;
import com.obtenex.widget.LogUtils;
import com.obtenex.widget.MyHorizontalScrollView;
import com.obtenex.widget.ShareUtils;
import com.alvatia.winmoney.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class ObteNexActivity extends ActionBarActivity {
	/**
	 * Static so the nested ClickListenerForScrolling can reach it; it holds the view from the most
	 * recently created instance.
	 */
	private static TextView btnCover;
	/**
	 * Shared by all instances and reset to false in every onCreate. Only ClickListenerForScrolling
	 * sets it true, and the cover button acts only while it is true.
	 */
	public static boolean menuShowing = false;
	private ImageView btnSlide;
	private ViewGroup tabBar;
	protected RelativeLayout rlSlider;
	protected RelativeLayout rlSection;
	protected LinearLayout llSection;
	protected PagerSlidingTabStrip tabs;
	protected ViewPager pager;
	private View app;
	public Context ctx;// 用来创建dialog、acitivity、toast、
	public ImageLoader imageLoader;// 下载图片
	protected DataManager da;
	private TextView txtCategory;
	private DrawerLayout mDrawerLayout;
	private ListView lvMenu;
	private ActionBarDrawerToggle mDrawerToggle;
	public MenuAdapter ma;
	protected LinearLayout llApp;
	private View progressBar;
	/**
	 * Mirrors the drawer's settled state from onDrawerOpened and onDrawerClosed; btnSlide and Back
	 * use it to choose between opening and closing.
	 */
	private boolean isShowingMenu = false;
	private String APP_ID = "YOUR_PUSHWOOSH_APP_ID";
	private String SENDER_ID = "YOUR_GCM_SENDER_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.i("", getClass().getName() + "onCreate" + menuShowing);
		ctx = this;
		da = DataManager.getInstance();
		imageLoader = ImageLoader.getInstance();
		menuShowing = false;
		LayoutInflater inflater = LayoutInflater.from(this);
		app = inflater.inflate(R.layout.horz_scroll_app, null);
		setContentView(app);
		tabBar = (ViewGroup) app.findViewById(R.id.tabBar);
		progressBar = app.findViewById(R.id.commonProgressBar);
		llApp = (LinearLayout) app.findViewById(R.id.llApp);

		rlSlider = (RelativeLayout) app.findViewById(R.id.rlSlider);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		rlSection = (RelativeLayout) app.findViewById(R.id.rlSection);
		llSection = (LinearLayout) app.findViewById(R.id.llSection);
		// add the cover button;
		btnCover = (TextView) rlSection.findViewById(R.id.btnCover);
		// The cover reacts only while menuShowing is set. It then clicks btnSlide, which opens or
		// closes the drawer according to isShowingMenu, and hides itself.
		btnCover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (menuShowing) {
					btnSlide.performClick();
					btnCover.setVisibility(View.GONE);
				}
			}
		});
		
		// customize the drawerlayout
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		lvMenu = (ListView) app.findViewById(R.id.left_drawer);
		String[] arr_menu = ctx.getResources().getStringArray(R.array.menu);
		View menu_header=	inflater.inflate(R.layout.menu_header,null);
		// Adding the header shifts every menu item down by one, so list position p maps to menu
		// array entry p minus 1.
		lvMenu.addHeaderView(menu_header);
		TextView useremail= (TextView) menu_header.findViewById(R.id.useremail);
		// The stored email is shown when non-empty; otherwise a grey placeholder string is shown.
		if(PersistanceMgs.getInstance().getUserEmail().length()>0){
			useremail.setVisibility(View.VISIBLE);
		useremail.setText(PersistanceMgs.getInstance().getUserEmail());
		}
		else
		{
			useremail.setText(getResources().getString(R.string.menu_noemail));
			useremail.setTextColor(getResources().getColor(R.color.gray));
		}
		menu_header.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ObteNexActivity.this, LoginActivity.class);
				// NEEDRESETEMAIL makes LoginActivity show its form without logging in
				// automatically. Its main button then just finishes back to this screen, which is
				// still in the back stack because it is not finished here.
				intent.putExtra("NEEDRESETEMAIL", true);
				ma.notifyDataSetChanged();
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		    	startActivity(intent);
			}			
		});
		ma = new MenuAdapter(ctx, arr_menu);
	

		lvMenu.setAdapter(ma);
		// set the click event of the list item;
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mDrawerLayout.closeDrawer(lvMenu);
				Intent intent = null;
				showProgressBar(false);
				// list positions:
				//  0 header
				//  1 main
				//  2 news
				//  3 notification
				//  4 paid
				//  5 about us
				//  6 tnc
				//  7 settings (notification on/off)
				//  8 share
				switch (position) 
				{	
					case 1:
						// Choosing Main while already on MainActivity leaves intent null, so only
						// the drawer closes.
						if (!(ObteNexActivity.this instanceof MainActivity)) {
							intent = new Intent(ObteNexActivity.this,
									MainActivity.class);
						}
						break;
					case 2:
						intent = new Intent(ObteNexActivity.this,
								NewsActivity.class);
						FlurryAgent.logEvent("Menu_System_News");
					break;
					case 3:
						intent = new Intent(ObteNexActivity.this,
								NotificationActivity.class);
					break;
				    case 4:
						intent = new Intent(ObteNexActivity.this,
								PaidActivity.class);
					break;
					case 5:
						intent = new Intent(ObteNexActivity.this,
								AboutUsActivity.class);
						FlurryAgent.logEvent("Menu_About_Us");
					break;
					 case 6:
						intent = new Intent(ObteNexActivity.this,
								TNCActivity.class);
					break;
					case 7:
							View view_footer=View.inflate(
									ObteNexActivity.this, R.layout.menu_footer, null);
							// The checkbox starts from the stored push preference. Each change
							// saves it, then either unregisters from push or runs push startup,
							// and logs a Flurry event.
							final	CheckBox checkbox_push=(CheckBox) view_footer.findViewById(R.id.pushcb);
							checkbox_push.setChecked(PersistanceMgs.getInstance().isGetPush());
							checkbox_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

								@Override
								public void onCheckedChanged(CompoundButton buttonView,
										boolean isChecked) {
									PersistanceMgs.getInstance().saveGetPush(isChecked);
									if(!isChecked){	
										PushManager pushManager = new PushManager(ObteNexActivity.this,APP_ID, SENDER_ID);
										pushManager.unregister();
									}else
									{
										PushManager pushManager = new PushManager(ObteNexActivity.this,APP_ID, SENDER_ID);										
										pushManager.onStartup(ObteNexActivity.this);
										
									}
									FlurryAgent.logEvent("Menu_Push_Notification");
								}
							});
						// The OK button has no action of its own; the dialog closes on click, and
						// the checkbox has already saved the setting.
						AlertDialog.Builder builder=new AlertDialog.Builder(ObteNexActivity.this);
						builder.setView(view_footer)
						.setPositiveButton(getResources().getString(R.string.alert_ok),new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int id) {
							}
						})
						.show();
						break;
					case 8:
							// Shares the app name together with a store page address built from
							// this package name.
							ShareUtils.shareMessage(ctx, getResources().getString(R.string.app_name), 
									"https://play.google.com/store/apps/details?id=" + ObteNexActivity.this.getPackageName(),null);
						FlurryAgent.logEvent("Menu_App_Shared");
						break;
			
				}
				// Settings and Share leave intent null, so only positions 1 to 6 can navigate.
				if (intent != null&&position!=7&&position!=8) {
					// this function cancel the http request which has already being
					// sent
					da.cancelAsync();
					// The header offset is removed here: tapping News at position 2 stores 1, the
					// same index buildLayout uses for the NEWS title.
					da.setSelectedPosition(position -1);
					ma.notifyDataSetChanged();
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					// The current screen is finished on each navigation, so drawer screens never
					// stack; the zero transition that follows removes the switch animation.
					finish();
					// off animation
					overridePendingTransition(0, 0);
				}
			}
		});
		getSupportActionBar().hide();
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.app_icon, /* nav drawer icon to replace 'Up' caret */
		R.string.alert_ok, /* "open drawer" description */
		R.string.alert_quit /* "close drawer" description */
		) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				isShowingMenu = false;
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				isShowingMenu = true;
			}

			@SuppressLint("NewApi")
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// The content is pushed right by the visible part of the drawer: a 300 pixel
				// drawer at slideOffset 0.5 moves llApp by 150 pixels.
				float moveFactor = (lvMenu.getWidth() * slideOffset);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					llApp.setTranslationX(moveFactor);
				} else {
					// fallback for versions without setTranslationX
					TranslateAnimation anim = new TranslateAnimation(
							lastTranslate, moveFactor, 0.0f, 0.0f);
					// A zero-duration animation with fill-after holds the view at the new offset,
					// and lastTranslate keeps the start point for the next slide event.
					anim.setDuration(0);
					anim.setFillAfter(true);
					llApp.startAnimation(anim);
					lastTranslate = moveFactor;
				}
			}
		};
		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// set the click event of the slide button;
		btnSlide = (ImageView) tabBar.findViewById(R.id.btnSlide);
		btnSlide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isShowingMenu changes only once the drawer has settled, so a click during a
				// slide acts on the last settled state.
				if (isShowingMenu) {
					mDrawerLayout.closeDrawer(lvMenu);
				} else {
					mDrawerLayout.openDrawer(lvMenu);
				}

			}
		});
		txtCategory = (TextView) tabBar.findViewById(R.id.txtCategory);
		

	}

	@Override
	public void onStart() {
		super.onStart();
		// Each visible activity starts its own Flurry session here and ends it in onStop.
		FlurryManager.getInstance(this).startSession();
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryManager.getInstance(this).endSession();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a screen that goes away drops its request. One left for a moment still gets its data.
		if (isFinishing())
			da.cancelAsync();
		LogUtils.i("", getClass().getName() + "onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every destroyed screen clears the shared image loader's memory and disk caches; because
		// menu navigation finishes the current screen, each switch empties them.
		imageLoader.clearMemoryCache();
		imageLoader.clearDiscCache();
		LogUtils.i("", getClass().getName() + "onDestroy");
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.i("", getClass().getName() + "onResume");
	}

	/**
	 * MAIN shows the slider and hides the section bar and category title. Every other category
	 * hides the slider and shows the section bar, titled from the menu array. The ABOUTUS branch
	 * and the final branch leave the section background unchanged. Any category not listed falls
	 * into the last branch and takes entry 5.
	 */
	protected void buildLayout(ObteNexCategory type) {
		String[] arr_menu = ctx.getResources().getStringArray(R.array.menu);
		if (type == ObteNexCategory.MAIN) {
			rlSlider.setVisibility(View.VISIBLE);

			rlSection.setVisibility(View.GONE);
			rlSection.setBackgroundColor(getResources().getColor(
					R.color.menu_black));
			tabBar.setBackgroundResource(R.drawable.title_bar_main);
			txtCategory.setVisibility(View.GONE);
		} else if (type == ObteNexCategory.NEWS) {
			rlSlider.setVisibility(View.GONE);
			rlSection.setVisibility(View.VISIBLE);
			rlSection.setBackgroundColor(getResources().getColor(
					R.color.menu_black));
			txtCategory.setText(arr_menu[1]);
		} else if (type == ObteNexCategory.NOTIFICATION) {
			rlSlider.setVisibility(View.GONE);
			rlSection.setVisibility(View.VISIBLE);
			rlSection.setBackgroundColor(getResources().getColor(
					R.color.menu_black));
			txtCategory.setText(arr_menu[2]);
		} else if (type == ObteNexCategory.PAID) {
			rlSlider.setVisibility(View.GONE);
			rlSection.setVisibility(View.VISIBLE);
			rlSection.setBackgroundColor(getResources().getColor(
					R.color.menu_black));
			txtCategory.setText(arr_menu[3]);
		} else if (type == ObteNexCategory.ABOUTUS) {
			rlSlider.setVisibility(View.GONE);
			rlSection.setVisibility(View.VISIBLE);
			txtCategory.setText(arr_menu[4]);
		} else  {
			rlSlider.setVisibility(View.GONE);
			rlSection.setVisibility(View.VISIBLE);
			txtCategory.setText(arr_menu[5]);
		}
		
	}

	public void showProgressBar(boolean show) {
		if (progressBar != null)
			progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Write the Flurry Event
	 * 
	 * @param action
	 *            the event name
	 * @param parameters
	 *            the parameters List;
	 */
	public void LogUserActionForFlurry(String action,
			Map<String, String> parameters) {
		FlurryAgent.logEvent(action, parameters);
	}

	@Override
	public void onBackPressed() {
		// With the drawer open, Back only closes it through btnSlide; otherwise a quit
		// confirmation is shown.
		if (isShowingMenu) {
			btnSlide.performClick();
		} else {
			AlertDialog.Builder db = new AlertDialog.Builder(this);
			db.setTitle(getResources().getString(R.string.alert_quit));
			db.setPositiveButton(getResources().getString(R.string.alert_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Quitting stores latestPosition in DataManager before finishing; it
							// stays 0 unless a subclass changes it.
							DataManager.getInstance().setLatestMenuPosition(latestPosition);
							ObteNexActivity.this.finish();
						}
					});
			db.setNegativeButton(
					getResources().getString(R.string.alert_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			db.show();
		}
	}

	/**
	 * Start offset for the fallback drawer animation, updated on every slide event.
	 */
	private float lastTranslate = 0.0f;

	protected int latestPosition = 0;

	/**
	 * Sizes the menu so that the slide button stays visible.
	 * 
	 */
	static class SizeCallbackForMenu implements MyHorizontalScrollView.SizeCallback {
		int btnWidth;
		View btnSlide;

		public SizeCallbackForMenu(View btnSlide) {
			super();
			this.btnSlide = btnSlide;
		}

		public void onGlobalLayout() {
			// btnWidth comes from the slide button's measured width; until this runs it is 0, and
			// the menu gets the full width.
			btnWidth = btnSlide.getMeasuredWidth();
			System.out.println("btnWidth=" + btnWidth);
		}

		/**
		 * Only child 0, the menu, is narrowed: with w 480 and btnWidth 60 the menu becomes 420
		 * wide, which leaves the slide button visible. Other children keep w and h, and dims must
		 * hold at least two entries.
		 */
		public void getViewSize(int idx, int w, int h, int[] dims) {
			dims[0] = w;
			dims[1] = h;
			final int menuIdx = 0;
			if (idx == menuIdx) {
				dims[0] = w - btnWidth;
			}
		}
	}

	/**
	 * Toggles a horizontally scrolled menu, scrolling to 0 to reveal it or to its measured width
	 * to hide it, and copies the result into the static menuShowing and btnCover.
	 */
	static class ClickListenerForScrolling implements View.OnClickListener {
		HorizontalScrollView scrollView;
		View menu;
		/**
		 * Menu must NOT be out/shown to start with.
		 */
		boolean menuOut = false;

		public ClickListenerForScrolling(HorizontalScrollView scrollView,
				View menu) {
			super();
			this.scrollView = scrollView;
			this.menu = menu;
		}

		@Override
		public void onClick(View v) {
			menu.getContext();
			// The width is measured at click time; scrolling to that offset moves the menu fully
			// off screen.
			int menuWidth = menu.getMeasuredWidth();

			// Ensure menu is visible
			menu.setVisibility(View.VISIBLE);

			if (!menuOut) {
				// Scroll to 0 to reveal menu
				int left = 0;
				scrollView.smoothScrollTo(left, 0);
				// btnCover is the static view set by the latest ObteNexActivity onCreate, so that
				// onCreate must have run before this listener is clicked.
				btnCover.setVisibility(View.VISIBLE);
				LogUtils.i("","Case 1");
			} else {
				// Scroll to menuWidth so menu isn't on screen.
				int left = menuWidth;
				scrollView.smoothScrollTo(left, 0);
				btnCover.setVisibility(View.GONE);
				LogUtils.i("","Case 2");
			}
			// menuOut flips after each click, and menuShowing is set to match so the cover button
			// knows whether to close the menu.
			menuOut = !menuOut;
			menuShowing = menuOut;
		}
	}
	

}
