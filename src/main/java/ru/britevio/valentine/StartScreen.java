/*
 * Runs the app's start screen, and nearly all of its setup waits on the external storage write
 * permission. onCreate sends an analytics screen hit and asks for that permission. finishInit runs
 * once it is granted, whether straight away, through the permission callback, or when any started
 * activity returns. finishInit wires the buttons, starts Core with an app type code, fills the
 * film strip when online and sets up GCM registration. The isPermissGranted flag it sets gates
 * prepareUI, the lifecycle handlers and updateOwned. One "tryplus" banner view shows both GCM push
 * messages and promoted apps, and ads the user has dismissed are kept as a serialized id set in
 * the default shared preferences.
 */
package ru.britevio.valentine;

import DataHelpers.ContentHelper;
import DataHelpers.GoodsHelper;

import LanreRa.frameInfo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import core.Core;
import core.GCMContainer;
import core.UIHelper;

import interfaces.IAdReceiverCallback;
import interfaces.ICommandDoneCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import layouts.BillingV3Activity;
import layouts.FrameChooseLayout;
import layouts.GalleryAcivity;
import layouts.Info2Activity;
import layouts.MainActivity;
import layouts.StoreActivity;
import layouts.UserProfile;

import localdata.GCMMessage;

import tools.AdvInfo;
import tools.FileChecker;
import tools.GAnalyticsHelper;
import tools.ImageHelper;
import tools.ObjectSerializer;
import tools.PackageInfoHolder;
import tools.PkgInfo;
import tools.SettingsHolder;
import tools.UpdateUtils;

/**
 * Overrides the billing hooks of BillingV3Activity and takes promoted-app lists through
 * IAdReceiverCallback. finishInit registers this activity with PackageInfoHolder for those lists,
 * and onStop removes it.
 */
public class StartScreen extends BillingV3Activity implements IAdReceiverCallback {
    private static final String TAG = "StartScreen";

    /**
     * These request codes go to startActivityForResult. onActivityResult has its own branches only
     * for FRAMECHOOSE, USERPROFILE and code 55. Results for the other codes get only the shared
     * refresh steps.
     */
    public final static int USERPROFILE_INTENT_CODE = 200;
    public final static int FRAMECHOOSE_INTENT_CODE = 201;
    public final static int SYSINFO_INTENT_CODE = 202;
    public final static int STORE_INTENT_CODE = 203;
    public final static int MAINWORK_INTENT_CODE = 204;
    public static final int VIEWPIC_INTENT_CODE = 205;

    /**
     * Set in finishInit. It is nulled when the device is offline at that point, and later code
     * uses null as a sign to skip the UIHelper Clear and Refresh calls.
     */
    private LinearLayout baseLinearis;
    /**
     * Container that UIHelper.FillFilm fills; onPause empties it with removeAllViews.
     */
    private LinearLayout linearis;

    /**
     * Both dialogs are only read in onDestroy, where each one that is non-null is dismissed and
     * cleared.
     */
    private Dialog dialog = null;
    private Dialog advDialog = null;

    public final static String EXTRA_MESSAGE = "message";
    public final static String PROPERTY_REG_ID = "registration_id";
    /**
     * Created lazily, either in finishInit or on the background registration thread.
     */
    GoogleCloudMessaging gcm;
    /**
     * Holds the GCM registration id, taken from stored preferences or from a new registration.
     */
    String regid;
    String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Request code for the storage permission request; onRequestPermissionsResult matches on it.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_STOREGE = 1002;
    /**
     * Becomes true only in finishInit and is never set back to false, so once it is true the start
     * screen counts as initialised.
     */
    private boolean isPermissGranted = false;

    /**
     * Registered in onStart for the "photofram.es.GCM" action and unregistered in onStop. The
     * notifier panels therefore refresh from broadcasts only while the activity is started.
     */
    BroadcastReceiver gcmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            prepareNotifers();
        }
    };

    /**
     * Key in the private GCM preferences that holds the versionCode saved at registration;
     * getRegistrationId compares it with the current versionCode.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Request code passed to the Play Services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.start_screen);

        Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
        t.setScreenName(getClass().getName());
        t.send(new HitBuilders.AppViewBuilder().build());

        ContentHelper.getInstance(this);
        // The rest of the setup does not run here; it waits for askPermissions to reach
        // finishInit, directly or through a callback.
        askPermissions();
    }

    /**
     * Returns true only when the isolated integer resource is 0 and Play Services reports SUCCESS.
     * When isolated is non-zero it returns false without checking, and GCM is skipped. A
     * recoverable error shows the system dialog but still returns false, so registration does not
     * happen on this launch.
     */
    private boolean checkPlayServices() {
        boolean result = false;
        if(this.getResources().getInteger(R.integer.isolated)== 0) {
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (resultCode != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                            PLAY_SERVICES_RESOLUTION_REQUEST).show();
                } else {
                    Log.i("GCM", "gcm not enabled");
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * The key comes from Core's preferences, but the app version comes from this class's private
     * prefs. The result is empty when the key is empty or the versions differ. For example, stored
     * 12 and current 13 gives "", and finishInit then registers again.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = Core.getInstance().getPreferences(this).getGCMKey();
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }

        // The Integer.MIN_VALUE default means a missing entry cannot match any real versionCode,
        // so it counts as a version change.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    private SharedPreferences getGCMPreferences(Context context) {
        // The private preferences file is named after this class's simple name; in the shown code
        // it holds only the app version key.
        return getSharedPreferences(StartScreen.class.getSimpleName(),Context.MODE_PRIVATE);
    }

    /**
     * Returns the installed versionCode. A NameNotFoundException for this app's own package name
     * is wrapped in a RuntimeException.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * gcm.register blocks, so it runs in doInBackground. On success the id is stored and sent to
     * Core from the worker thread. An IOException skips both steps, so no version is saved and the
     * next launch tries again.
     */
    private void registerInBackground() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                String msg = "";
                try {

                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(StartScreen.this);
                    }
                    regid = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regid;
                    sendRegistrationIdToBackend();
                    storeRegistrationId(StartScreen.this, regid);
                    Core.getInstance().SendGCMCommon(regid);

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

        }.execute(null, null, null);
    }

    private void sendRegistrationIdToBackend() {

    }

    /**
     * Passes the id to Core.InitGCM and then records the current versionCode. The id itself is not
     * written to this prefs file; getRegistrationId reads it back through Core's preferences.
     * commit writes synchronously, which is acceptable here because this runs on the background
     * thread.
     */
    private void storeRegistrationId(Context context, String regId) {
        Core.getInstance().InitGCM(regId);
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }

    @Override
    protected void onNewIntent (final Intent intent){
        // setIntent is not called, so getIntent still returns the intent the activity was first
        // started with; only the notifier panels are refreshed.
        prepareNotifers();
    }

    private void preparePlusAdv(){

    }

    /**
     * Rebuilds the likes and comments panels from GCMContainer counts. A count above zero shows
     * the number and starts the icon animation; zero makes the panel INVISIBLE, which keeps its
     * layout space. Clicking stops the animation, calls Core.ShowEventLog with 1 for likes or 2
     * for comments, and cancels notification 786. Each call sets a new click listener in place of
     * the old one.
     */
    private void prepareNotifers(){

        RelativeLayout notiferLikes = (RelativeLayout) findViewById(R.id.notiferPanelHeart);
        if (GCMContainer.getInstance().getLikesCnt()> 0){
            notiferLikes.setVisibility(View.VISIBLE);
            TextView txtLikes = (TextView) findViewById(R.id.notif_like_text);
            int likesCount = GCMContainer.getInstance().getLikesCnt();
            txtLikes.setText(String.valueOf(likesCount));
            ImageView likeImg = (ImageView) findViewById(R.id.notif_like_img);
            // The icon's background is cast to AnimationDrawable, so the layout must give it an
            // animation-list background or the cast throws ClassCastException.
            AnimationDrawable frameAnimation =
                    (AnimationDrawable) likeImg.getBackground();
            frameAnimation.start();
            notiferLikes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView likeImg = (ImageView) findViewById(R.id.notif_like_img);
                    AnimationDrawable frameAnimation =        (AnimationDrawable) likeImg.getBackground();
                    frameAnimation.stop();
                    Core.getInstance().ShowEventLog(1);
                    NotificationManager notifManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notifManager.cancel(786);
                }
            });
        }else{
            notiferLikes.setVisibility(View.INVISIBLE);
        }

        RelativeLayout notiferComments = (RelativeLayout) findViewById(R.id.notiferPanelComm);
        if (GCMContainer.getInstance().getCommentsCnt()> 0){
            notiferComments.setVisibility(View.VISIBLE);
            TextView txtComm = (TextView) findViewById(R.id.notif_cmnt_text);
            int commentsCount = GCMContainer.getInstance().getCommentsCnt();
            txtComm.setText(String.valueOf(commentsCount));
            ImageView commImg = (ImageView) findViewById(R.id.notif_comm_img);
            AnimationDrawable frameAnimation =
                    (AnimationDrawable) commImg.getBackground();
            frameAnimation.start();
            notiferComments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView commImg = (ImageView) findViewById(R.id.notif_comm_img);
                    AnimationDrawable frameAnimation =        (AnimationDrawable) commImg.getBackground();
                    frameAnimation.stop();
                    Core.getInstance().ShowEventLog(2);
                    NotificationManager notifManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notifManager.cancel(786);
                }
            });
        }else{
            notiferComments.setVisibility(View.INVISIBLE);
        }

        // Only the last "other" message is shown, and there is no else branch. When the count is
        // zero the banner keeps whatever state it had, for example an ad that ShowAdv put up.
        if (GCMContainer.getInstance().getOtherCnt()> 0){
            final GCMMessage message = GCMContainer.getInstance().getLastOther();
            final RelativeLayout tryplusView = (RelativeLayout) findViewById(R.id.tryplus);
            // Marks the banner as in use; the cancel button and the action button both clear it.
            showingPush = true;
            tryplusView.setVisibility(View.VISIBLE);
            NotificationManager notifManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notifManager.cancel(786);
            tryplusView.setAnimation(null);
            // getHeight returns the last laid-out height. Before the view's first layout it is 0,
            // so the slide-down then covers no distance.
            TranslateAnimation animation = new TranslateAnimation(0,0, -tryplusView.getHeight(), 0);
            animation.setDuration(500);
            animation.setFillAfter(true);
            tryplusView.setAnimation(animation);
            ((TextView)tryplusView.findViewById(R.id.plusTitle)).setText(message.title);
            ((TextView)tryplusView.findViewById(R.id.plusDesc)).setText(message.message);
            ((TextView)tryplusView.findViewById(R.id.plusTry)).setText(message.btn.toUpperCase());
            // The icon is loaded from message.img and set into the banner's image view by
            // ImageHelper.
            ImageHelper.getInstance().setPicture((ImageView)tryplusView.findViewById(R.id.plusIcon), message.img, null, this);
            tryplusView.findViewById(R.id.plusCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View vi = findViewById(R.id.tryplus);
                    vi.clearAnimation();
                    vi.setVisibility(View.INVISIBLE);
                    showingPush = false;
                }
            });

            tryplusView.findViewById(R.id.plusTry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View vi = findViewById(R.id.tryplus);
                    vi.clearAnimation();
                    vi.setVisibility(View.INVISIBLE);
                    // a push without a link only opens the app, which is open
                    if (!message.url.isEmpty()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(message.url));
                        startActivity(intent);
                    }
                    showingPush = false;
                }
            });
        }
    }

    /**
     * Does nothing until permission is granted. It is called from finishInit, onStart,
     * onActivityResult and updateOwned, and each call rebuilds the remove-ads button and the login
     * or user panel from the current state.
     */
    private void prepareUI(){
        if (isPermissGranted) {
            // Runs PackageInfoHolder.Update again. finishInit has already called it, so it runs
            // twice during the first setup.
            PackageInfoHolder.getInstance(this).Update(this);

            LinearLayout btnsContainer = (LinearLayout) findViewById(R.id.lin_lay_btns_cont);
            btnsContainer.setVisibility(View.VISIBLE);

            Button remAdsbtn = (Button) findViewById(R.id.rem_ads_btn);
            // After removeView, findViewById returns null, so the button is taken out once and
            // later calls skip this block.
            if (remAdsbtn != null) {
                // Shown only when ads are not yet removed and the build is not isolated. A click
                // logs an analytics event and opens the store.
                if (!GoodsHelper.getInstance(this).isAdsRemoved() && !GoodsHelper.getInstance(this).isIsolated()) {
                    remAdsbtn.setVisibility(View.VISIBLE);
                    remAdsbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Tracker t = GAnalyticsHelper.getInstance(StartScreen.this).getTracker();
                            t.send(new HitBuilders.EventBuilder()
                                    .setCategory(StartScreen.this.getResources().getString(R.string.ga_event_category_Home_ads))
                                    .setAction(StartScreen.this.getResources().getString(R.string.ga_event_action_click_ads))
                                    .setLabel(StartScreen.this.getResources().getString(R.string.ga_event_label_noads_start_screen))
                                    .build());
                            Intent engineIntent = new Intent(StartScreen.this, StoreActivity.class);
                            startActivityForResult(engineIntent, STORE_INTENT_CODE);
                        }
                    });
                }else{
                    btnsContainer.removeView(remAdsbtn);
                }
            }

            ImageView login = (ImageView) findViewById(R.id.imageKey);

            final RelativeLayout usPanel = (RelativeLayout) findViewById(R.id.userPanel);

            // When offline, both the login key and the user panel are hidden.
            if (isOnline()) {

                // Signed in: shows the user's name if the user object is loaded, then slides the
                // panel down 100 px into place. A click opens UserProfile with Core.getPid() under
                // "id".
                if (Core.getInstance().isSigned()) {
                    if(Core.getInstance().getUser() != null) {
                        TextView usName = (TextView)findViewById(R.id.loginName);
                        usName.setText(Core.getInstance().getUser().name);
                    }
                    login.setVisibility(View.INVISIBLE);
                    login.setAnimation(null);
                    usPanel.setVisibility(View.VISIBLE);
                    TranslateAnimation animation = new TranslateAnimation(0,0, -100, 0);
                    animation.setDuration(500);

                    animation.setFillAfter(true);
                    usPanel.setAnimation(animation);
                    usPanel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent profileIntent = new Intent(StartScreen.this, UserProfile.class);
                            profileIntent.putExtra("id", Core.getPid());
                            startActivityForResult(profileIntent, USERPROFILE_INTENT_CODE);
                        }
                    });
                } else {
                    // Not signed in: the key icon slides in from 100 px to the left. A click opens
                    // a session through Core, and refreshPurchases runs when that finishes.
                    TranslateAnimation animation = new TranslateAnimation(-100,0, 0, 0);
                    animation.setDuration(500);
                    animation.setFillAfter(true);
                    login.setAnimation(animation);
                    login.setVisibility(View.VISIBLE);
                    usPanel.setAnimation(null);
                    usPanel.setVisibility(View.INVISIBLE);
                    login.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Core.getInstance().openSession(new ICommandDoneCallback() {
                                                               @Override
                                                               public void onCommandDone() {
                                                                   refreshPurchases();
                                                               }
                                                           }
                            );
                        }
                    });
                }
            } else{
                login.setVisibility(View.INVISIBLE);
                usPanel.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void setBillingSupported(boolean supp){

    }

    /**
     * Loads the set of dismissed ad ids from "shown_ads", defaulting to a serialized empty set,
     * and passes only the first ad not in that set to ShowAdv. Example: for ids [3,5,7] and a
     * stored set {3}, ShowAdv(5) runs. If ShowAdv then finds no package, nothing is shown and 7 is
     * not tried.
     */
    @Override
    public void onAdInfoReceived(ArrayList<AdvInfo> adList) {
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        HashSet<Integer> showedAds = (HashSet<Integer>) ObjectSerializer.deserialize(mPrefs.getString("shown_ads", ObjectSerializer.serialize(new HashSet<Integer>())));
        if (adList.size() > 0){
            for(AdvInfo advInfo: adList){
                if (showedAds.contains(advInfo.id)){
                    continue;
                }
                else{
                    ShowAdv(advInfo);
                    break;
                }
            }
        }
        preparePlusAdv();
    }

    /**
     * True when the active network is connected or connecting. A null NetworkInfo means there is
     * no active network and gives false.
     */
    private boolean isOnline(){
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Shows the banner only when appId is non-negative and PackageInfoHolder has a PkgInfo for it;
     * otherwise it does nothing. Non-empty alternative title and description replace the package's
     * own. The icon URL is ContentHelper's server prefix plus the package path.
     */
    private void ShowAdv(final AdvInfo adInfo){
        final int appId = adInfo.appToAd;
        final PkgInfo packToAd = PackageInfoHolder.getInstance(this).getPkgInfo(appId);
        if (appId >= 0 && packToAd != null){
            final RelativeLayout tryplusView = (RelativeLayout) findViewById(R.id.tryplus);
            showingPush = true;
            tryplusView.setVisibility(View.VISIBLE);
            NotificationManager notifManager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notifManager.cancel(786);
            tryplusView.setAnimation(null);
            TranslateAnimation animation = new TranslateAnimation(0,0, -tryplusView.getHeight(), 0);
            animation.setDuration(500);
            animation.setFillAfter(true);
            tryplusView.setAnimation(animation);
            // An empty altTitle or altDesc falls back to the package's aName or aDesc.
            if(packToAd.altTitle.isEmpty()){
                ((TextView)tryplusView.findViewById(R.id.plusTitle)).setText(packToAd.aName);
            }else {
                ((TextView) tryplusView.findViewById(R.id.plusTitle)).setText(packToAd.altTitle);
            }
            if(packToAd.altDesc.isEmpty()){
                ((TextView)tryplusView.findViewById(R.id.plusDesc)).setText(packToAd.aDesc);
            }else {
                ((TextView) tryplusView.findViewById(R.id.plusDesc)).setText(packToAd.altDesc);
            }
            ((TextView)tryplusView.findViewById(R.id.plusTry)).setText(getString(R.string.plus_try));
            ImageHelper.getInstance().setPicture((ImageView)tryplusView.findViewById(R.id.plusIcon), ContentHelper.getInstance(this).getServer() + packToAd.path, null, this);
            tryplusView.findViewById(R.id.plusCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View vi = findViewById(R.id.tryplus);
                    vi.clearAnimation();
                    vi.setVisibility(View.INVISIBLE);
                    showingPush = false;
                    // An id of -1 turns off the "try_plus_enabled" setting instead of recording
                    // the id; any other id is added to "shown_ads" so onAdInfoReceived skips it
                    // from then on.
                    if (adInfo.id == -1){
                        SettingsHolder.getInstance(StartScreen.this).putBool("try_plus_enabled", false);
                    }else {
                        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        // Reads the stored set again when clicked, adds the id (adding it again
                        // changes nothing because it is a set), and commits the set back as a
                        // serialized string.
                        HashSet<Integer> showedAds = (HashSet<Integer>) ObjectSerializer.deserialize(mPrefs.getString("shown_ads", ObjectSerializer.serialize(new HashSet<Integer>())));
                        showedAds.add(adInfo.id);
                        SharedPreferences.Editor ed = mPrefs.edit();
                        ed.putString("shown_ads", ObjectSerializer.serialize(showedAds));
                        ed.commit();
                    }
                }
            });

            tryplusView.findViewById(R.id.plusTry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View vi = findViewById(R.id.tryplus);
                    vi.clearAnimation();
                    vi.setVisibility(View.INVISIBLE);
                    // Records the dismissal the same way as cancel before opening the link, so a
                    // promoted app that was acted on is not offered again.
                    if (adInfo.id == -1){
                        SettingsHolder.getInstance(StartScreen.this).putBool("try_plus_enabled", false);
                    }else {
                        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                        HashSet<Integer> showedAds = (HashSet<Integer>) ObjectSerializer.deserialize(mPrefs.getString("shown_ads", ObjectSerializer.serialize(new HashSet<Integer>())));
                        showedAds.add(adInfo.id);
                        SharedPreferences.Editor ed = mPrefs.edit();
                        ed.putString("shown_ads", ObjectSerializer.serialize(showedAds));
                        ed.commit();
                    }
                    // Opens the package's marketLink with ACTION_VIEW, which lets the system
                    // choose the app that handles it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(packToAd.marketLink));
                    startActivity(intent);
                    showingPush = false;
                }
            });
        }
    }

    /**
     * Set while the banner is showing a push or an ad, and cleared when either banner button is
     * clicked.
     */
    private boolean showingPush = false;

    /**
     * If the permission is already held, finishInit runs at once. If Android says a rationale
     * should be shown, an explanation dialog appears, where OK requests the permission and Cancel
     * calls noAccess. Otherwise the permission is requested directly, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void askPermissions(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                showMessageOKCancel(getString(R.string.permission_explanation),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(StartScreen.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_WRITE_STOREGE);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                noAccess();
                            }
                        });
            }else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_STOREGE);
            }
        }else{
            finishInit();
        }
    }

    /**
     * Builds an AlertDialog with the given message, where OK runs okListener and Cancel runs
     * cancelListener.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(StartScreen.this)
                .setMessage(message)
                .setPositiveButton(getString(android.R.string.ok), okListener)
                .setNegativeButton(getString(android.R.string.cancel), cancelListener)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only one permission is requested, so only grantResults[0] is checked. An empty array
            // means the request was cancelled and leads to noAccess.
            case MY_PERMISSIONS_REQUEST_WRITE_STOREGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    finishInit();
                } else {
                    noAccess();
                }
                return;
            }
        }
    }

    /**
     * Progress spinner set in finishInit. onResume uses it only when baseLinearis is non-null, and
     * that is true only after finishInit has run.
     */
    private ProgressBar processRotator;

    /**
     * Sets up everything that needs the permission. It registers for ads, hides the no-access
     * panel, marks permission granted, wires the start, gallery and info buttons, then starts
     * Core, loads content and handles GCM. The flag is set before the final prepareUI, which
     * returns early without it.
     */
    private void finishInit(){
        // This is the only place the ad callback is added, and onStop removes it.
        PackageInfoHolder.getInstance(this).addAdvCallback(this);
        PackageInfoHolder.getInstance(this).Update(this);
        findViewById(R.id.noaccess).setVisibility(View.INVISIBLE);
        isPermissGranted = true;

        findViewById(R.id.imageView1Alt).setVisibility(View.GONE);
        findViewById(R.id.imageView1).setVisibility(View.VISIBLE);

        processRotator = (ProgressBar)findViewById(R.id.progressBar2);
        processRotator.setVisibility(View.VISIBLE);

        Button startbtn = (Button)findViewById(R.id.start_btn);
        startbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent engineIntent = new Intent(StartScreen.this, FrameChooseLayout.class);
                startActivityForResult(engineIntent, FRAMECHOOSE_INTENT_CODE);
            }
        });

        findViewById(R.id.gallery_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(StartScreen.this, GalleryAcivity.class));
            }
        });

        ImageButton infoBtn = (ImageButton)findViewById(R.id.infoButton);
        infoBtn.setVisibility(View.VISIBLE);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent engineIntent = new Intent(StartScreen.this, Info2Activity.class);
                startActivityForResult(engineIntent, SYSINFO_INTENT_CODE);
            }
        });
        // FileChecker.Init and the UpdateUtils constructor are called only for their side effects;
        // the new UpdateUtils object is not kept.
        FileChecker.Init(this);
        new UpdateUtils(this);

        // Turns the app_type integer resource into the code passed to Core.Init. For example, 4
        // gives 90, both 6 and 7 give 70, and any value outside 0..12 keeps 99.
        int myphType = 99;
        switch (this.getResources().getInteger(R.integer.app_type)){
            case 0:
                myphType = 10;
                break;
            case 1:
                myphType = 20;
                break;
            case 2:
                myphType = 30;
                break;
            case 3:
                myphType = 40;
                break;
            case 4:
                myphType = 90;
                break;
            case 5:
                myphType = 60;
                break;
            case 6:
                myphType = 70;
                break;
            case 7:
                myphType = 70;
                break;
            case 8:
                myphType = 80;
                break;
            case 9:
                myphType = 81;
                break;
            case 10:
                myphType = 100;
                break;
            case 11:
                myphType = 110;
                break;
            case 12:
                myphType = 120;
                break;
        }

        // Core.Init runs before every later Core call in this method, including loadUserInfo, the
        // isSigned check in prepareUI and SendGCMCommon.
        Core.getInstance().Init(this, myphType);
        findViewById(R.id.scrollContainer).setVisibility(View.VISIBLE);

        baseLinearis = (LinearLayout)findViewById(R.id.base_linearis);
        // When offline, the film strip is hidden and both layout fields are nulled. From then on
        // this activity instance skips the UIHelper Clear and Refresh calls and the profile clear,
        // and the strip is not filled again when the network comes back.
        if(!isOnline()) {
            baseLinearis.setVisibility(View.GONE);
            processRotator.setVisibility(View.INVISIBLE);
            Toast.makeText(this, getString(R.string.net_error), Toast.LENGTH_SHORT).show();
            baseLinearis = null;
            linearis = null;
        }else {
            processRotator.setVisibility(View.VISIBLE);
            baseLinearis.setVisibility(View.INVISIBLE);
            linearis = (LinearLayout) findViewById(R.id.linearis);
            // When filling finishes, the spinner is hidden, the strip is shown, and the snapshot
            // background that onPause may have set is removed.
            UIHelper.getInstance().FillFilm(this, linearis, new ICommandDoneCallback() {
                @Override
                public void onCommandDone() {
                    processRotator.setVisibility(View.INVISIBLE);
                    baseLinearis.setVisibility(View.VISIBLE);
                    ((RelativeLayout) findViewById(R.id.scrollContainer)).setBackgroundDrawable(null);
                }
            });

            // refreshPurchases runs once the user info has loaded.
            Core.getInstance().loadUserInfo(new ICommandDoneCallback(){
                @Override
                public void onCommandDone(){
                    refreshPurchases();
                }
            });
        }

        prepareUI();
        prepareNotifers();

        // A cached registration id goes to Core right away; an empty id starts a background
        // registration.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            regid = getRegistrationId(this);

            if (regid.isEmpty()) {
                registerInBackground();
            }else{
                Core.getInstance().SendGCMCommon(regid);
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Shows the no-access panel. Its settings button opens this app's details screen with request
     * code 9987. When the user returns, onActivityResult checks the permission again and runs
     * finishInit if it has been granted.
     */
    private void noAccess(){
        findViewById(R.id.noaccess).setVisibility(View.VISIBLE);
        findViewById(R.id.button_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String pkgname = getPackageName();
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.parse("package:" + pkgname);
                intent.setData(uri);
                startActivityForResult(intent, 9987);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked for every request code, so coming back from the settings screen with the
        // permission granted finishes setup; the flag stops finishInit from running twice.
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && !isPermissGranted){
            finishInit();
        }
        // After any returning activity, Core's context is pointed back at this activity, and the
        // UI, notifiers and purchases are refreshed before the branch for each request code.
        if (isPermissGranted) {
            Core.getInstance().setContext(this);
            prepareUI();
            prepareNotifers();
            refreshPurchases();
            preparePlusAdv();
            switch (requestCode) {
                // When request 55 comes back with result code 66, this activity is also finished.
                case 55:
                    if (resultCode == 66) {
                        finish();
                    }
                    break;
                case FRAMECHOOSE_INTENT_CODE:
                    if (resultCode == Activity.RESULT_OK) {
                        // A FrameChooseLayout result carries a serializable "frame_info". When it
                        // is present, MainActivity opens with it under MAINWORK_INTENT_CODE.
                        frameInfo info = (frameInfo) data.getSerializableExtra("frame_info");
                        if (info != null) {
                            Intent engineIntent = new Intent(this, MainActivity.class);
                            engineIntent.putExtra("frame_info", info);
                            startActivityForResult(engineIntent, MAINWORK_INTENT_CODE);
                        }
                    }
                    break;
                case USERPROFILE_INTENT_CODE:
                    if (resultCode == Activity.RESULT_OK) {
                        // A missing "requre_clear" extra counts as true. The clear happens only
                        // when the film strip was set up, meaning baseLinearis is non-null.
                        boolean needClear = data.getBooleanExtra("requre_clear", true);
                        if(baseLinearis != null) {
                            UIHelper.getInstance().clear(needClear);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Draws the view at its current size into a new ARGB_8888 bitmap, after laying it out again at
     * its current bounds. Bitmap.createBitmap throws for a zero width or height, which is why
     * onPause checks both first.
     */
    public static Bitmap loadBitmapFromView(View v) {
        Bitmap b = Bitmap.createBitmap( v.getWidth(), v.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
        v.draw(c);
        return b;
    }

    /**
     * Takes a snapshot of the scroll container and sets it as the container's background, so the
     * last drawn image stays in place while the film views are cleared, removed and hidden. Only a
     * laid-out container with a non-zero size is captured.
     */
    @Override
    public void onPause() {
        if (isPermissGranted) {
            RelativeLayout scroll = ((RelativeLayout) findViewById(R.id.scrollContainer));
            if (scroll.getWidth() > 0 && scroll.getHeight() > 0) {
                scroll.setBackgroundDrawable(new BitmapDrawable(getResources(), loadBitmapFromView(scroll)));
            }
            if(baseLinearis!= null){
                UIHelper.getInstance().Clear();
            }

            if(linearis != null){
                linearis.removeAllViews();
            }
            if(baseLinearis!= null){
                baseLinearis.setVisibility(View.INVISIBLE);
            }
        }
        super.onPause();
    }

    /**
     * When the strip was set up, shows the spinner and asks UIHelper to refresh the content that
     * onPause cleared.
     */
    @Override
    public void onResume(){
        super.onResume();
        if (isPermissGranted) {
            if (baseLinearis != null) {
                processRotator.setVisibility(View.VISIBLE);
                UIHelper.getInstance().Refresh();
            }
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Paired with the unregisterReceiver call in onStop, so the receiver is registered only
        // while the activity is started. prepareUI does nothing until permission is granted.
        registerReceiver(gcmReceiver, new IntentFilter("photofram.es.GCM"));
        prepareUI();
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Removes the ad callback that finishInit added, and the GCM receiver registered in
        // onStart.
        PackageInfoHolder.getInstance(this).remAdvCallback(this);
        unregisterReceiver(gcmReceiver);
    }

    @Override
    protected void onDestroy(){
        // Clears UIHelper only when the strip was set up, then dismisses any dialog that is still
        // open.
        if(baseLinearis != null) {
            UIHelper.getInstance().Clear();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if(advDialog != null){
            advDialog.dismiss();
            advDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Once permission is granted, passes the ads-removed state to Core.HideAds and rebuilds the
     * UI, so the remove-ads button is taken out after a purchase. It always returns false.
     */
    @Override
    protected boolean updateOwned(){
        if (isPermissGranted) {
            Core.getInstance().HideAds(GoodsHelper.getInstance(this).isAdsRemoved());
            prepareUI();
        }
        return false;
    }
}
