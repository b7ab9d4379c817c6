/*
 * Signs the user in with email and password, Facebook or VK, then loads the signed-in user's
 * profile and returns to the caller. A social login first gets the user from the provider's SDK,
 * keeps them in OAuthUser and asks the server whether that account exists. If it exists, the login
 * is sent at once; if not, ConfirmRegisterLayout opens with request code 365 and the login is sent
 * when it returns RESULT_OK. Each Request* call reports to this activity's onRequestOk or
 * onRequestFail, where login successes lead to a RequestUserInfo call whose answer is stored in
 * Core before the activity finishes.
 */
package layouts;

import Requests.RequestIsFbExist2;
import Requests.RequestIsVKExist;
import Requests.RequestLoginFacebook2;
import Requests.RequestLoginVK;
import Requests.RequestUserInfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCaptchaDialog;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiUser;
import com.vk.sdk.api.model.VKUsersArray;
import com.vk.sdk.util.VKUtil;

import core.Core;

import data.CSocUserInfo;
import data.ErrorResponse;
import data.PExist;
import data.PUser;

import interfaces.BaseRequestData;
import interfaces.ICommandDoneCallback;
import interfaces.IRequestCallback;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import photofram.es.core.R;

import tools.GAnalyticsHelper;

/**
 * Serves as the IRequestCallback for every Request* object it creates, so all server replies,
 * whatever the login path, go through the two switch statements below.
 */
public class LoginSelectorLayout extends Activity implements IRequestCallback 
{

    /**
     * Shared by every network step: it is shown when a request starts and hidden or dismissed on
     * failure or completion; the null checks cover the window before onCreate builds it.
     */
    private ProgressDialog 	mDownloadProgressDialog;
	/**
	 * Static so it can be set before this activity starts; when non-null it runs once the user
	 * info has been stored, and null means nobody is notified.
	 */
	public static ICommandDoneCallback doneCallBack = null;
	/**
	 * Facebook read permissions the login needs; the email is later read from the GraphUser
	 * property "email".
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("email");
	
	/**
	 * Holds the pending social user from the provider lookup through the existence check and the
	 * confirmation screen; it is set to null once the login is sent or the confirmation screen
	 * returns.
	 */
	private CSocUserInfo OAuthUser = null;//first, who logged, to send info about him to the server
	/**
	 * Kept from the Facebook status callback so RequestFBUserLogin can issue the ids_for_business
	 * request; that method does nothing while this is null.
	 */
	private Session fbSession = null;//to get user ID's from different apps
	
	/**
	 * Returns false at the first element of subset missing from superset, else true, so an empty
	 * subset gives true; for example ["email"] against ["public_profile", "email"] gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Logs only the first entry of the fingerprint array VKUtil returns for this package.
		Log.i("VKFingerprint", VKUtil.getCertificateFingerprint(this, this.getPackageName())[0]);
		
		// A new or accepted token starts VKgetUser, an expired token restarts authorization with
		// the "photos" scope, and a denied authorization does nothing.
		VKSdk.initialize(new VKSdkListener() {
			@Override
            public void onTokenExpired(VKAccessToken expiredToken) {
				VKSdk.authorize("photos");
			}
			
			@Override
            public void onCaptchaError(VKError captchaError) {
				new VKCaptchaDialog(captchaError).show();
			}
			
			@Override
            public void onAccessDenied(VKError authorizationError) {
			}
			
			@Override
			public void onReceiveNewToken(VKAccessToken newToken) {
				VKgetUser(newToken);
			}
		
			@Override
			public void onAcceptUserToken(VKAccessToken token) {
				VKgetUser(token);
			}
		}, getResources().getString(R.string.vk_app_id));
		// Logs the Base64 SHA digest of each signing certificate; a missing package or digest
		// algorithm is silently ignored.
		try {
            String pkgName = getPackageName();
            PackageInfo info = getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.i("KeyHash:", keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
		
 		requestWindowFeature(Window.FEATURE_NO_TITLE);
	 	setContentView(R.layout.login_selector_form);
	 	

	 	// An already signed-in user leaves at once with result code 100.
	 	if(Core.getInstance().isSigned())
	 	{
	 		setResult(100);
	 		finish();
	 	}
	 	
		// Records a screen view named after this class.
		Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
		t.setScreenName(getClass().getName());
		t.send(new HitBuilders.AppViewBuilder().build());
	 	
	 	
	    Button faceBtn = (Button)findViewById(R.id.facebook);
		faceBtn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{

				//handle facebook login
				Session.openActiveSession(LoginSelectorLayout.this, true, new	 Session.StatusCallback() 
				{
					// callback when session changes state
					public void call(Session session, SessionState state, Exception exception) 
					{
						
						// Only an opened session goes on; other state changes, including failures,
						// are ignored here.
						if (session.isOpened()) 
			            {

			                // make request to the /me API
			                List<String> permissions = session.getPermissions();
			                // If "email" has not been granted, it is requested and this call
			                // returns; the status callback runs again when the session state
			                // changes after the permission dialog, which re-enters this branch.
			                if (!isSubsetOf(PERMISSIONS, permissions)) {
			                    Session.NewPermissionsRequest newPermissionsRequest = new Session
			                            .NewPermissionsRequest(LoginSelectorLayout.this, PERMISSIONS);
			                    session.requestNewReadPermissions(newPermissionsRequest);
			                    return;
			                }
							if(mDownloadProgressDialog != null)
					            mDownloadProgressDialog.show();
							
							// Stored before the /me request so that its callback can pass the
							// session on to RequestFBUserLogin.
							fbSession = session;
							
			                Request meRequest = Request.newMeRequest(session, new Request.GraphUserCallback() 
			                {

			                  public void onCompleted(GraphUser user, Response response) 
			                  {
			                      // On success the Graph user goes on to the server login; on
			                      // error the dialog is only hidden, with no message.
			                      if (response.getError() == null) 
			            		  {
			                		  RequestFBUserLogin(user);
			            		  }
			                	  else// fail
			                	  {
			                		  if(mDownloadProgressDialog != null)
			                			  mDownloadProgressDialog.hide();
			                	  }
			                  }
			                });
			                meRequest.executeAsync();
			            }
					}
				});
			}
		});
		Button vktn = (Button)findViewById(R.id.vk);
		vktn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// Starts VK authorization; the token comes back through the listener set in
				// onCreate, which calls VKgetUser.
				VKSdk.authorize("photos");
			}
		});

		Button forPass = (Button)findViewById(R.id.restore);
		forPass.setOnClickListener(new View.OnClickListener() 
		{
			//forgot
			public void onClick(View v) 
			{
				// Opens the restore page in InternalWeb with request code 100, so a result of 100
				// from it is handled like a successful login in onActivityResult.
				String url = "http://www.app-site.example/m/restorepass.php";
				 
				Intent searchIntent = new Intent(LoginSelectorLayout.this, InternalWeb.class);
				searchIntent.putExtra("url",url);
				LoginSelectorLayout.this.startActivityForResult(searchIntent, 100);
			  
			}
		});
		
        Button signOnBtn = (Button) findViewById(R.id.signin_btn);
        if(signOnBtn != null)
        {
            signOnBtn.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View arg0) 
                {
                	// Both fields are checked before deciding, so both errors can show at once;
                	// for example a valid email with the five-character password "12345" marks
                	// only the password and sends nothing.
                	boolean bDoRegister = true;
                	
                    EditText loginEd = (EditText) findViewById(R.id.email_txt);
                    if(!isEmailValid(loginEd.getText().toString()))
                    {
                    	bDoRegister = false;
                    	loginEd.setError(getString(R.string.invalid_email));
                    }
                    EditText passEd = (EditText) findViewById(R.id.pass_txt);
                    if(passEd.getText().length()<6)
                    {
                    	passEd.setError(getString(R.string.invalid_pass));
                    	bDoRegister = false;
                    }
                    if(bDoRegister)
                    {
                    	if(mDownloadProgressDialog != null)
                    		mDownloadProgressDialog.show();
                    	
                    	// Core gets this activity as its context before the sign-in is sent.
                    	Core.getInstance().setContext(LoginSelectorLayout.this);
                    	Core.getInstance().SigninUser(LoginSelectorLayout.this, loginEd.getText().toString(), passEd.getText().toString());
                    }
                }
            });
        }

		Button registerBtn = (Button)findViewById(R.id.register);
		registerBtn.setOnClickListener(new View.OnClickListener() 
		{
			//register
			public void onClick(View v) 
			{
				// Logs a register event, then opens RegisterLayout with request code 100, so it
				// shares the same result handling as the restore page.
				Tracker t = GAnalyticsHelper.getInstance(LoginSelectorLayout.this).getTracker();
		        t.send(new HitBuilders.EventBuilder()
		                .setCategory(getResources().getString(R.string.ga_event_category_social_engine))
		                .setAction(getResources().getString(R.string.ga_event_action_social_register))
		                .build());
		        
				Intent searchIntent = new Intent(LoginSelectorLayout.this, RegisterLayout.class);
				LoginSelectorLayout.this.startActivityForResult(searchIntent, 100);
			}
		});
		
        // Non-cancelable spinner; it is built after the click listeners, but none of them can run
        // before onCreate returns.
        mDownloadProgressDialog = new ProgressDialog(this);
        mDownloadProgressDialog.setMessage(getText(R.string.process));
        mDownloadProgressDialog.setIndeterminate(false);
        mDownloadProgressDialog.setMax(100);
        mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDownloadProgressDialog.setCancelable(false);//we do not allow to cancel the login
	}
	/**
	 * Shows the dialog, fetches the VK profile for the token's userId and passes the first parsed
	 * user to RequestVKUserLogin; an error hides the dialog and toasts the VK code and message,
	 * and a failed attempt only hides it.
	 */
	private void VKgetUser(VKAccessToken token) {
		if(mDownloadProgressDialog != null)
            mDownloadProgressDialog.show();
		
		VKRequest request = VKApi.users().get(VKParameters.from("user_ids", token.userId));
		request.executeWithListener(new VKRequest.VKRequestListener() {

			private static final long serialVersionUID = -4311712479562080606L;

			@Override
			public void onComplete(VKResponse response) {
				VKUsersArray usr = new VKUsersArray();

				try {
					usr.parse(response.json);
					// An empty user array or a JSON parse error sends nothing further.
					if(usr.size() > 0)//success
					{
						RequestVKUserLogin(usr.get(0));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onError(VKError error) {
				if(mDownloadProgressDialog != null)
                    mDownloadProgressDialog.hide();
				Toast.makeText(LoginSelectorLayout.this,
						String.format("VK Error %d: %s", error.errorCode, error.errorMessage), Toast.LENGTH_SHORT)
						.show();
			}
			@Override
			public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
				if(mDownloadProgressDialog != null)
                    mDownloadProgressDialog.hide();
			}
		});
	}
	public static boolean isEmailValid(String email) 
    {
	       boolean isValid = false;
	  
	       String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	       CharSequence inputStr = email;
	  
	       Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
	       Matcher matcher = pattern.matcher(inputStr);
	       if (matcher.matches()) 
	       {
	           isValid = true;
	       }
	       return isValid;
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		// Every result goes to the active Facebook session and to the VK helper before the
		// request-code switch.
		if (Session.getActiveSession() != null) {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        }

        VKUIHelper.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
	        case 64206:
	        {
	        	super.onActivityResult(requestCode, resultCode, data);
                Session.getActiveSession().onActivityResult(this, requestCode,
                    resultCode, data);
	        	break;
	        }
	        case 100:
	        {
	        	// Result 100 from the restore or register screen means the user is signed in, so
	        	// the profile for Core.getPid() is loaded next.
	        	if(resultCode == 100)//success login
	        	{
	        		if(mDownloadProgressDialog != null)
                        mDownloadProgressDialog.show();
	        		
			    	RequestUserInfo req = new RequestUserInfo();
			    	req.addOnOkCallback(this);
			    	req.addOnFailCallback(this);
			    	req.Request(Core.getPid());
	        	}
	        	break;
	        }
            case 365:
            {
                // Only RESULT_OK with a pending user sends the login; the "name" extra, if
                // present, replaces the name the user may have edited.
                if(resultCode == Activity.RESULT_OK)
                {
                    if(OAuthUser != null)
                    {
                        if(mDownloadProgressDialog != null)
                            mDownloadProgressDialog.show();

                        //checking if user corrected his name
                        String name = data.getStringExtra("name");
                        if(name != null)
                            OAuthUser.name = name;


                        // Facebook logins send id, name, email and the IDs JSON, while VK logins
                        // send id, name and photo.
                        switch(OAuthUser.type)
                        {
                            case CSUSER_FB:
                            {
                                RequestLoginFacebook2 reqFb = new RequestLoginFacebook2();
                                reqFb.addOnOkCallback(this);
                                reqFb.addOnFailCallback(this);
                                reqFb.Request(OAuthUser.id, OAuthUser.name, OAuthUser.email, OAuthUser.getIDSJson());
                                break;
                            }
                            case CSUSER_VK:
                            {
                                RequestLoginVK req = new RequestLoginVK();
                                req.addOnOkCallback(this);
                                req.addOnFailCallback(this);
                                req.Request(OAuthUser.id, OAuthUser.name, OAuthUser.photo);

                                break;
                            }
                        }
                    }
                }
                // Cleared on every return from the confirmation screen, so a cancel discards the
                // pending social user.
                OAuthUser = null;
                break;
            }
        }
    }

    /**
     * Asks the server whether this VK id exists, and the IS_VK_EXIST case in onRequestOk handles
     * the answer using the OAuthUser built here.
     */
    private void RequestVKUserLogin(VKApiUser usr){

        // A missing 100-pixel photo is sent as the literal "none".
        String photo = usr.photo_100;
        if(photo == null)
            photo = "none";

        RequestIsVKExist vkExist = new RequestIsVKExist();
        vkExist.addOnOkCallback(this);
        vkExist.addOnFailCallback(this);
        vkExist.Request(String.valueOf(usr.id));

        // The display name is the first and last name joined by one space.
        OAuthUser = CSocUserInfo.CreateVKUser((usr.first_name + " " + usr.last_name), String.valueOf(usr.id), photo);
    }

    /**
     * Builds the pending Facebook user, fetches their ids_for_business list, adds each entry to
     * fbIDs and then checks on the server whether any of those IDs exists.
     */
    private void RequestFBUserLogin(GraphUser usr)
    {            
        if(fbSession == null)
            return;

        OAuthUser = CSocUserInfo.CreateFBUser(usr.getName(), usr.getId(), (String) usr.getProperty("email"));

        new Request(
                fbSession,
                "/me/ids_for_business",
                null,
                HttpMethod.GET,
                new Request.Callback() {
                    public void onCompleted(Response response) {
                        // The Facebook session is closed and its token cleared as soon as this
                        // reply arrives, before the reply is parsed.
                        Session.getActiveSession().closeAndClearTokenInformation();
                        GraphObject graphObject = response.getGraphObject();
                        if (graphObject != null) {
                            JSONObject jsonObject = graphObject.getInnerJSONObject();
                            try {
                            // get the user's IDs in the business apps
                                JSONArray jArray = jsonObject.getJSONArray("data");

                                // Each entry gives one pair of its app's id and the user's id in
                                // that app; for example a data array of two entries adds two
                                // FBAccInfo objects.
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject json_obj = (JSONObject) jArray.get(i);

                                    JSONObject app_obj = (JSONObject) json_obj.get("app");

                                    // Entries are added only when fbIDs exists; the existence
                                    // check still runs with whatever getIDSJson returns.
                                    if(OAuthUser.fbIDs != null)
                                        OAuthUser.fbIDs.add(OAuthUser. new FBAccInfo(String.valueOf(app_obj.get("id")), String.valueOf(json_obj.get("id"))));

                                }

                                RequestIsFbExist2 fbExist = new RequestIsFbExist2();
                                fbExist.addOnOkCallback(LoginSelectorLayout.this);
                                fbExist.addOnFailCallback(LoginSelectorLayout.this);
                                fbExist.Request(OAuthUser.getIDSJson());

                            } catch (JSONException e) {
                                e.printStackTrace();
                                if(mDownloadProgressDialog != null)
                                    mDownloadProgressDialog.hide();
                            }
                        }
                        else if(mDownloadProgressDialog != null)
                            mDownloadProgressDialog.hide();
                    }
                }
        ).executeAsync();
    }
	
    @Override
    public void onRequestOk(BaseRequestData data) 
    {
    	// All four login replies lead to the same RequestUserInfo call, whose reply takes the
    	// REQUEST_USER_INFO branch.
    	switch(data.requestType){
    	
	    	case Core.REQUEST_SIGNIN:
	    	{
	    		//we should collect current users information
	    		RequestUserInfo req = new RequestUserInfo();
			    req.addOnOkCallback(this);
			    req.addOnFailCallback(this);
			    req.Request(Core.getPid());
			    
	    		break;
	    	}
	    	case Core.REQUEST_LOGIN_FB:
	    	{
	    		RequestUserInfo req = new RequestUserInfo();
			   	req.addOnOkCallback(this);
			    req.addOnFailCallback(this);
			    req.Request(Core.getPid());
	    		break;
	    	}
	    	case Core.REQUEST_LOGIN_VK:
	    	{
	    		RequestUserInfo req = new RequestUserInfo();
			    req.addOnOkCallback(this);
			    req.addOnFailCallback(this);
			    req.Request(Core.getPid());
	    		break;
	    	}
	    	case Core.REQUEST_LOGIN_FB_2:
	    	{
	    		RequestUserInfo req = new RequestUserInfo();
			    req.addOnOkCallback(this);
			    req.addOnFailCallback(this);
			    req.Request(Core.getPid());
	    		break;
	    	}
	    	case Core.REQUEST_USER_INFO:
	    	{
	    		// Stores the profile in Core, notifies doneCallBack, dismisses the dialog and
	    		// finishes with result 0.
	    		PUser user = (PUser) data;
	    		Core.getInstance().setUser(user);
	    		
	    		if(doneCallBack != null)
					doneCallBack.onCommandDone();
	    		
	    		if(mDownloadProgressDialog != null)
                    mDownloadProgressDialog.dismiss();
	    		
	    		setResult(0);
	    		finish();
	    		
	    		break;
	    	}
	    	
            // All four existence-check replies share this handling and are read as PExist.
            case Core.REQUEST_IS_FB_EXIST:
            case Core.REQUEST_IS_VK_EXIST:
            case Core.REQUEST_IS_WEIBO_EXIST:
            case Core.REQUEST_IS_FB_EXIST_MULTY:
            {
                PExist exi = (PExist) data;
                // An existing account is logged in at once by the type of the pending user, which
                // is then cleared; a new account keeps the pending user and opens the confirmation
                // screen, whose result comes back under request code 365.
                if(exi.isExist)//don't register
                {
                    if(OAuthUser != null)
                    {
                        switch(OAuthUser.type)
                        {
                            case CSUSER_FB:
                            {
                                RequestLoginFacebook2 reqFb = new RequestLoginFacebook2();
                                reqFb.addOnOkCallback(this);
                                reqFb.addOnFailCallback(this);
                                reqFb.Request(OAuthUser.id, OAuthUser.name, OAuthUser.email, OAuthUser.getIDSJson());
                                break;
                            }
                            case CSUSER_VK:
                            {
                                RequestLoginVK req = new RequestLoginVK();
                                req.addOnOkCallback(this);
                                req.addOnFailCallback(this);
                                req.Request(OAuthUser.id, OAuthUser.name, OAuthUser.photo);

                                break;
                            }
                        }

                        OAuthUser = null;
                    }

                }
                else{

                    if(OAuthUser != null){

                        if(mDownloadProgressDialog != null)
                            mDownloadProgressDialog.dismiss();

                        Intent searchIntent = new Intent(LoginSelectorLayout.this, ConfirmRegisterLayout.class);
                        searchIntent.putExtra("photo", OAuthUser.photo);
                        searchIntent.putExtra("name", OAuthUser.name);
                        LoginSelectorLayout.this.startActivityForResult(searchIntent, 365);
                    }
                }

                break;
            }
    	}
    }

    @Override
    public void onRequestFail(ErrorResponse badAnsw) 
    {
    	// The dialog is dismissed before any toast; code 2 shows the wrong login or password
    	// message, and every other code shows the server error message.
    	if(mDownloadProgressDialog != null)
            mDownloadProgressDialog.dismiss();
    	
    	
    	//we can add more error handlers
    	switch(badAnsw.code)
    	{
	    	case 2: //login failure
	    	{
	    		Toast.makeText(this, getString(R.string.wrong_auth_login_pass), Toast.LENGTH_SHORT).show();
	    		break;
	    	}
	    	default://unhandled error
	    	{
	    		Toast.makeText(this, getString(R.string.wrong_auth_serv_error), Toast.LENGTH_SHORT).show();
	    		break;
	    	}
    	}
    }
	/**
	 * No incremental items are expected from these requests, so this does nothing.
	 */
	@Override
	public void onNewItems(BaseRequestData data) 
    {

	}

	@Override
    protected void onResume() {
        super.onResume();

        // The VK SDK is given the current activity on resume and released on destroy.
        VKUIHelper.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VKUIHelper.onDestroy(this);
    }
}
