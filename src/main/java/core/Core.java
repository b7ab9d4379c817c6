/*
 * Singleton that holds the app's session and network state and acts as the callback for the
 * account requests it starts. Init must run first: it creates the Volley queue that addRequest
 * uses and sets the context that preferences, analytics and activity launches rely on. Signing in
 * flows from setSid or a sign-in reply into persisted preferences, and the push key is sent to the
 * server once a session exists. Replies come back through onRequestOk, which switches on the
 * requestType codes.
 */
package core;

import Requests.RequestAddAction;
import Requests.RequestRegister;
import Requests.RequestSetGCMKey;
import Requests.RequestSetGCMKeyCommon;
import Requests.RequestSignIn;
import Requests.RequestUserInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import data.CVarContainer;
import data.ErrorResponse;
import data.PAdv;
import data.PUser;
import data.UPicture;

import interfaces.BaseRequestData;
import interfaces.ICommandDoneCallback;
import interfaces.IRequestCallback;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import layouts.LoginSelectorLayout;
import layouts.SimpleLog;
import layouts.UploadPhoto;
import layouts.ViewPicLayout;

import photofram.es.core.R;

import tools.GAnalyticsHelper;
import tools.MyDiskCache;
import tools.Preferences;

public class Core implements IRequestCallback {
	
	/**
	 * Base for every request URL; request classes append their relative script paths to it.
	 */
	public static final String HOST = "https://pictureapp.example/";
	
	/**
	 * Each request stamps one of these codes into its data, and onRequestOk and onRequestFail
	 * switch on it, so the values must stay distinct.
	 */
	public static final int REQUEST_REGISTER = 1;
	public static final int REQUEST_SIGNIN = 2;
	public static final int REQUEST_STAR_PIC = 3;
	public static final int REQUEST_UPLOADPHOTO = 4;
	public static final int REQUEST_LIKES = 5;
	public static final int REQUEST_UPLOADS = 6;
	public static final int REQUEST_DO_LIKE = 7;
	public static final int REQUEST_UN_LIKE = 8;
	public static final int REQUEST_LIKE_INFO = 9;
	public static final int REQUEST_USER_INFO = 10;
	public static final int REQUEST_USERGAL = 11;
	public static final int REQUEST_LIKEDPHOTO_P = 12;
	public static final int REQUEST_LOGOUT = 13;
	public static final int REQUEST_ADV = 14;
	public static final int REQUEST_LOGIN_FB = 15;
	public static final int REQUEST_LOGIN_VK = 16;
	public static final int REQUEST_DEL_PHOTO = 17;
	public static final int REQUEST_UPLOAD_AVA = 18;
	public static final int REQUEST_PAGEDCOMMENT = 19;
	public static final int REQUEST_DEL_CMNT = 20;
	public static final int REQUEST_ADD_CMNT = 21;
	public static final int REQUEST_CMNT_COUNT = 22;
    public static final int REQUEST_SET_GCM_KEY = 23;
    public static final int REQUEST_PIC_BY_ID = 24;
    public static final int REQUEST_ADD_PURCH = 25;
    public static final int REQUEST_PURCHASES = 26;
    public static final int REQUEST_ADD_ABUSE = 27;
    public static final int REQUEST_IS_FB_EXIST = 28;
	public static final int REQUEST_IS_VK_EXIST = 29;
	public static final int REQUEST_IS_WEIBO_EXIST = 30;
	public static final int REQUEST_IS_EMAIL_EXIST = 31;
	public static final int REQUEST_IS_FB_EXIST_MULTY = 32;
	public static final int REQUEST_LOGIN_FB_2 = 33;
	public static final int REQUEST_UPDATE_NAME	 = 34;
	public static final int REQUEST_SET_GCM_KEY_COMMON = 35;
	public static final int REQUEST_ADD_ACTION = 36;
	
	
	/**
	 * The holder class is initialized on the first getInstance call, and JVM class initialization
	 * makes that creation happen once even across threads.
	 */
	private static class SingletonHolder{
        private static final Core instance = new Core();
	}
        
	public static PAdv advertisment;
		
	public static Core getInstance() {
        return SingletonHolder.instance;
    }
	
	private static ImageLoader imageLoader;
	private static RequestQueue queue;
	/**
	 * SID and PID are static while isSignin is per-instance; with a single instance they act as
	 * one session state.
	 */
	private static String SID=new String();
	private static String genkey=new String();
	private Boolean isSignin = false;
	/**
	 * Starts at 1 and is replaced by the stored user id in Init or by setSid; signOut sets it to
	 * 0.
	 */
	private static int PID = 1;
	public static int PLATFORM_ID=1;
	public static String DEVICE=new String();
	public static String androidID=new String();
	public static String FOLDER_NAME="PhotoFram.es";
	public static int IMAGE_TYPE=50; 
	private static boolean hideAds=false;
	private boolean isolated = false;
	
	public static ImageLoader getImageLoader() {
		return imageLoader;
	}

	public boolean isIsolated() {
		return isolated;
	}
	
	/**
	 * Turns off Volley's response cache for every request; queue is null until Init runs.
	 */
	public static void addRequest(Request req)
	{
		req.setShouldCache(false);
		queue.add(req);
	}
	
	public void HideAds(boolean shw)
	{
		hideAds=shw;
	}
	
	public boolean isAdsHidden()
	{
		return hideAds;
	}
	
	public ICommandDoneCallback getUploadFCallback() {
		return uploadCallBack;
	}
	
	public void clearUploadFCallback() {
		uploadCallBack=null;
	}
	
	public PUser getUser() {
		return user;
	}
	/**
	 * Sends the sign-in event tagged with the current PID before storing the user; lastContext
	 * must already be set.
	 */
	public void setUser(PUser usr) {
		Tracker t = GAnalyticsHelper.getInstance(lastContext).getTracker();
		t.set("&uid", String.valueOf(Core.PID));
		t.send(new HitBuilders.EventBuilder()
		.setCategory(lastContext.getResources().getString(R.string.ga_event_category_social_engine))
		.setAction(lastContext.getResources().getString(R.string.ga_event_action_social_signin))
		.build());	
		this.user = usr;
	}
	
	/**
	 * Always saves the key; it goes to the server only with an active session, and otherwise
	 * setSigned sends it after sign-in.
	 */
	public void InitGCM(String key) {
		gcmKey=key;
		getPreferences().saveGCMKey(key);
		if(isSignin) {
	           RequestSetGCMKey req=new RequestSetGCMKey();
	           req.Request(key);
		}
	}
	
	public void SendGCMCommon(String key) {
		gcmKey=key;
		// only register when no generated key has been stored yet
		if (genkey.length() < 32) {
			TimeZone tz = TimeZone.getDefault();
			Calendar cal = GregorianCalendar.getInstance(tz);
			// Offset for the current instant, so daylight time is included, e.g. UTC+3 gives
			// 10800000 ms.
			int offsetInMillis = tz.getOffset(cal.getTimeInMillis());
			RequestSetGCMKeyCommon req=new RequestSetGCMKeyCommon();
			// Core listens so that onRequestOk can store the genkey the server returns.
			req.addOnFailCallback(this);
			req.addOnOkCallback(this);
			req.Request(gcmKey,lastContext.getResources().getInteger(R.integer.app_type),
					lastContext.getResources().getInteger(R.integer.lang),
					Locale.getDefault().toString(),offsetInMillis);
		}
	}
	
	/**
	 * Does nothing until a genkey exists; signed-in users' codes are shifted by 100, e.g. action 5
	 * is sent as 105.
	 */
	public void sendAction(int action) {
		if (!genkey.isEmpty()) {
			int xaction = action;
			if(this.isSigned()) xaction+=100;
			RequestAddAction req = new RequestAddAction();
			req.Request(genkey, xaction);
		}
	}
	
	/**
	 * Set by Init and setContext; RegisterUser and SigninUser update only lastContext.
	 */
	private Activity lastActivity;
	private Context lastContext;
	private Preferences prefs;
	private PUser user;
	private ICommandDoneCallback userLoadCallBack;
	private ICommandDoneCallback uploadCallBack;
	private String gcmKey="";
	public UPicture selPic;	
	
	private Core()
	{
	}
	
	public void setContext(Activity cont)
	{
		lastContext=cont;
		lastActivity=cont;
	}
	
	/**
	 * Clears the stored token and push key and resets the in-memory session; genkey is kept, so
	 * sendAction keeps working after logout.
	 */
	public void signOut()
	{
		Tracker t = GAnalyticsHelper.getInstance(lastContext).getTracker();
		t.send(new HitBuilders.EventBuilder()
		.setCategory(lastContext.getResources().getString(R.string.ga_event_category_social_engine))
		.setAction(lastContext.getResources().getString(R.string.ga_event_action_social_logout))
		.build());	
		prefs=new Preferences(lastContext);
		prefs.saveAuthToken(null);
		prefs.clearGCMKey();
		isSignin=false;
		user=null;
		PID=0;
		SID=null;
	}
	
	/**
	 * setSigned runs after SID and PID are assigned because it persists both values.
	 */
	public static void setSid(String _sid,int _id)
	{
		SID=_sid;
		PID=_id;
		Core.getInstance().setSigned();
	}

	public static String getSid()
	{
		return SID;
	}

	public static int getPid()
	{
		return PID;
	}
	
	public Boolean isSigned()
	{
		return isSignin;
	}
	
	public String getaID()
	{
		return androidID;
	}

	public Preferences getPreferences()
	{
		// Created lazily from lastContext; Init and setSigned replace it with a fresh instance.
		if(prefs==null)
		{
			prefs=new Preferences(lastContext);
		}
		return prefs;
	}

	public Preferences getPreferences(Context cont)
	{
		// The given context is used only when no Preferences exists yet; otherwise the cached one
		// is returned.
		if(prefs==null)
		{
			prefs=new Preferences(cont);
		}
		return prefs;
	}
	
	/**
	 * Preferences are built before genkey and the token are read from them. A stored token
	 * restores the session without a network call and logs a sign-in event. The request queue is
	 * created and its cache cleared before the ImageLoader wraps it with a disk cache.
	 */
	public void Init(Activity context,int type)
	{
		IMAGE_TYPE=type;
		FOLDER_NAME=context.getResources().getString(R.string.folder_name);
		lastContext=context;
		lastActivity=context;
		prefs=new Preferences(lastContext);
	    genkey = prefs.getGenKey();
		DEVICE=getDeviceName();
		androidID=Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
	    if(prefs.getAuthToken()!= null)
	    {
	    	SID=prefs.getAuthToken();
	    	PID=prefs.getUserID();
	    	isSignin=true;
	    	Tracker t = GAnalyticsHelper.getInstance(context).getTracker();
	    	t.set("&uid", String.valueOf(Core.PID));
	    	t.send(new HitBuilders.EventBuilder()
	    	.setCategory(context.getResources().getString(R.string.ga_event_category_social_engine))
	    	.setAction(context.getResources().getString(R.string.ga_event_action_social_signin))
	    	.build());	
	    }
	    queue = Volley.newRequestQueue(context);
		queue.getCache().clear();
		imageLoader = new ImageLoader(queue,new MyDiskCache(context));
		isolated = (context.getResources().getInteger(R.integer.isolated) == 1)?true:false;
	}

	
	private String getDeviceName() {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  // The check is case-sensitive, e.g. manufacturer "samsung" and model "SM-G900" give
		  // "Samsung SM-G900", while a model that already starts with the manufacturer name is
		  // used alone.
		  if (model.startsWith(manufacturer)) {
		    return capitalize(model);
		  } else {
			  return capitalize(manufacturer) + " " + model;		  
		  }
		}


	private String capitalize(String s) {
		  // Null or empty input returns "", and only the first character is changed.
		  if (s == null || s.length() == 0) {
		    return "";
		  }
		  char first = s.charAt(0);
		  if (!Character.isUpperCase(first)) {
			  s=Character.toUpperCase(first) + s.substring(1);
		  }
		  return s;
	}
	
	public void openSession(ICommandDoneCallback callBack)
	{
		// A signed-in user gets the callback at once; otherwise the callback is handed to the
		// login screen through its static field, with request code 100.
		if(isSignin)
		{
			callBack.onCommandDone();
		}
		else
		{
	        Intent intent= new Intent(lastActivity, LoginSelectorLayout.class);
	        LoginSelectorLayout.doneCallBack=callBack; 
	        lastActivity.startActivityForResult(intent,100);
		}		
	}
	
	public void ShowEventLog(int action)
	{
        Intent intent= new Intent(lastActivity, SimpleLog.class);
        intent.putExtra("act", action);
        lastActivity.startActivityForResult(intent,0x3c4);		
	}
	
	public void loadUserInfo(ICommandDoneCallback callBack)
	{
		// A cached user completes at once. Otherwise only one pending callback is kept, so a
		// second call made before the reply replaces the first.
		if(user!=null)
		{
			callBack.onCommandDone();
		}
		else
		{
			userLoadCallBack=callBack;
		    RequestUserInfo reqUserInfo=new RequestUserInfo(); 
		    reqUserInfo.addOnOkCallback(this);
		    reqUserInfo.addOnFailCallback(this);
		    reqUserInfo.Request(PID);
		}
	}
	
	public void uploadPicture(Context contex,String path,ICommandDoneCallback callBack)
	{
		// The callback is held here until the upload screen reads it through getUploadFCallback
		// and clears it.
		uploadCallBack=callBack;
        Intent intent= new Intent(contex, UploadPhoto.class);
        intent.putExtra("path", path);
        contex.startActivity(intent);		
	}	
	
	public void RegisterUser(Context context,String _mail,String _name,String _pass)
	{
		lastContext=context;
	    RequestRegister reg = new RequestRegister(); 
	    reg.addOnOkCallback(this);
	    reg.addOnFailCallback(this);
	    // The context must implement IRequestCallback, or this cast throws ClassCastException;
	    // both Core and the context receive the result.
	    reg.addOnFailCallback((IRequestCallback)context);
	    reg.addOnOkCallback((IRequestCallback)context);	    
	    reg.Request(context,_mail,_pass,_name,DEVICE);
	}
	
	public void SigninUser(Context context,String _mail,String _pass)
	{
		lastContext=context;
	    RequestSignIn reg = new RequestSignIn(); 
	    reg.addOnOkCallback(this);
	    reg.addOnFailCallback(this);
	    reg.addOnFailCallback((IRequestCallback)context);
	    reg.addOnOkCallback((IRequestCallback)context);	    
	    reg.Request(_mail,_pass);
	}
	
	public void openViewPic(UPicture selPic)
	{
		this.selPic=selPic;
        Intent searchIntent= new Intent(lastContext, ViewPicLayout.class);
        searchIntent.putExtra("from_start",1);
        lastActivity.startActivityForResult(searchIntent,111);		
	}

	/**
	 * Persists the current SID and PID so Init can restore the session later, then sends the push
	 * key if one has been received.
	 */
	public void setSigned() {		
		isSignin=true;
		prefs = new Preferences(lastContext);
		prefs.saveAuthToken(SID);
		prefs.saveUserID(PID);
		if (gcmKey.length()>0) {
            RequestSetGCMKey req=new RequestSetGCMKey();
            req.Request(gcmKey);
		}
	}
	
	@Override
	public void onRequestOk(BaseRequestData data) {
		switch(data.requestType){
			case Core.REQUEST_SIGNIN:
			case Core.REQUEST_REGISTER:
				// Saves the SID and PID already held in memory and marks the session active.
				isSignin=true;
				prefs=new Preferences(lastContext);
				prefs.saveAuthToken(SID);
				prefs.saveUserID(PID);
				break;
			case Core.REQUEST_SET_GCM_KEY_COMMON:
				// The reply must be a CVarContainer; the prefs field is used directly here, so
				// Init must have created it.
				genkey = ((CVarContainer)data).getString("genkey");
			    prefs.saveGenKey(genkey);
				break;
			case Core.REQUEST_USER_INFO:
				PUser us=(PUser)data;
				if(us!=null)
				{
					user=us;
					// The callback is cleared after it fires, so each loadUserInfo wait is
					// answered once.
					if(userLoadCallBack!=null) {
						userLoadCallBack.onCommandDone();
						userLoadCallBack=null;
					}
				}
				break;					
		}
	}

	@Override
	public void onRequestFail(ErrorResponse badAnsw) {
		switch(badAnsw.requestType){
			case Core.REQUEST_SIGNIN:
				break;
			case Core.REQUEST_REGISTER:
				break;
		}
	}	

	@Override
	public void onNewItems(BaseRequestData data) {
	}	
}
