/*
 * Shows a section's posts as swipeable WebView pages in a ViewPager, with a side drawer menu for
 * moving to other screens. onCreate reads the post list that DataManager already holds for the
 * starting page number, updateViewlist builds one WebView per post, and loadWebPage loads the
 * selected one. Swiping past either end of the pager asks DataManager for the page before or
 * after, and the success broadcast adds the new WebViews and widens Firstpage or Lastpage. Links
 * inside pages go to the dialer, an email app or FacebookActivity, and MyChromeClient swaps in a
 * full-screen view for video. When opened with isfromintent, only postid is read and none of the
 * pager, receiver or drawer is set up.
 */
package com.obtenex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.arellomobile.android.push.PushManager;
import com.flurry.android.FlurryAgent;
import com.obtenex.adapter.MenuAdapter;
import com.obtenex.data.PostItemInfo;
import com.obtenex.mgr.DataManager;
import com.obtenex.mgr.PersistanceMgs;
import com.obtenex.widget.LogUtils;
import com.obtenex.widget.ShareUtils;
import com.alvatia.winmoney.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailActivity extends ActionBarActivity {
    /**
     * Page number of the most recent request: taken from the intent, then set to Firstpage - 1 or
     * Lastpage + 1 before each fetch, and compared with Firstpage by updateViewlist and the
     * receiver to decide front or back.
     */
    private int Currentpage = 1;

    /**
     * First and last pages now in the pager. A swipe past either end asks for the page beyond it.
     */
    private int Firstpage, Lastpage;

    /**
     * Post count reported by the starting page's data; a swipe at either end asks for more only
     * while Currentposition is below total - 1.
     */
    private int total = 0;
    private Context ctx;

    /**
     * WebView at Currentposition, set by loadWebPage; onPause, onResume and onDestroy act on it.
     */
    private WebView wv;
    private DataManager da;
    /**
     * url and sharelink are DataManager.domain plus the first two entries of the current view's
     * tag; ShareTitle and postid are its third and fourth entries.
     */
    private String url;
    private String sharelink;
    private String iconurl;
    private String title;
    private String postid;
    private String sectionid;
    private String ShareTitle;
    private String titleLog;

    /**
     * Set from the ISLOGINED extra of any returned result; while true, each onResume reloads the
     * current page.
     */
    private boolean isLogined = false;

    /**
     * Full-screen view state kept by MyChromeClient; a non-null mCustomView means a full-screen
     * view is showing.
     */
    private FrameLayout mCustomViewContainer;
    private WebChromeClient.CustomViewCallback mCustomViewCallback;
    private View mCustomView;
    private MyChromeClient mWebChromeClient = null;
    private View progressBar;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private LinearLayout mContentView;

    public static boolean menuShowing = false;
    private ListView lvMenu;
    private MenuAdapter ma;
    /**
     * Kept by the drawer toggle callbacks; btnSlide reads it to choose between closing and opening
     * the drawer.
     */
    private boolean isShowingMenu = false;
    /**
     * Start x of the pre-Honeycomb slide animation, so each drawer step animates from where the
     * last one ended.
     */
    private float lastTranslate = 0.0f;

    /**
     * Both IDs are passed to PushManager when the push checkbox in the menu changes.
     */
    private String APP_ID = "YOUR_PUSH_APP_ID";
    private String SENDER_ID = "YOUR_PUSH_SENDER_ID";
    private ViewPager viewPager;
    /**
     * Index into viewList of the page shown; starts from the intent's "position" and is updated in
     * onPageSelected.
     */
    private int Currentposition;
    /**
     * One WebView per post in pager order; each view's tag is a String[4] of post path, share
     * path, title and postid.
     */
    private List<View> viewList;
    /**
     * Request code used when starting FacebookActivity; onActivityResult reads the result without
     * checking it.
     */
    private static final int EDIT = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail);
        getSupportActionBar().hide();

        // Stays null on the isfromintent path, which onDestroy uses to tell whether the receiver
        // was registered.
        viewPager = null;

        progressBar = findViewById(R.id.commonProgressBar);
        mContentView = (LinearLayout) findViewById(R.id.llDetail);

        ctx = this;
        da = DataManager.getInstance();

        // This branch sets only postid, so the drawer, pager and share button are left without
        // listeners.
        if (getIntent().hasExtra("isfromintent") && getIntent().getExtras().getBoolean("isfromintent", false)) {
            postid = getIntent().getExtras().getString("postid");
            LogUtils.i("", "Show target page now: " + postid);
        } else {
            postid = getIntent().getExtras().getString("postid");
            url = getIntent().getExtras().getString("url");
            sharelink = getIntent().getExtras().getString("sharelink");
            LogUtils.i("", "sharelink:" + sharelink);

            sectionid = getIntent().getExtras().getString("sectionid");
            titleLog = getIntent().getExtras().getString("title");
            title = getIntent().getExtras().getString("section");// 大標題
            iconurl = getIntent().getExtras().getString("iconurl");
            Currentposition = getIntent().getExtras().getInt("position");
            Currentpage = getIntent().getExtras().getInt("page");
            // The pager starts with one loaded page. Example: page 3 gives Firstpage = Lastpage =
            // 3, so a swipe back at the first view asks for page 2 and one forward at the last
            // asks for page 4.
            Firstpage = Lastpage = Currentpage;

            //Viewpager adapter 部份
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
            viewList = new ArrayList<View>();
            // The entry for Currentpage must already be in DataManager's cache for this section,
            // and its total string must parse as an integer.
            total = Integer.valueOf(da.getPostData(sectionid).get(String.valueOf(Currentpage)).getTotal());
            // With Currentpage equal to Firstpage, the posts are appended to the empty list, so
            // they fill positions from 0.
            updateViewlist();
            viewPager.setAdapter(pagerAdapter);
            //Viewpager adapter 部份終止
            // register your broadcast receiver in onCreate method of your
            // activity.
            final IntentFilter filter = new IntentFilter();
            // The action name also serves as the key of the boolean success extra that the
            // receiver reads.
            filter.addAction("com.obtenex.get.post.data.success");
            registerReceiver(PostDataBroadcastReceiver, filter);
            TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
            txtTitle.setText(title);
            ImageView btnShare = (ImageView) findViewById(R.id.btnShare);
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the title, link and postid that loadWebPage last set for the page on
                    // screen.
                    ShareUtils.shareMessage(ctx, ShareTitle, sharelink, postid);
                    LogUtils.i("", "Flurry Post_Shared Post:" + titleLog + " Section:" + title);
                    Map<String, String> articleParams = new HashMap<>();
                    articleParams.put("Post", titleLog);
                    articleParams.put("Section", title);
                    FlurryAgent.logEvent("Post_Shared", articleParams);
                }
            });
            final ImageView btnSlide = (ImageView) findViewById(R.id.btnSlide);
            btnSlide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //鍵抽屜關閉

                    if (isShowingMenu) {
                        mDrawerLayout.closeDrawer(lvMenu);
                    }
                    //鍵抽屜打開
                    else {
                        mDrawerLayout.openDrawer(lvMenu);
                    }
                }
            });

            // Called before the drawer fields are assigned; loadWebPage needs only viewList and
            // viewPager.
            loadWebPage(Currentposition);
            // mDrawerLayout需要放slidingMenu

            // ++++++++++++++++++++slidingMenu start+++++++++++++++++++++++++++
            //获取menu数据
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            lvMenu = (ListView) findViewById(R.id.left_drawer);
            String[] arr_menu = ctx.getResources().getStringArray(R.array.menu);
            View menu_header = LayoutInflater.from(this).inflate(R.layout.menu_header, null);
            // The header is added before setAdapter and takes list position 0, so menu items start
            // at position 1, which the switch cases and setSelectedPosition(position - 1) rely on.
            lvMenu.addHeaderView(menu_header);
            TextView useremail = (TextView) menu_header.findViewById(R.id.useremail);

            // An empty saved email shows the no-email text in gray instead.
            if (PersistanceMgs.getInstance().getUserEmail().length() > 0) {
                useremail.setVisibility(View.VISIBLE);
                useremail.setText(PersistanceMgs.getInstance().getUserEmail());
            } else {
                useremail.setText(getResources().getString(R.string.menu_noemail));
                useremail.setTextColor(getResources().getColor(R.color.gray));
            }
            menu_header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens LoginActivity without finishing this screen, so the user returns here
                    // afterwards.
                    Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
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
                    mDrawerLayout.closeDrawer(lvMenu);
                    Intent intent = null;
                    showProgressBar(false);
                    // A pending DataManager request is cancelled below only when another screen
                    // replaces this one.
                    switch (position) {
                        // List positions 1 to 6 pick a screen to replace this one; 7 opens the
                        // push dialog and 8 shares the app link, and neither leaves this screen.
                        case 1:
                            intent = new Intent(DetailActivity.this, MainActivity.class);
                            break;
                        case 2:
                            intent = new Intent(DetailActivity.this, NewsActivity.class);
                            FlurryAgent.logEvent("Menu_System_News");
                            break;
                        case 3:
                            intent = new Intent(DetailActivity.this, NotificationActivity.class);
                            break;
                        case 4:
                            intent = new Intent(DetailActivity.this, PaidActivity.class);
                            break;
                        case 5:
                            intent = new Intent(DetailActivity.this, AboutUsActivity.class);
                            FlurryAgent.logEvent("Menu_About_Us");
                            break;
                        case 6:
                            intent = new Intent(DetailActivity.this, TNCActivity.class);
                            break;
                        case 7:
                            View checkBoxView = View.inflate(DetailActivity.this, R.layout.menu_footer, null);
                            CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.pushcb);
                            checkBox.setChecked(PersistanceMgs.getInstance().isGetPush());
                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // The choice is saved first, then a new PushManager
                                    // unregisters or registers at once.
                                    PersistanceMgs.getInstance().saveGetPush(isChecked);
                                    if(!isChecked) {
                                        //反註冊
                                        PushManager pushManager = new PushManager(DetailActivity.this, APP_ID, SENDER_ID);
                                        pushManager.unregister();
                                    }
                                    else {
                                        //註冊
                                        PushManager pushManager = new PushManager(DetailActivity.this, APP_ID, SENDER_ID);
                                        pushManager.onStartup(DetailActivity.this);
                                    }
                                    FlurryAgent.logEvent("Menu_Push_Notification");
                                }
                            });
                            AlertDialog.Builder builder = new AlertDialog.Builder(DetailActivity.this);
                            // The OK button only closes the dialog; the checkbox takes effect as
                            // soon as it changes.
                            builder.setView(checkBoxView)
                                  .setPositiveButton(getResources().getString(R.string.alert_ok),
                                                     new DialogInterface.OnClickListener() {
                                          @Override
                                          public void onClick(DialogInterface dialog, int id) {
                                          }
                                      })
                                  .show();
                            break;
                        case 8:
                            ShareUtils.shareMessage(ctx, getResources().getString(R.string.app_name),
                                                    "https://play.google.com/store/apps/details?id="+getPackageName(), null);
                            FlurryAgent.logEvent("Menu_App_Shared");
                            break;
                    }

                    // Only cases 1 to 6 create an intent. The menu index is the list position
                    // minus one for the header, and finish with overridePendingTransition(0, 0)
                    // switches screens without animation.
                    if (intent != null && position != 7 && position != 8) {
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

            // The toggle serves only as the drawer listener here; the two string resources are its
            // open and close descriptions.
            mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.app_icon, R.string.alert_ok, R.string.alert_quit) {
                @Override
                public void onDrawerClosed(View drawerView) {
                    isShowingMenu = false;
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    isShowingMenu = true;
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    // Content moves by drawer width times slide offset; a 300 px drawer at offset
                    // 0.5 moves it 150 px right.
                    float moveFactor = (lvMenu.getWidth() * slideOffset);
                    //左右移动主界面
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        mContentView.setTranslationX(moveFactor);
                    } else {
                        // Before Honeycomb there is no setTranslationX, so a zero-length animation
                        // with fillAfter holds the content at the new offset.
                        TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
                        anim.setDuration(0);
                        anim.setFillAfter(true);
                        mContentView.startAnimation(anim);

                        lastTranslate = moveFactor;
                    }
                }
            };
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            //++++++++++++++++++++slidingMenu end+++++++++++++++++++++++++++

            LogUtils.i("", "Flurry Post_Viewed Post:" + titleLog + " Section:" + title);
            // Logged once per creation, with the intent's title and section, not on each swipe.
            Map<String, String> articleParams = new HashMap<String, String>();
            articleParams.put("Post", titleLog);
            articleParams.put("Section", title);
            FlurryAgent.logEvent("Post_Viewed", articleParams);
        }
    }

    /**
     * The WebViews in viewList serve as both the pages and the keys the pager tracks.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Keys are the views themselves, so identity comparison is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            // Grows with each page added by updateViewlist.
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Views are looked up by position in viewList. getItemPosition keeps the pager's
            // positions in step when a previous page goes in front.
            container.removeView(viewList.get(position));
        }

        public int getItemPosition(Object object) {
            // A previous page goes in front, so each view reports where it now stands.
            return viewList.indexOf(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages carry no titles.
            return "";
        }

        // 初始化position位置上的view
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the same view it adds, matching isViewFromObject.
            container.addView(viewList.get(position));
            return viewList.get(position);

        }
    };

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        boolean islastview = false;

        @Override
        public void onPageScrollStateChanged(int state) {
            LogUtils.i("", "onPageScrollStateChanged" + state);
            // islastview stays true only when a drag ends at idle without settling, which means
            // the user swiped at the first or last view and the pager could not move. Only that
            // case asks for another page.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                //开始滚动
                islastview = true;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                // Settling means the pager is moving to another page, so this swipe needs no
                // fetch.
                islastview = false;
            } else if (state == ViewPager.SCROLL_STATE_IDLE && islastview) {
                //停止滚动

                if (Currentposition < total - 1) {
                    // Forward needs the last view and a non-empty next link on the last loaded
                    // page; otherwise position 0 asks for the previous page, which getPrePage
                    // skips below page 1. With a single view, the forward check is tried first.
                    if (Currentposition == viewList.size() - 1 && da.getPostData(sectionid).get(String.valueOf(Lastpage)).getnext() != null && da.getPostData(sectionid).get(String.valueOf(Lastpage)).getnext().length() > 0) {

                        getNextPage();

                    } else if (Currentposition == 0) {

                        getPrePage();
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            LogUtils.i("", "onPageScrolledposition" + position + "positionOffset" + positionOffset + "positionOffsetPixels" + positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            // Each selection reloads that view's URL, even for a page shown before.
            Currentposition = position;
            LogUtils.i("", "Currentposition" + Currentposition);
            loadWebPage(Currentposition);
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebPage(int Currentposition) {

        wv = (WebView) viewList.get(Currentposition);

        url = DataManager.domain + ((String[]) wv.getTag())[0];
        sharelink = DataManager.domain + ((String[]) wv.getTag())[1];
        ShareTitle = ((String[]) wv.getTag())[2];
        postid = ((String[]) wv.getTag())[3];
        LogUtils.i("", "weburl: " + url);
        LogUtils.i("", "postid: " + postid);
        viewPager.setCurrentItem(Currentposition, true);

        wv.loadUrl(url);
        // New clients are set on each call, so mWebChromeClient always points to the client of the
        // page last loaded.
        wv.setWebChromeClient(mWebChromeClient = new MyChromeClient());
        wv.setWebViewClient(new MyWebClient());

        wv.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Builds a send intent typed message/rfc822 so email apps handle it; cc goes in as a single
     * string extra.
     */
    public static Intent newEmailIntent(Context context, String address,
                                        String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc);
        intent.setType("message/rfc822");
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data!=null){
            // Any result with data updates the flag, and a missing ISLOGINED extra reads as false.
            isLogined = data.getExtras().getBoolean("ISLOGINED",false);
            LogUtils.i("", "Wellcome back. Is Facebook logined? " + isLogined);
        }
    }

    public void showProgressBar(boolean show) {
        // progressBar comes from findViewById, so the check covers a layout without it.
        if (progressBar != null) progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i("", "onResume. Is Facebook logined? " + isLogined);

        // Reload after login, so the page shows its logged-in state.
        if (isLogined) {
            loadWebPage(Currentposition);
        }
        // onPause paused the page's media and timers.
        if (wv != null)
            wv.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back always opens MainActivity for this section and finishes, rather than returning to
        // the previous screen.
        LogUtils.i("", "onBackPressed. sectionid:" + sectionid + " title:" + title + " iconurl:" + iconurl);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("sectionid", sectionid);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        LogUtils.i("", "onPause. Webview byebye");
        //WebView 若有音頻影片，可停止
        try {
            // WebView.onPause is called by reflection; each failure is printed and the pause
            // carries on.
            if (wv != null)
                Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null).invoke(wv, (Object[]) null);
        } catch (ClassNotFoundException cnfe) {
            cnfe.printStackTrace();
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered in onCreate, except when opened with isfromintent, so it is
        // unregistered here before the WebViews are torn down.
        if (viewPager != null)
            unregisterReceiver(PostDataBroadcastReceiver);
        // Set to null after unregistering, once the activity can no longer receive it.
        PostDataBroadcastReceiver = null;
        LogUtils.i("", "onDestroy");
        // Destroys every page except wv, which is cleared and destroyed next.
        if (viewList != null)
            for (View page : viewList)
                if (page != wv)
                    ((WebView) page).destroy();
        if (wv != null) {
            // The other pages are destroyed above; the current one is also cleared.
            wv.clearView();
            wv.clearCache(true);
            wv.clearHistory();
            wv.destroy();
            wv = null;
        }
    }

    private BroadcastReceiver PostDataBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that come in while the activity is finishing are ignored.
            if (DetailActivity.this.isFinishing() || context == null)
                return;
            String action = intent.getAction();
            if (action.equals("com.obtenex.get.post.data.success")) {
                // 取消主頁讀取轉轉
                showProgressBar(false);

                // On failure Firstpage and Lastpage stay put, so the next swipe at that end asks
                // for the same page again.
                boolean result = intent.getBooleanExtra("com.obtenex.get.post.data.success", false);
                if (result) {
                    // updateViewlist runs before the bounds change, because it compares
                    // Currentpage with the old Firstpage. Example: Firstpage 3 and page 2 loaded
                    // puts its posts in front and sets Firstpage to 2; page 4 is appended and sets
                    // Lastpage to 4.
                    updateViewlist();
                    if (Currentpage < Firstpage)
                        Firstpage = Currentpage;
                    else
                        Lastpage = Currentpage;
                }
            }
        }


    };

    /**
     * Builds a WebView for each post of page Currentpage and tells the adapter the list changed.
     */
    private void updateViewlist() {

        // The pager shows posts in the key order of the map returned by getPostData(). A page
        // before the first one goes in front of viewList, any other at its end, so getCount()
        // grows with every successful load.
        int index = Currentpage < Firstpage ? 0 : viewList.size();
        for (String key : da.getPostData(sectionid).get(String.valueOf(Currentpage)).getPostData().keySet()) {//取出po文內容

            PostItemInfo info = da.getPostData(sectionid).get(String.valueOf(Currentpage)).getPostData().get(key);

            WebView webview = new WebView(this);

            // loadWebPage reads these entries by index, so their order must stay as it is.
            String[] urls = {info.getPostContentHtml(), info.getShareContentHtml(), info.getTitle(), info.getPostid()};

            webview.setTag(urls);

            webview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // index++ keeps the new page's posts in map order when they go in front. Example: 10
            // views of page 3, then page 2 with 10 posts fills 0 to 9 and moves the old views to
            // 10 to 19.
            viewList.add(index++, webview);

        }
        // The pager then asks getItemPosition where each existing view now stands.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Asks DataManager for the page before Firstpage and returns its result; the views are added
     * when the success broadcast arrives.
     */
    private boolean getPrePage() {
        // 開始讀取轉轉
        showProgressBar(true);
        Currentpage = Firstpage - 1;

        // Page numbers start at 1. Below that, no request is made, the spinner goes and false is
        // returned.
        if (Currentpage > 0) {
            return da.getPostDataAsync(sectionid, String.valueOf(Currentpage));
        } else {
            showProgressBar(false);
            return false;
        }
    }

    /**
     * No upper bound is checked here; the caller asks only when the last page has a next link.
     */
    private boolean getNextPage() {
        // 開始讀取轉轉
        showProgressBar(true);
        // Currentpage is set before the request, so the broadcast handler's updateViewlist reads
        // the new page.
        Currentpage = Lastpage + 1;

        return da.getPostDataAsync(sectionid, String.valueOf(Currentpage));
    }

    /**
     * Keeps the spinner in step with page loading and routes every link out of the WebView.
     */
    private class MyWebClient extends WebViewClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogUtils.i("", "MyWebClient onPageFinished: " + url);
            showProgressBar(false);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtils.i("", "MyWebClient onPageStarted: " + url);
            showProgressBar(true);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
        }

        /**
         * Returns true for every URL, so the WebView never follows a link itself. tel opens the
         * dialer, mailto opens an email intent and reloads the page, and anything else opens
         * FacebookActivity for a result that feeds isLogined.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.i("", "MyWebClient shouldOverrideUrlLoading: " + url);
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("mailto:")) {
                MailTo mt = MailTo.parse(url);
                Intent emailIntent = newEmailIntent(DetailActivity.this, mt.getTo(), mt.getSubject(),
                        mt.getBody(), mt.getCc());
                startActivity(emailIntent);
                view.reload();
            } else {
                Intent intent = new Intent(DetailActivity.this, FacebookActivity.class);
                intent.putExtra("url", url);
                startActivityForResult(intent, EDIT);
            }

            return true;
        }

    }

    /**
     * Shows full-screen video by swapping the activity's content for a black container holding the
     * page's view.
     */
    private class MyChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
        FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one full-screen view at a time; a second request is told at once that it was
            // hidden.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            // The content is hidden and replaced by a new container, and the view and callback are
            // kept for onHideCustomView.
            mContentView.setVisibility(View.GONE);
            mCustomViewContainer = new FrameLayout(DetailActivity.this);
            mCustomViewContainer.setLayoutParams(LayoutParameters);
            mCustomViewContainer.setBackgroundResource(android.R.color.black);
            view.setLayoutParams(LayoutParameters);
            mCustomViewContainer.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;
            mCustomViewContainer.setVisibility(View.VISIBLE);
            setContentView(mCustomViewContainer);
        }

        @Override
        public void onHideCustomView() {
            // Nothing to hide when no full-screen view is showing.
            if (mCustomView == null)
                return;

            mCustomView.setVisibility(View.GONE);
            mCustomViewContainer.removeView(mCustomView);
            mCustomView = null;
            mCustomViewContainer.setVisibility(View.GONE);
            // The callback is told after the view is removed, then mContentView is set as the
            // content again.
            mCustomViewCallback.onCustomViewHidden();
            mContentView.setVisibility(View.VISIBLE);
            setContentView(mContentView);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Stops the player, hides the container and restores the content through
            // onHideCustomView.
            mp.stop();
            mCustomViewContainer.setVisibility(View.GONE);
            onHideCustomView();
            setContentView(mContentView);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Returning true marks the error as handled after the content is restored.
            setContentView(mContentView);
            return true;
        }
    }

}
