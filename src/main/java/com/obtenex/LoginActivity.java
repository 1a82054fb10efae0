/*
 * Gates app entry behind a terms panel and an email login. onCreate chooses one of three paths:
 * show the terms, log in silently with a stored email and move on, or, when opened with
 * NEEDRESETEMAIL, stay on the login form. Button clicks start asynchronous logins through
 * DataManager. The outcome arrives later as one of four broadcasts, which LoginBroadcastReceiver
 * handles by restoring the form and, on success, storing the user. goToMainPage and the btnMain
 * click both forward any post extras from the launching intent to SingleNewsActivity, or open
 * MainActivity otherwise.
 */
package com.obtenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.obtenex.mgr.DataManager;
import com.obtenex.mgr.PersistanceMgs;
import com.obtenex.widget.AlertUtils;
import com.alvatia.winmoney.R;

public class LoginActivity extends  ActionBarActivity  implements View.OnClickListener {

	private View progressBar;
	private Context ctx;
    private EditText edtEmail;
    private Button btnLogin;
    /**
     * Set from the NEEDRESETEMAIL extra. When true the screen neither logs in automatically nor
     * starts another screen from btnMain; it only finishes back to its caller.
     */
    boolean needtoresetEmail=false;
    /**
     * True only when the launching intent carried the isfromintent extra. It selects
     * SingleNewsActivity as the destination, and the six strings below are then forwarded
     * unchanged.
     */
    boolean isfromintent=false;
    private String postid;
	private String url;
	private String sharelink;
	private String sectionid;
	private String titleLog;
	private String section;
	private Button agreebtn;
	private Button disagreebtn;
	/**
	 * True when the stored first-run flag is set or the app's version name differs from the saved
	 * one; it makes onCreate show the terms panel instead of the login panel.
	 */
	boolean firstRun=false;
	private View TCpanel;
	private View LoginPanel;

    private BroadcastReceiver LoginBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, android.content.Intent intent){
            // Broadcasts can arrive while the activity is finishing after navigation; ignoring
            // them avoids UI work and alerts on a screen that is going away.
            if (LoginActivity.this.isFinishing() || context == null) {
                return;
            }
            String action = intent.getAction();
            /**
             * Login Sucess. Please goto the mainPage
             */
            if(action.equals("com.obtenex.login.success")){
            	// Every handled action first undoes what the btnLogin click did, by hiding the
            	// progress bar and enabling the button again.
            	showProgressBar(false);
	            btnLogin.setEnabled(true);
            	// The user ID and email are copied from DataManager into persistent storage, so
            	// the next launch can log in silently with the stored email.
            	PersistanceMgs.getInstance().saveUserID(DataManager.getInstance().getUserID());
            	PersistanceMgs.getInstance().saveUserEmail(DataManager.getInstance().getemail());            	
            	goToMainPage();
            }
            else
            /**
             * Login Failed 
             */
            if(action.equals("com.obtenex.login.failed")){
            	showProgressBar(false);
	            btnLogin.setEnabled(true);
            	String ErrorMsg = intent.getStringExtra("errMsg");
            	AlertUtils.showAlert(ctx, ErrorMsg);
            }
            else if(action.equals("com.obtenex.reg.success")){
	            showProgressBar(false);
	            btnLogin.setEnabled(true);
	            AlertUtils.showAlert(ctx, ctx.getResources().getString(R.string.reg_success));
            }
            else
            /**
             * if register failed. 
             */
            if(action.equals("com.obtenex.reg.failed")){
	            showProgressBar(false);
	            btnLogin.setEnabled(true);
      	        String ErrorMsg = intent.getStringExtra("errMsg");
            	AlertUtils.showAlert(ctx, ErrorMsg);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        getSupportActionBar().hide();
        ctx=this;
        progressBar = findViewById(R.id.commonProgressBar);
		TCpanel=    findViewById(R.id.TCpancel);
        LoginPanel= findViewById(R.id.loginpanel);
        agreebtn= (Button) findViewById(R.id.btnOK);
        disagreebtn= (Button) findViewById(R.id.btnCancel);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        agreebtn.setOnClickListener(this);
        disagreebtn.setOnClickListener(this);
        WebView tc=(WebView)TCpanel.findViewById(R.id.TandCtext);
        // The terms HTML comes from DataManager and is loaded as inline UTF-8 HTML with an empty
        // base URL.
        tc.loadDataWithBaseURL("",DataManager.getInstance().getTNC(),
				"text/html", "UTF-8", "");
        btnLogin = (Button)findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        Button btnMain = (Button)findViewById(R.id.btnMain);
        btnMain.setOnClickListener(this);
        if(getIntent()!=null){
            Bundle bundle=getIntent().getExtras();
            if(bundle!=null){
	            needtoresetEmail=bundle.getBoolean("NEEDRESETEMAIL");
	 
		            // Post extras are read only if isfromintent is present, so a plain launch
		            // leaves them null and isfromintent false.
		            if(getIntent().hasExtra("isfromintent")){
		            isfromintent=bundle.getBoolean("isfromintent");
					postid=bundle.getString("postid");
					url=bundle.getString("url");
					sharelink=bundle.getString("sharelink");
					sectionid=bundle.getString("sectionid");
					titleLog=bundle.getString("title");
					section=bundle.getString("section");
		
		        }
	        }
	    }
        PersistanceMgs persistanceManager = PersistanceMgs.getInstance();
		if (persistanceManager.isFirstRun()) {
			firstRun = true;
		}
		
		  PackageInfo pinfo=null;
		  try {
			  pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		  if(pinfo!=null){
		  String versionName = pinfo.versionName;
		  //if current running version is different from saved version, set first run = true.
		 //the T&C panel is then shown again
			if (!versionName.equals(persistanceManager.getCurrentVersion())) {
				// The new version name is stored at once, before the user has agreed, and firstRun
				// forces the terms panel for this launch.
				persistanceManager.saveCurrentVersion(versionName);
				firstRun = true;
			}
		  }
		 	if (firstRun) {
				 TCpanel.setVisibility(View.VISIBLE);
				  LoginPanel.setVisibility(View.INVISIBLE);
			} else {
				if(!needtoresetEmail)
				{
						/* Login */
			            String email = PersistanceMgs.getInstance().getUserEmail();
			            // A stored, non-empty email starts a background login, but navigation does
			            // not wait for its result; goToMainPage finishes this screen, so the
			            // receiver drops any later outcome.
			            if(email !=null &&email.length()>0){
			                DataManager.getInstance().loginWithEmailAsync(email,"login");
			            }
			            goToMainPage();
				}

			}

        /**
        * reigster logInBroadCastReceiver
        */
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obtenex.login.success");
        filter.addAction("com.obtenex.login.failed");
        filter.addAction("com.obtenex.reg.success");
        filter.addAction("com.obtenex.reg.failed");
        // Registration runs on every path, even after goToMainPage has already called finish, so
        // the unconditional unregister in onDestroy always has a matching registration.
        registerReceiver(LoginBroadcastReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
	        case R.id.btnCancel: 
	        	// Disagreeing with the terms ends the whole process, not only this screen.
	        	LoginActivity.this.finish();
	        	System.exit(0);
	        	break;
	        case R.id.btnOK:
	        	// Agreeing records the first-run flag, then swaps the terms panel for the login
	        	// panel.
	        	PersistanceMgs.getInstance().saveFirstRun();
	        	LoginPanel.setVisibility(View.VISIBLE); 
				TCpanel.setVisibility(View.INVISIBLE);
	        	break;
            case R.id.btnLogin:
                showProgressBar(true);
	            // The button stays disabled until one of the four broadcasts enables it again,
	            // which blocks duplicate login requests while one is pending.
	            btnLogin.setEnabled(false);
                // Only the length is checked, so an email of a single space, length 1, is still
                // passed to loginWithEmailAsync.
                if(edtEmail.getText().toString().length()>0){
                    DataManager.getInstance().loginWithEmailAsync(edtEmail.getText().toString(),"login");
                }
                else{
	                showProgressBar(false);
		            btnLogin.setEnabled(true);
            		AlertUtils.showAlert(ctx,"Please enter your email accout!");
                }
                break;
            case R.id.btnMain:
            	// In reset mode the screen was opened from the drawer header, whose screen was not
            	// finished, so finishing alone returns to it.
            	if(!needtoresetEmail)
                 {
                  Intent intent;
					if(isfromintent)
                    {
                        intent=new Intent(this,SingleNewsActivity.class);
        				intent.putExtra("isfromintent", true);
        				intent.putExtra("postid", postid);
        				intent.putExtra("url", url);
        				intent.putExtra("sharelink", sharelink);
        				intent.putExtra("sectionid", sectionid);
        				intent.putExtra("title", titleLog);
        				intent.putExtra("section", section);
        			
                    }
                    else
                    	intent=new Intent(this,MainActivity.class);
                    startActivity(intent);
                }
            	LoginActivity.this.finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(LoginBroadcastReceiver);
    }

    public void showProgressBar(boolean show) {
		if (progressBar != null)
			progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}
    

    private void goToMainPage()
    {
    	Intent intent;
		if(isfromintent)
        {
            intent=new Intent(LoginActivity.this,SingleNewsActivity.class);
            intent.putExtra("isfromintent", true);
			intent.putExtra("postid", postid);
			intent.putExtra("url", url);
			intent.putExtra("sharelink", sharelink);
			intent.putExtra("sectionid", sectionid);
			intent.putExtra("title", titleLog);
			intent.putExtra("section", section);
		
        }
        else
        	intent=new Intent(LoginActivity.this,MainActivity.class);
        startActivity(intent);
		// Finishing removes the login screen from the back stack, so Back from the destination
		// does not return here.
		LoginActivity.this.finish();
    }
}
