/*
 * Shows the posts of one section, page by page, for the section named by the launching Intent's
 * sectionid, sectionname and iconurl extras. Pages are requested from DataManager, and each
 * completion comes back as a broadcast. updatePostList then appends that page's posts to postinfos
 * and rebinds the list, and the footer asks for the next page. A drawer menu either leaves for
 * another screen or opens a dialog. Back and post taps also replace this screen instead of
 * stacking on it.
 */
package com.obtenex;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.arellomobile.android.push.PushManager;
import com.flurry.android.FlurryAgent;
import com.obtenex.adapter.MenuAdapter;
import com.obtenex.adapter.PostListAdapter;
import com.obtenex.data.PostItemInfo;
import com.obtenex.mgr.DataManager;
import com.obtenex.mgr.PersistanceMgs;
import com.obtenex.widget.LogUtils;
import com.obtenex.widget.ShareUtils;
import com.alvatia.winmoney.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PostListActivity extends ActionBarActivity {

	public static boolean menuShowing = false;

	private Context ctx;
	private DataManager da;

	private String sectionid = null;
	private String sectionname = null;
	private String iconurl = null;

	private TextView title;
	private PostListAdapter mla;
	private View progressBar;
	private View footer;
	private ListView postlist;
	/**
	 * Page last asked for, used as the string key into da.getPostData(sectionid). It starts at 1,
	 * goes up on each footer tap and goes back down when a later page fails.
	 */
	private int Currentpage = 1;
	public ImageLoader imageLoader;

	// Sliding menu
	private LinearLayout llApp;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private ListView lvMenu;
	private MenuAdapter ma;
	/**
	 * Kept in step by the drawer's open and close callbacks, so the slide button knows whether to
	 * close or open.
	 */
	private boolean isShowingMenu = false;

	/**
	 * Used only below Honeycomb, as the start of the next zero-length TranslateAnimation, so the
	 * content moves on from where the last slide left it.
	 */
	private float lastTranslate = 0.0f;
	
	/**
	 * Posts of every page loaded so far, in the order they arrived. Each successful page appends
	 * to it and the adapter is rebuilt over the whole list.
	 */
	List<PostItemInfo> postinfos;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postlist);
		getSupportActionBar().hide();
		ctx = this;
		da = DataManager.getInstance();
		postinfos = new ArrayList<PostItemInfo>();

		imageLoader = ImageLoader.getInstance();
		
		// getExtras() is dereferenced at once, so this screen needs a launching Intent that
		// carries extras.
		sectionid = getIntent().getExtras().getString("sectionid");
		sectionname = getIntent().getExtras().getString("sectionname");
		iconurl = getIntent().getExtras().getString("iconurl");
		postlist = (ListView) findViewById(R.id.list);
		progressBar = findViewById(R.id.commonProgressBar);
		footer = getLayoutInflater().inflate(R.layout.footer, null);
		footer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The footer stays disabled until updatePostList enables it again, which blocks
				// repeat requests for the same page.
				if (getNextPage()) { // can get next page of data
					progressBar.setVisibility(View.VISIBLE);
					footer.setEnabled(false);
				}
			}

		});

		ImageView btnSlide = (ImageView) findViewById(R.id.btnSlide);
		btnSlide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowingMenu) {
					mDrawerLayout.closeDrawer(lvMenu);
				} else {
					mDrawerLayout.openDrawer(lvMenu);
				}

			}
		});

		title = (TextView) findViewById(R.id.txtSection);
		title.setText(sectionname);
		
		showProgressBar(true);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obtenex.get.post.data.success");
		// Registering before the request means the result broadcast for page 1 finds the receiver
		// in place.
		registerReceiver(PostDataBroadcastReceiver, filter);
		da.getPostDataAsync(sectionid, String.valueOf(Currentpage));
		
		
		// ///////////////////////////////
		// Sliding Menu
		// ///////////////////////////////
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		llApp = (LinearLayout) findViewById(R.id.llApp);
		lvMenu = (ListView) findViewById(R.id.left_drawer);

		String[] arr_menu = ctx.getResources().getStringArray(R.array.menu);
		// List header
		View menu_header = LayoutInflater.from(this).inflate(R.layout.menu_header, null);
		lvMenu.addHeaderView(menu_header);
		TextView useremail = (TextView) menu_header.findViewById(R.id.useremail);
		// A saved email is shown as is; with none, the header shows the no-email text in gray.
		if(PersistanceMgs.getInstance().getUserEmail().length() > 0){
			useremail.setVisibility(View.VISIBLE);
			useremail.setText(PersistanceMgs.getInstance().getUserEmail());
		} else{
			useremail.setText(getResources().getString(R.string.menu_noemail));
			useremail.setTextColor(getResources().getColor(R.color.gray));
		}
		// Opening login here does not finish this screen, so the user comes back to the same list.
		menu_header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(PostListActivity.this, LoginActivity.class);
                intent.putExtra("NEEDRESETEMAIL", true);
                ma.notifyDataSetChanged();
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
			}
		});
		
		ma = new MenuAdapter(ctx, arr_menu);
		lvMenu.setAdapter(ma);
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every choice closes the drawer and hides the progress bar. Only a choice that
				// leaves this screen calls cancelAsync, so a page on its way still comes.
				mDrawerLayout.closeDrawer(lvMenu);
				Intent intent = null;
				showProgressBar(false);
				// The header view added above takes position 0, so menu entries start at 1 and
				// position 0 falls to default and does nothing.
				switch (position) {
				case 1:
					intent = new Intent(PostListActivity.this, MainActivity.class);
					break;
				case 2:
					intent = new Intent(PostListActivity.this, NewsActivity.class);
					FlurryAgent.logEvent("Menu_System_News");
					break;
				case 3:
					intent = new Intent(PostListActivity.this, NotificationActivity.class);
					break;
				case 4:
					intent = null;
					// Positions 4, 7 and 8 keep intent null and open a dialog or share sheet
					// without leaving this screen.
					AlertDialog.Builder db = new AlertDialog.Builder(PostListActivity.this);
					db.setTitle(getResources().getString(R.string.alert_coming));
					db.setPositiveButton(getResources().getString(R.string.alert_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					db.show();
					break;
				case 5:
					intent = new Intent(PostListActivity.this, AboutUsActivity.class);
					FlurryAgent.logEvent("Menu_About_Us");
					break;
				case 6:
					intent = new Intent(PostListActivity.this, TNCActivity.class);
					break;
				case 7:
					intent = null;
					// The check box starts from the saved push setting. Each change saves the new
					// value, then either unregisters from push or starts push up again with APP_ID
					// and SENDER_ID.
					View checkBoxView = View.inflate(PostListActivity.this, R.layout.menu_footer, null);
					CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.pushcb);
					checkBox.setChecked(PersistanceMgs.getInstance().isGetPush());
					checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							PersistanceMgs.getInstance().saveGetPush(isChecked);
							if (!isChecked) {
								PushManager pushManager = new PushManager(PostListActivity.this, APP_ID, SENDER_ID);
								pushManager.unregister();
							} else {
								PushManager pushManager = new PushManager(PostListActivity.this, APP_ID, SENDER_ID);
								pushManager.onStartup(PostListActivity.this);
							}
							FlurryAgent.logEvent("Menu_Push_Notification");
						}
					});
					AlertDialog.Builder builder = new AlertDialog.Builder(PostListActivity.this);
					builder.setView(checkBoxView)
					.setPositiveButton(getResources().getString(R.string.alert_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
								}
							}).show();
					break;
				case 8:
					intent = null;
					// The shared link is built from this app's package name, so it follows
					// whatever package is installed.
					ShareUtils.shareMessage(ctx, getResources().getString(R.string.app_name),
							"https://play.google.com/store/apps/details?id=" + getPackageName(), null);
					FlurryAgent.logEvent("Menu_App_Shared");
					break;
				default:
					break;
				}
				// Leaving cancels the pending requests, stores the entry's index in the menu
				// array, finishes this screen and turns off the transition. For example, tapping
				// the news entry at position 2 stores 1.
				if (intent != null && position != 4 && position!=7 && position!=8) {
					da.cancelAsync();
					da.setSelectedPosition(position - 1);
					ma.notifyDataSetChanged();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
			}
		});

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.app_icon, /* nav drawer icon */
		R.string.alert_ok, /* "open drawer" description */
		R.string.alert_quit /* "close drawer" description */
		) {
			@Override
			public void onDrawerClosed(View view) {
				isShowingMenu = false;
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				isShowingMenu = true;
			}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				// Shift the content along with the drawer
				float moveFactor = lvMenu.getWidth() * slideOffset;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					llApp.setTranslationX(moveFactor);
				} else {
					// Below Honeycomb the view cannot be translated directly, so a zero-duration
					// animation with fill-after holds the new offset instead.
					TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
					anim.setDuration(0);
					anim.setFillAfter(true);
					llApp.startAnimation(anim);

					lastTranslate = moveFactor;
				}
			}
		};

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * Currentpage moves on before the request, so the receiver's failure branch must step it back.
	 */
	private boolean getNextPage() {
		showProgressBar(true);
		Currentpage++;
		return da.getPostDataAsync(sectionid, String.valueOf(Currentpage));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reads the page stored under the current page number. It shows the footer only when that page
	 * names a next page, appends the page's posts to postinfos and rebinds the list with a new
	 * adapter.
	 */
	private void updatePostList() {
		if (da.getPostData(sectionid).get(String.valueOf(Currentpage)).getnext() != null
				&& da.getPostData(sectionid).get(String.valueOf(Currentpage)).getnext().length() > 0) {
			// The footer of the page before is taken off first, so the list holds one.
			if (Currentpage > 1) {
				postlist.removeFooterView(footer);
			}
			postlist.addFooterView(footer);
			footer.setEnabled(true);
		} else {
			// With no next page named, the footer is taken off so the list ends at the last post.
			postlist.removeFooterView(footer);
		}
		
		// Posts are appended in the key order of the page's post map.
		for (String key : da.getPostData(sectionid).get(String.valueOf(Currentpage)).getPostData().keySet()) {
			PostItemInfo info = da.getPostData(sectionid).get(String.valueOf(Currentpage))
					.getPostData().get(key);
			LogUtils.i("", info.getSectionOrder()+""+postinfos.size()+info.toString());
			postinfos.add(info);
		}

		mla = new PostListAdapter(ctx, postinfos);
		postlist.setAdapter(mla);
		postlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				// The share domain is taken from the page last loaded, and the post's content and
				// share paths are joined to it.
				String sharedomain = da.getPostData(sectionid).get(String.valueOf(Currentpage)).getsharedomain();
				PostItemInfo info = mla.getItem(pos);
				Intent intent = new Intent(PostListActivity.this, DetailActivity.class);
				intent.putExtra("url", sharedomain + info.getPostContentHtml());
				intent.putExtra("sharelink",sharedomain + info.getShareContentHtml());
				intent.putExtra("title", info.getTitle());
				intent.putExtra("section", sectionname);
				intent.putExtra("sectionid", sectionid);
				intent.putExtra("postid", info.getPostid());
				intent.putExtra("iconurl", iconurl);
				// Assumes 15 posts per page. For example, list position 17 becomes position 2 on
				// page 2.
				intent.putExtra("position", pos % 15);
				intent.putExtra("page", pos / 15 + 1);
				startActivity(intent);
				// The detail screen replaces this one instead of stacking on it.
				finish();
			}
		});
		
		
	}

	/**
	 * Does nothing if the progress bar view was not found, so early calls do not fail.
	 */
	public void showProgressBar(boolean show) {
		if (progressBar != null)
			progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(PostDataBroadcastReceiver);
		// Nulling the field after unregistering drops this activity's receiver reference.
		PostDataBroadcastReceiver = null;
	}
	
	private BroadcastReceiver PostDataBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (PostListActivity.this.isFinishing()) {
				return;
			}

			if (context != null && intent.getAction().equals("com.obtenex.get.post.data.success")) {
				showProgressBar(false);
				boolean result = intent.getBooleanExtra("com.obtenex.get.post.data.success", false);
				if (result) {
					updatePostList();
				} else if (Currentpage > 1) {
					// The page asked for did not come, so the next tap asks for it again.
					Currentpage--;
					footer.setEnabled(true);
				}
			}
		}
    };

	/**
	 * Both values are handed to each PushManager that the push check box creates.
	 */
	private String APP_ID = "PUSH_APP_ID";
	private String SENDER_ID = "GCM_SENDER_ID";
	
	/**
	 * Back opens MainActivity with this section's extras and finishes this screen, instead of
	 * returning to whatever screen was before it.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("sectionid", sectionid);
		intent.putExtra("sectionname", sectionname);
		intent.putExtra("iconurl", iconurl);
		startActivity(intent);
		finish();
	}
}
