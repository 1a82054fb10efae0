/*
 * Wraps the app's server API in one shared object that fetches data, parses the reply and holds
 * the result for the screens to read. Each call builds a GET-style query URL on domain, sends it
 * through ConnectionManager as POST, parses the stream with a matching parser, and saves the
 * result in a field here. The Async variants pack their arguments into a map and run a
 * BackgroundTask, which calls the blocking method off the main thread and then reports through the
 * matching Intents method. setContext must be called before any network call, because the
 * connections, the device lookup and every Intents report read that context.
 */
package com.obtenex.mgr;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obtenex.data.InfoData;
import com.obtenex.data.Intents;
import com.obtenex.data.NewsData;
import com.obtenex.data.PostData;
import com.obtenex.data.SectionData;
import com.obtenex.data.SectionPurchase;
import com.obtenex.widget.LogUtils;
import com.obtenex.xml.AddRecord_Parser;
import com.obtenex.xml.Info_parser;
import com.obtenex.xml.Login_Parser;
import com.obtenex.xml.Login_XML;
import com.obtenex.xml.News_parser;
import com.obtenex.xml.Post_Parser;
import com.obtenex.xml.Section_Parser;
import com.obtenex.xml.Section_Purchase_Parser;
import com.alvatia.winmoney.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataManager {
	private static final String TAG = DataManager.class.getSimpleName();
    /**
     * Built lazily by getInstance; the BackgroundTask reads and writes data through this same
     * instance, not through the DataManager it was created from.
     */
    private static DataManager sharedManager = null;
    
    /**
     * Base for every request URL; each method appends a script name and query, e.g.
     * getSectionData("7") requests domain + "getsection.php?userid=7".
     */
    public static String domain = "https://www.newsapp.example/api/";
    /**
     * Compared with the code in login and registration replies; any other value is treated as a
     * refusal and its message is passed on.
     */
    private static String SUCCESS_CODE = "1";

    /**
     * Selects the branch that BackgroundTask.doInBackground runs; each Async method passes exactly
     * one of these to execute.
     */
    public enum TagName{
    	login, reg, getsectiondata, getsectionpurchasedata, getpurchaseinfo, addpurchaserecord, getpostdata, haspostdata, getnews,getnotification, getTNC, getAboutus
    }
    
    private String UserID = null;
    private String UserName = null;
    private String email = null;
    private String createddate = null;
    /**
     * successCode and message are cleared by clearData; within this class only message is written,
     * and only when a login or registration is refused.
     */
    private String successCode = null;
    private String message = null;
    private String TNC = null;
    private String aboutus = null;
    /**
     * Filled only from a parsed addPurchaseRecord reply; they keep the previous call's values when
     * the reply could not be parsed.
     */
    private String addrecordresult = null;  
    private String addrecordmessage = null;
	private String token=null;	

    /**
     * Menu and navigation state is only stored and returned here; no network method reads it.
     */
    private int selectedPosition = 0;
    private int latestMenuPosition = 0;
    private boolean isStartFromDetail = false;
    /**
     * Current page per section id, filled by setCurrentPage and zeroed, not emptied, by
     * resetCurrentPage.
     */
    private HashMap<String, Integer> pageMap = new HashMap<String, Integer>();

    /**
     * The setters for these lists ignore null, so a failed fetch leaves the previously loaded list
     * in place.
     */
    private SectionData sectionList;
    private SectionPurchase sectionPurchaseList;
    private NewsData NewsList;
    private NewsData NotificationList;
    private InfoData records;
    
    private Context context = null;

    /**
     * Post pages keyed first by section id and then by page string; built on first use and dropped
     * by clearData.
     */
    private LinkedHashMap<String, LinkedHashMap<String, PostData>> PostLists = null;
    /**
     * Saved list position per section id, created on the first setSectionMap call.
     */
    private Map<String, Integer> sectionMap = null;

    /**
     * Only the most recently started task is kept, so cancelAsync can reach only that one.
     */
    private BackgroundTask backgroundTask;

    private DataManager() {}

    /**
     * Get shared manager
     */	
    public static DataManager getInstance() {
    	// The outer check skips locking once the instance exists; the inner check stops two
    	// threads that both saw null from each building one.
    	if(sharedManager == null){
            synchronized (DataManager.class) {
                if(sharedManager == null){
                    sharedManager = new DataManager();
                }
            }
    	}
        return sharedManager;
    }   
    
    public Context getContext(){
    	return context;
    }
    public void setContext(Context context){
        this.context = context;
    }
    public SectionData getSectionData(){
    	return this.sectionList;
    }
    /**
     * A null argument is ignored, so a failed getSectionData keeps the old list instead of
     * clearing it.
     */
    public void setsectionList(SectionData sectionList){
    	if(sectionList!=null)
    		this.sectionList = sectionList;
    	
    }
    public SectionPurchase getSectionPurchase(){
    	return this.sectionPurchaseList;
    }
    public void setsectionPurchaseList(SectionPurchase sectionPurchaseList){
    	if(sectionPurchaseList!=null)
    		this.sectionPurchaseList = sectionPurchaseList;
    }
    /**
     * Returns null both when nothing has been loaded since clearData and when the section has no
     * pages yet.
     */
    public LinkedHashMap<String, PostData> getPostData(String sectionid){ 
    	return PostLists != null ? PostLists.get(sectionid) : null;
    }
    /**
     * A null page is ignored; otherwise the page is added to the section's map, or replaces the
     * entry already stored under the same page string.
     */
    public void setPostData(PostData PostList, String sectionid, String page){
    	
    	if(PostList!=null)
    	{
    		if(PostLists==null)
    		{
    			PostLists = new LinkedHashMap<String, LinkedHashMap<String, PostData>>();
    		}
    		
    		LinkedHashMap<String, PostData> PostListPageMap;
    		// Reuses the section's existing map so earlier pages stay; e.g. storing page "2" of
    		// section "5" after page "1" leaves both under "5", in that order.
    		if(PostLists.get(sectionid)!= null)
    			PostListPageMap = PostLists.get(sectionid);
    		else
    			PostListPageMap = new LinkedHashMap<String, PostData>();
    		    		
    		PostListPageMap.put(page, PostList);
    		// Needed only for a new section map; an existing map was already changed in place.
    		PostLists.put(sectionid, PostListPageMap);
    	}
    }
    
    /**
     * Records the position a section's list was left at, so getSectionMap can restore it.
     */
    public void setSectionMap(String sectionId, int position){
    	if(sectionMap == null){
    		sectionMap = new HashMap<String, Integer>();
    	}
    	LogUtils.i(TAG, "setSectionMap key:"+sectionId + " position:" + position);
    	sectionMap.put(sectionId, position);
    } 

    /**
     * Returns the stored position only if it still fits the list, else 0; e.g. stored 3 with
     * listSize 4 gives 3, with listSize 3 gives 0, and an unknown key gives 0.
     */
    public int getSectionMap(String key, int listSize){
    	if (sectionMap != null && sectionMap.get(key) != null && listSize > sectionMap.get(key)) {
        	LogUtils.i(TAG, "getSectionMap key:"+key + " position:"+sectionMap.get(key));    		
    		return sectionMap.get(key);
    	}
    	return 0;
    }
    
    /**
     * Sets every saved position to 0 but keeps the keys, so later lookups return 0 rather than
     * missing.
     */
    public void removeAllSectionMap(){
    	if(sectionMap != null && sectionMap.entrySet()!= null){
    		Iterator< Map.Entry<String, Integer> > iter = sectionMap.entrySet().iterator();
    		while(iter.hasNext()){   
    		    Map.Entry<String, Integer> entry = iter.next(); 
    		    entry.setValue(0);    			
    		}
    	}
    }

    public NewsData newsData(){
    	return this.NewsList;
    }
    public void setNewsData(NewsData NewsList){
    	if(NewsList!=null)
    		this.NewsList = NewsList;
    }
    
    public NewsData NoticeData(){
    	return this.NotificationList;
    }
    public void setNoticeData(NewsData NotificationList){
    	if(NotificationList!=null)
    		this.NotificationList = NotificationList;
    }
    
    public InfoData recordsData(){
    	return this.records;
    }
    public void setRecordData(InfoData records){
    	if(records!=null)
    		this.records = records;
    }

    public String getUserID(){
    	return UserID;
    }
    public void setUserID(String UserID){
    	this.UserID=UserID;
    }

    public String getUserName(){
    	return UserName;
    }
    public void setUserName(String UserName){
    	this.UserName=UserName;
    }

    public String getemail(){
    	return email;
    }
    public void setemail(String email){
    	this.email=email;
    }

    public String getcreateddate(){
    	return  createddate;
    }
    public void setcreateddate(String  createddate){
    	this.createddate=createddate;
    }
    
    public String getsuccessCode(){
    	return  successCode;
    }
    public void setsuccessCode(String  successCode){
    	this.successCode=successCode;
    }
    public String getmessage(){
    	return  message;
    }
    public void setmessage(String  message){
    	this.message=message;
    }
    
    public String getTNC(){
    	return  TNC;
    }
    public void setTNC(String  TNC){
    	this.TNC=TNC;
    }

    public String getaboutus(){
    	return  aboutus;
    }
    public void setaboutus(String  aboutus){
    	this.aboutus=aboutus;
    }

    public String getaddrecordresult(){
    	return  addrecordresult;
    }
    public void setaddrecordresult(String  addrecordresult){
    	this.addrecordresult=addrecordresult;
    }
    
    public String getaddrecordmessage(){
    	return  addrecordmessage;
    }
    public void setaddrecordmessage(String  addrecordmessage){
    	this.addrecordmessage=addrecordmessage;
    }
    
    public String getToken(){
    	return token;
    }
    public void setToken(String  token){
    	this.token=token;
    }
    
    /**
     * Blocks on the network, so it is meant to run inside BackgroundTask. It returns true when a
     * reply was parsed, whatever its code; the outcome itself is reported through Intents only for
     * the actions "login" and "reg".
     */
    public boolean loginWithEmail(String email, String action){
		// Wipes the session before anything else, so even a failed or unanswered attempt leaves no
		// user logged in; the token is not cleared and is sent again below.
		clearData();
    	boolean isSuccess = false;		
		if(email!=null){	
			Login_XML txnXML = null;					
			//get deviceID&Token
			String token=DataManager.getInstance().getToken();
			// A missing token is sent as an empty value rather than the text "null".
			if(token==null)
				token="";
			// Reads the device id through the stored context, so setContext must have been called
			// first or this line throws.
			TelephonyManager tm= (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
			String uuid=tm.getDeviceId();	
			// Only the email goes through Uri.encode; action, uuid and token are appended as they
			// are.
			String urlString=domain+"login.php?email="+Uri.encode(email)+"&action="+action+"&uuid="+uuid+"&token="+token;			
			LogUtils.i("param", "login url: "+urlString);
			ConnectionManager cm = new ConnectionManager(urlString, context);
			try {
				InputStream is = cm.execute(ConnectionManager.Method.POST);
				Login_Parser parser = new Login_Parser();
				txnXML = parser.parse(is);
				// True means a reply was parsed, not that the server accepted it; the code in the
				// reply decides that below.
				isSuccess = txnXML != null;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}finally{
				if (cm != null) cm.abort();
			}	
			// With no parsed reply nothing is stored and nothing is sent; BackgroundTask then
			// reports the failure itself.
			if(txnXML!=null)
        	{    
        		if(action.equals("login"))
        		{
    	        	// On success, login stores user id, email and creation date; registration
    	        	// below stores only email and date, so the user id stays null until a later
    	        	// login.
    	        	if (txnXML.getsuccessCode().equals(SUCCESS_CODE)){
    	        		//store data
    					sharedManager.setUserID(txnXML.getUserid());
    					sharedManager.setemail(txnXML.getEmail());					
    					sharedManager.setcreateddate(txnXML.getCreatedDate());
    					Intents.SendLoginSuccess(context);
    				}else{
    					// The server's message is kept here, and is also handed to the failure
    					// report, so a screen can read it later.
    					sharedManager.setmessage(txnXML.getMessage());
    					Intents.SendLoginFail(context, txnXML.getMessage());
    				}
	        	}else if(action.equals("reg")){
	        		if (txnXML.getsuccessCode().equals(SUCCESS_CODE)){
	        			//store data
						sharedManager.setemail(txnXML.getEmail());					
						sharedManager.setcreateddate(txnXML.getCreatedDate());
						Intents.SendRegSuccess(context);
    				}else{
    					sharedManager.setmessage(txnXML.getMessage());
    					Intents.SendRegFail(context, txnXML.getMessage());
    				}
	        	}
        	}
		}
		return isSuccess;
    }    
    /**
     * Fetches the section list for a user; a null userid returns false without any request.
     */
    public boolean getSectionData(String  userid){
       	boolean isSuccess = false;
       	SectionData data = null;
       	if(userid!=null){
			String urlString=domain+"getsection.php?userid="+userid;
			Log.v("param", "section data url: "+urlString);
			
        	ConnectionManager cm = new ConnectionManager(urlString, context);
	        try {
	            InputStream is = cm.execute(ConnectionManager.Method.POST);
	        	Section_Parser parser = new Section_Parser();

	        	data = parser.parse(is);
	            // Set once parsing returns without an exception, even if the parser produced null,
	            // so true does not promise that a list is present.
	            isSuccess = true;
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        } finally {
	            if (cm != null) cm.abort();
	        	// Runs in finally, so the list is saved whenever the request ends; a null result
	        	// is ignored by setsectionList.
	        	sharedManager.setsectionList(data);
	        }
	        
	    }
	    return isSuccess;
    }
    /**
     * Same pattern as getSectionData, but for the purchase packages of one section, stored through
     * setsectionPurchaseList.
     */
    public boolean getSectionPurchaseData(String  sectionid){
       	boolean isSuccess = false;
       	SectionPurchase data = null;
       	if(sectionid!=null){
			String urlString=domain+"getsectionpurchasepackage.php?sectionid="+sectionid;
			Log.v("param", "section purchase data url: "+urlString);
			
        	ConnectionManager cm = new ConnectionManager(urlString, context);
	        try {
	            InputStream is = cm.execute(ConnectionManager.Method.POST);
	        	Section_Purchase_Parser parser = new Section_Purchase_Parser();

	        	data = parser.parse(is);
	            isSuccess = true;
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        } finally {
	            if (cm != null) cm.abort();
	        	sharedManager.setsectionPurchaseList(data);
	        }
	        
	    }
	    return isSuccess;
    }
    
    /**
     * Fetches one page of posts for a section and stores it under (sectionid, page); e.g. ("5",
     * "2") requests getpostlist.php?sectionid=5&page=2.
     */
    public boolean getPostData(String sectionid, String page){
       	boolean isSuccess = false;
       	PostData postdata = null;
       	if(sectionid != null){
			String urlString=domain+"getpostlist.php?sectionid="+sectionid+"&page="+page;
			Log.v("param", "post data url: "+urlString);
			
        	ConnectionManager cm = new ConnectionManager(urlString, context);
	        try {
	            InputStream is = cm.execute(ConnectionManager.Method.POST);
	        	Post_Parser parser = new Post_Parser();
	        	postdata = parser.parse(is);
	            // Unlike the section fetches, success here needs a parsed, non-null page.
	            isSuccess = postdata != null;
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        } finally {
	            if (cm != null) cm.abort();
	        	// A null page is ignored by setPostData, so pages already cached for the section
	        	// stay.
	        	sharedManager.setPostData(postdata,sectionid,page);
	        }
	    }
	    return isSuccess;
    }
    
    /**
     * Sends the same request as getPostData but stores nothing; it only answers whether that page
     * holds at least one post.
     */
    public boolean hasPostData(String sectionid, String page){
       	boolean isSuccess = false;
       	if(sectionid != null){
			String urlString=domain+"getpostlist.php?sectionid="+sectionid+"&page="+page;
			Log.v("param", "hasPostData post data url: "+urlString);			
        	ConnectionManager cm = new ConnectionManager(urlString, context);
	        try {
	            InputStream is = cm.execute(ConnectionManager.Method.POST);
	        	Post_Parser parser = new Post_Parser();
	        	PostData postdata = parser.parse(is);
	        	// A missing reply, a missing list or an empty list all give false.
	        	if(postdata !=null && postdata.getPostData() != null){
	        		int size = postdata.getPostData().size();
	        		LogUtils.i(TAG, "HAS_POST PostData size:"+size);
	        		if(size>0)
	        			isSuccess = true;
	        	}
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        } finally {
	            if (cm != null) cm.abort();
	        }
	    }
	    return isSuccess;
    }
    
    /**
     * Fetches one page of news; pagesize is optional and left out of the URL when null, e.g. ("1",
     * null) asks only for type=systemnews&page=1.
     */
    public boolean getNewsData(String page, String pagesize){
    	boolean isSuccess = false;
    	NewsData data = null;
    		String urlString=domain+"getlist.php?type=systemnews"+"&page="+page;
    		if(pagesize != null)urlString=urlString+"&pagesize="+pagesize;
			Log.v("param", "getNewsData url: "+urlString);
			
        	ConnectionManager cm = new ConnectionManager(urlString, context);
	        try {
	            InputStream is = cm.execute(ConnectionManager.Method.POST);
	        	News_parser parser = new News_parser();

	        	data = parser.parse(is);
	            isSuccess = data != null;
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        } finally {
	            if (cm != null) cm.abort();
	        	sharedManager.setNewsData(data);
	        }
    	return isSuccess;
    }

    /**
     * Uses the same list script and parser as news, with type=pushnotification, and stores the
     * result separately through setNoticeData.
     */
    public boolean getNotificationData(String page){
    	boolean isSuccess = false;
    	NewsData data = null;
    	String urlString=domain+"getlist.php?type=pushnotification"+"&page="+page;
		Log.v("param", "getNotificationData url: "+urlString);
		
    	ConnectionManager cm = new ConnectionManager(urlString, context);
        try {
            InputStream is = cm.execute(ConnectionManager.Method.POST);
        	News_parser parser = new News_parser();

        	data = parser.parse(is);
            isSuccess = data != null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            if (cm != null) cm.abort();
        	sharedManager.setNoticeData(data);
        }
	    
    	return isSuccess;
    }
    
    
    /**
     * Downloads the terms text as raw content and stores it with setTNC; there is no parser for
     * it.
     */
    public boolean getTNCString(){
       	boolean isSuccess = false;
       	String html = "";
		String urlString=domain+"getstaticcontent.php?type=tnc";
		Log.v("param", "getTNCString url: "+urlString);
		
    	ConnectionManager cm = new ConnectionManager(urlString, context);
        try {
            InputStream is = cm.execute(ConnectionManager.Method.POST);
			// A null stream leaves html empty and the call returns false, but finally still stores
			// that empty string.
			if (is != null) {
				BufferedReader buffreader = new BufferedReader(new InputStreamReader(is));
				StringBuilder builder = new StringBuilder();
				String line;
				try {
					// readLine drops the line breaks, so a reply "a\nb" is stored as "ab".
					while ((line = buffreader.readLine()) != null) {
						builder.append(line);            				
					}
					html = builder.toString();
				} catch (IOException e) {
					e.printStackTrace();
					// Returns false from inside try, so finally still runs and stores html, which
					// is still empty because it is assigned only after the loop.
					return isSuccess;
				}
			}             
            isSuccess = is != null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            if (cm != null) cm.abort();
        	// Unlike the list setters, this always overwrites, so a failed fetch replaces any
        	// earlier text with an empty string.
        	sharedManager.setTNC(html);
        }
	    
    	return isSuccess;
    }
    
    /**
     * Same steps as getTNCString with type=aboutus; the result goes to setaboutus and is logged.
     */
    public boolean getAboutusString(){
       	boolean isSuccess = false;
       	String html = "";
		String urlString=domain+"getstaticcontent.php?type=aboutus";
		Log.v("param", "getAboutusString url: "+urlString);
		
    	ConnectionManager cm = new ConnectionManager(urlString, context);
        try {
            InputStream is = cm.execute(ConnectionManager.Method.POST);
	        if (is != null) {
        	
            	BufferedReader buffreader = new BufferedReader(new InputStreamReader(is));
            	StringBuilder builder = new StringBuilder();
            	String line;
            	try {
					while ((line = buffreader.readLine()) != null) {
						builder.append(line);            				
					}
					html = builder.toString();
				} catch (IOException e) {
					e.printStackTrace();
					return isSuccess;
				}
	        }                	       
            isSuccess = is != null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            if (cm != null) cm.abort();
        	sharedManager.setaboutus(html);
        	Log.i("", "html"+html);
        }
	    
    	return isSuccess;
    }
    
    /**
     * Fetches a user's purchase records into records; as with the section fetches, true only means
     * parsing returned without an exception.
     */
    public boolean getPurchaseInfo(String userid) {
		boolean isSuccess = false;
		InfoData records=null;
		if(userid!=null){
			String urlString=domain+"getpurchaseinfo.php?userid="+userid;
			Log.v("param", "getpurchaseinfo data url: "+urlString);
			
			ConnectionManager cm = new ConnectionManager(urlString, context);
			try {
				InputStream is = cm.execute(ConnectionManager.Method.POST);
			    Info_parser parser = new Info_parser();
			    
			    records=parser.parse(is);
			    isSuccess = true;
			} catch (UnsupportedEncodingException e) {
			    e.printStackTrace();
			} finally {
			    if (cm != null) cm.abort();
			    sharedManager.setRecordData(records);
			}
		}
		return isSuccess;
	}
    
    /**
     * Sends a purchase to the server. true means the request ran and parsing returned; whether the
     * server accepted it must be read from getaddrecordresult.
     */
    public boolean addPurchaseRecord(String userid, String packageid, String paymentmethod){
    	boolean isSuccess = false;
    	Login_XML txnXML=null;
		if(userid!=null){
			String urlString=domain+"addsectionpurchaserecord.php?userid="+userid+"&packageid="+packageid+"&paymentmethod="+paymentmethod;			
			Log.v("param", "addPurchaseRecord data url: "+urlString);
			
			ConnectionManager cm = new ConnectionManager(urlString, context);
			try {
				InputStream is = cm.execute(ConnectionManager.Method.POST);
				AddRecord_Parser parser = new AddRecord_Parser();
				txnXML = parser.parse(is);
				isSuccess = true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} finally {
				if (cm != null) cm.abort();
				// Result and message are written only for a parsed reply, so after a failed parse
				// the getters still show the previous call.
				if(txnXML!=null){
					sharedManager.setaddrecordresult(txnXML.getsuccessCode());
					sharedManager.setaddrecordmessage(txnXML.getMessage());
				}	
			}
		}
		return isSuccess;
    }
    
    /**
     * An AsyncTask instance can run only once, so every Async method builds a new task. Each
     * returns true at once; the real outcome arrives later through Intents.
     */
    public boolean loginWithEmailAsync(String email, String action){
    	HashMap<String, String> paraMap = new HashMap<String, String>(2);
    	paraMap.put("email", email);
    	paraMap.put("action", action);
    	// Replacing the field means an earlier task still running can no longer be cancelled
    	// through cancelAsync.
    	backgroundTask = new BackgroundTask(paraMap);
		backgroundTask.execute(TagName.login);
    	return true;
    }
    
    public boolean getSectionDataAsync(String  userid){
    	HashMap<String, String> paraMap = new HashMap<String, String>(2);
    	paraMap.put("userid", userid);
    	backgroundTask = new BackgroundTask(paraMap);
		backgroundTask.execute(TagName.getsectiondata);
    	return true;
    }
    
    public boolean getSectionPurchaseDataAsync(String  sectionid){
    	HashMap<String, String> paraMap = new HashMap<String, String>(2);
    	paraMap.put("sectionid", sectionid);
    	backgroundTask = new BackgroundTask(paraMap);
		backgroundTask.execute(TagName.getsectionpurchasedata);
    	return true;
    }
    
    public boolean getPurchaseInfoAsync(String userid){
    	HashMap<String, String> paraMap = new HashMap<String, String>(2);
    	paraMap.put("userid", userid);
    	backgroundTask = new BackgroundTask(paraMap);
		backgroundTask.execute(TagName.getpurchaseinfo);
    	return true;
    }
    
    public boolean addPurchaseRecordAsync(String userid, String packageid, String paymentmethod){
    	HashMap<String, String> paraMap = new HashMap<String, String>(3);
    	paraMap.put("userid", userid);
    	paraMap.put("packageid", packageid);
    	paraMap.put("paymentmethod", paymentmethod);
    	backgroundTask = new BackgroundTask(paraMap);
		backgroundTask.execute(TagName.addpurchaserecord);
    	return true;
    }
    
    public boolean getPostDataAsync(String sectionid, String page){
    	HashMap<String, String> paraMap = new HashMap<String, String>(2);
    	paraMap.put("sectionid", sectionid);
    	paraMap.put("page", page);

    	backgroundTask = new BackgroundTask(paraMap);
		backgroundTask.execute(TagName.getpostdata);
    	return true;
    }       
    
    public boolean hasPostDataAsync(String sectionid, String page){
    	LogUtils.i("", "HAS_POST DataManager hasPostDataAsync sectionid:"+sectionid+ " page:"+page);
    	HashMap<String, String> paraMap = new HashMap<String, String>(2);
    	// These keys differ from getPostDataAsync's and must match the ones the haspostdata branch
    	// reads.
    	paraMap.put("hassectionid", sectionid);
    	paraMap.put("haspage", page);

    	backgroundTask = new BackgroundTask(paraMap);
		backgroundTask.execute(TagName.haspostdata);
    	return true;
    }
    
    /**
     * pagesize may be null; the map keeps the null and getNewsData then leaves pagesize out of the
     * URL.
     */
    public boolean getNewsAsync(String page, String pagesize){
    	HashMap<String, String> paraMap = new HashMap<String, String>(2);
    	paraMap.put("page", page);
    	paraMap.put("pagesize", pagesize);

    	backgroundTask = new BackgroundTask(paraMap);
		backgroundTask.execute(TagName.getnews);
    	return true;
    }       
    
    public boolean getNotificationAsync(String page){
    	HashMap<String, String> paraMap = new HashMap<String, String>(2);
    	paraMap.put("page", page);

    	backgroundTask = new BackgroundTask(paraMap);
		backgroundTask.execute(TagName.getnotification);
    	return true;
    }
    
    /**
     * Uses the constructor without a map, which works only because the getTNC and getAboutus
     * branches never read paraMap.
     */
    public boolean getTNCAsync(){
    	backgroundTask = new BackgroundTask();
		backgroundTask.execute(TagName.getTNC);
    	return true;
    }
    
    public boolean getAboutUsAsync(){
    	backgroundTask = new BackgroundTask();
		backgroundTask.execute(TagName.getAboutus);
    	return true;
    }
    
    
    public int getSelectedPosition() {
		return selectedPosition;
	}
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
	
	public int getLatestMenuPosition() {
		return latestMenuPosition;
	}
	public void setStartFromDetail(boolean isStartFromDetail){
		this.isStartFromDetail = isStartFromDetail;
	}
	public boolean isStartFromDetail(){
		return this.isStartFromDetail;
	}
	public void setLatestMenuPosition(int latestMenuPosition) {
		this.latestMenuPosition = latestMenuPosition;
	}
	
    /**
     * Clears the user fields, the section list and all cached post pages. The token, purchase
     * data, news, notifications and static texts stay.
     */
    public void clearData(){
    	UserID = null;
    	UserName =  null;
    	email = null;
        createddate = null;
        successCode = null;
        message = null;
        sectionList = null;
        PostLists = null;
    }

    /**
     * Only the last task started can be cancelled; the field is set to null either way, so a
     * second call does nothing.
     */
    public void cancelAsync(){
    	if(backgroundTask != null && !backgroundTask.isCancelled())
    		backgroundTask.cancel(true);
    	backgroundTask = null;
    }
    
    /**
     * Sets every stored page to 0 and keeps the section keys, so getCurrentPage still finds them
     * afterwards.
     */
    public void resetCurrentPage() {
		try {
			Iterator<Map.Entry<String, Integer>> iter = pageMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Integer> entry = iter.next();
				entry.setValue(0);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Replaces any page already stored for the section.
	 */
	public void setCurrentPage(String sectionid, int page) {
		pageMap.put(sectionid, page);
	}

	public int getCurrentPage(String sectionid) {
		return pageMap.get(sectionid);
	}
    
    /**
     * Runs one blocking DataManager call off the main thread. It reads its arguments from paraMap,
     * calls the matching method on sharedManager and then calls the matching Intents method from
     * that same background thread.
     */
    private class BackgroundTask extends AsyncTask<TagName, Void, Void> {

    	private boolean enable;
    	private HashMap<String, String> paraMap = null;
		private TagName doingTask = null;
    	
    	public BackgroundTask(){}

    	/**
    	 * Every branch that reads paraMap needs this constructor; with the no-argument one,
    	 * paraMap stays null.
    	 */
    	public BackgroundTask(HashMap<String, String> paraMap){
    		this.paraMap = paraMap;
    	}
		public BackgroundTask(boolean enable, HashMap<String, String> paraMap) {
			this.enable = enable;
			this.paraMap = paraMap;
		}

		@Override
		protected Void doInBackground(TagName... arg) {
			// Only the first argument is used; every Async method passes exactly one tag.
			doingTask = arg[0];
			Thread.currentThread().setName("BackgroundHandler");
			switch(doingTask) {
				case login:
					// loginWithEmail can throw here, for example if the context is missing; that
					// is caught so the failure report below still runs.
					boolean isAnswered = false;
					try{						
						isAnswered = sharedManager.loginWithEmail(paraMap.get("email"), paraMap.get("action"));
					}catch(Exception e){
						e.printStackTrace();
					}
					// With no answer read, or an error on the way, the login screen still hears of the failure.
					if(!isAnswered){
						String errMsg = context.getString(R.string.alert_network_problem);
						if("reg".equals(paraMap.get("action")))
							Intents.SendRegFail(context, errMsg);
						else
							Intents.SendLoginFail(context, errMsg);
					}
					break;
				case getsectiondata:
					// The result flag is passed on as it is, so a listener must check it and not
					// assume that data arrived.
					boolean isSuccess = sharedManager.getSectionData(paraMap.get("userid"));
					Intents.SendGetSectionDataSuccess(context, isSuccess);
					break;
				case getsectionpurchasedata:
					isSuccess = sharedManager.getSectionPurchaseData(paraMap.get("sectionid"));
					Intents.SendGetSectionPurchaseDataSuccess(context, isSuccess);
					break;
				case getpurchaseinfo:
					isSuccess = sharedManager.getPurchaseInfo(paraMap.get("userid"));
					Intents.SendGetSectionPurchaseInfoSuccess(context, isSuccess);
					break;
				case addpurchaserecord:
					isSuccess = sharedManager.addPurchaseRecord(paraMap.get("userid"), paraMap.get("packageid"), paraMap.get("paymentmethod"));
					Intents.SendAddSectionPurchaseRecordSuccess(context, isSuccess);
					break;
				case getpostdata:
					isSuccess = sharedManager.getPostData(paraMap.get("sectionid"), paraMap.get("page"));
					// The section id and page go back with the result so the listener can look the
					// page up with getPostData(sectionid).
					Intents.SendGetPostDataSuccess(context, isSuccess, paraMap.get("sectionid"), paraMap.get("page"));
					break;
				case haspostdata:
					LogUtils.i("", "HAS_POST DataManager BackgroundTask");
					// Uses the "has" keys set by hasPostDataAsync; reading "sectionid" here would
					// give null and false.
					isSuccess = sharedManager.hasPostData(paraMap.get("hassectionid"), paraMap.get("haspage"));
					Intents.SendHasPostDataSuccess(context, isSuccess);
					break;
				case getnews:
					isSuccess = sharedManager.getNewsData(paraMap.get("page"), paraMap.get("pagesize"));
					Intents.SendGetNewsDataSuccess(context, isSuccess);
					break;
				case getnotification:
					isSuccess = sharedManager.getNotificationData(paraMap.get("page"));
					Intents.SendGetNoticeDataSuccess(context, isSuccess);
					break;
				case getTNC:
					isSuccess = sharedManager.getTNCString();
					// The TNC and about-us branches report only the flag; the text itself is read
					// from getTNC and getaboutus.
					Intents.SendGetTNCDataSuccess(context, isSuccess);
					break;
				case getAboutus:
					isSuccess = sharedManager.getAboutusString();
					Intents.SendGetAboutusDataSuccess(context, isSuccess);
					break;
			}			
			return null;
		}

	}

}
