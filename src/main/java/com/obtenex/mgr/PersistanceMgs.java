/*
 * Keeps app settings in a private SharedPreferences file behind a lazily created singleton.
 * setContext must run before loadSettings or getLatestPostOfSection, since both read sp directly,
 * while the save methods return false and change nothing when sp is null. loadSettings copies the
 * stored values into fields that the getters return, and each save updates its field and the store
 * together with a synchronous commit. Latest-post values for each section bypass the fields and go
 * straight to preferences.
 */
package com.obtenex.mgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;
import java.util.Map;

public class PersistanceMgs {
	
	private static PersistanceMgs sharedManager = null;

	private SharedPreferences sp = null;
	private Map<String, String> LatestPostOfSectionMap = new HashMap<String, String>();
	/**
	 * These are the values until loadSettings runs: firstRun and GetPush true, the strings empty,
	 * and currentVersion null.
	 */
	private boolean firstRun = true;
	private boolean GetPush = true;
	private String id="";
	private String email="";
	private String ShowedNewsID="";
	/**
	 *  Stored settings version
	 */
	private String currentVersion;

	private static final String currentSharedPreferences = "SETTING_PREF";

	private static final String CurrentVersion = "CurrentVersion";
	private static final String FirstRun = "FirstRun";
	private static final String GETPUSH = "getpush";
	private static final String UserID = "id";
	private static final String UserEmail = "email";
	private static final String LatestPostOfSection = "LatestPostOfSection";
	private static final String SHOWEDNEWS = "showednews";
	
	private PersistanceMgs() {
	}

	public void setContext(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(
				currentSharedPreferences, android.content.Context.MODE_PRIVATE);
	}
	
	// Lazily created singleton
	public static PersistanceMgs getInstance() {
		if (sharedManager == null) {
			sharedManager = new PersistanceMgs();
		}
		return sharedManager;
	}


	public void loadSettings() {
		firstRun = loadFirstRun();
		currentVersion = loadCurrentVersion();
		GetPush = loadGETPUSH();
		id = loadID();
		email = loadEmail();
		ShowedNewsID = loadShowedNewsID();
	}

	public String getCurrentVersion() {
		return currentVersion;
	}
	public boolean isFirstRun() {
		return firstRun;
	}
	public boolean isGetPush() {
		return GetPush;
	}
	public String getUserID() {
		return id;
	}
	public String getUserEmail() {
		return email;
	}
	public String getShowedNewsID() {
		return ShowedNewsID;
	}
	
	public String getLatestPostOfSection(String sectionid){
		// The key is the prefix plus the section id, so section "12" reads
		// "LatestPostOfSection12"; a missing key gives "".
		return sp.getString(LatestPostOfSection+sectionid, "");
	}
	
	public boolean saveCurrentVersion(String currentVersion) {
		boolean result = false;
		if (sp != null && sp.edit() != null) {
			// commit writes synchronously and returns whether the value reached storage; that
			// result is what the method returns.
			result = sp.edit().putString(CurrentVersion, currentVersion).commit();
		}

		return result;
	}
	
	private String loadCurrentVersion(){
		return sp.getString(CurrentVersion, "");
	}

	/**
	 * Can only record false, so nothing here marks a later run as first again; the field changes
	 * only if sp is set.
	 */
	public boolean saveFirstRun() {
		boolean result = false;
		if (sp != null && sp.edit() != null) {
			Editor editor = sp.edit();
			firstRun = false;
			result = editor.putBoolean(FirstRun, firstRun).commit();
		}

		return result;
	}
	
	public boolean saveGetPush(boolean getpush) {
		
		boolean result = false;
		if (sp != null && sp.edit() != null) {
			Editor editor = sp.edit();
			GetPush = getpush;
			result = editor.putBoolean(GETPUSH, GetPush).commit();
		}

		return result;
	}
	
	public boolean saveUserID(String userid) {

		boolean result = false;
		if (sp != null && sp.edit() != null) {
			Editor editor = sp.edit();
			id = userid;
			result = editor.putString(UserID, id).commit();
		}

		return result;
	}

	public boolean saveUserEmail(String Email) {

		boolean result = false;
		if (sp != null && sp.edit() != null) {
			Editor editor = sp.edit();
			email = Email;
			result = editor.putString(UserEmail, email).commit();
		}

		return result;
	}

	/**
	 * The date comes before the section id; the key is built the same way as in
	 * getLatestPostOfSection.
	 */
	public boolean saveLatestPostOfSection(final String date, final String sectionid) {

		boolean result = false;
		if (sp != null && sp.edit() != null) {
			result = sp.edit().putString(LatestPostOfSection+sectionid, date).commit();
		}

		return result;
	}
	
	public boolean saveShowedNewsID(String showedNewsID) {

		boolean result = false;
		if (sp != null && sp.edit() != null) {
			Editor editor = sp.edit();
			ShowedNewsID = showedNewsID;
			result = editor.putString(SHOWEDNEWS, ShowedNewsID).commit();
		}

		return result;
	}

	private Boolean loadFirstRun(){
		// A missing FirstRun or getpush entry reads as true, so a fresh install counts as a first
		// run with push enabled.
		return sp.getBoolean(FirstRun, true);
	}
	private Boolean loadGETPUSH(){
		return sp.getBoolean(GETPUSH, true);
	}
	private String loadID(){
		return sp.getString(UserID, "");
	}
	private String loadEmail(){
		return sp.getString(UserEmail, "");
	}
	private String loadShowedNewsID(){
		return sp.getString(SHOWEDNEWS, "");
	}
}
