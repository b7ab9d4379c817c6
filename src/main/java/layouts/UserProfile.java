/*
 * Shows the signed-in user's profile: a header with avatar, name and counters, and a three-page
 * pager of uploaded pictures, liked pictures and settings, switched by three pseudo tab buttons.
 * The two picture lists are paged requests, each bound to its list view through a PagedAdapter.
 * Every server request registers this activity as its callback, and onRequestOk and onRequestFail
 * dispatch on requestType. Changing the avatar runs as a chain: gallery pick, copy to a cache
 * file, CropImage, then AvatarUploader. picToDel and picToDislike carry the id of the picture
 * being acted on between the user's tap and the server reply.
 */
package layouts;

import Requests.AvatarUploader;
import Requests.RequestDelPhoto;
import Requests.RequestLikedPhotoPaged;
import Requests.RequestLogout;
import Requests.RequestPicByOwnerPaged;
import Requests.RequestRemLike;
import Requests.RequestUpdateName;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import data.CVarContainer;
import data.ErrorResponse;
import data.PUser;
import data.RequestParam;
import data.UPicture;

import eu.janmuller.android.simplecropimage.CropImage;

import interfaces.BaseRequestData;
import interfaces.ICommandDoneCallback;
import interfaces.IIDCallback;
import interfaces.IObjectCallback;
import interfaces.IRequestCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import photofram.es.core.R;

import tools.GAnalyticsHelper;
import tools.ImageHelper;
import tools.PagedAdapter;
import tools.SharedBuffer;
import tools.StreamCopier;
import tools.UserStorage;

import ui.PicturesInListAdapter;
import ui.SamplePagerAdapter;

public class UserProfile extends Activity implements IRequestCallback, ViewPager.OnPageChangeListener {
	/**
	 * Request codes that onActivityResult uses to tell a gallery result from a crop result; both
	 * differ from the 300 used when opening LookLayout.
	 */
	final private static int REQUEST_CODE_GALLERY    = 860;
	final private static int REQUEST_CODE_CROP_IMAGE = 861;

	/**
	 * Path of the cached copy of the picked image. The gallery branch sets it, the crop launch
	 * reads it, and it is reset to null once the upload starts.
	 */
	private String newAvaPath = null;
	private Uri mImageCaptureUri;

	/**
	 * Id of the uploaded picture chosen for deletion; 0 means none pending. onRequestOk removes
	 * that row, then resets the id to 0.
	 */
	private long picToDel = 0;

	private TextView  nameUpdText;
	private ImageButton  nameUpdBtn;
	private ProgressBar  nameUpdProgress;
	/**
	 * Id of the liked picture whose like is being removed; 0 means none pending. It is cleared the
	 * same way as picToDel.
	 */
	private long picToDislike = 0;

	/**
	 * Kept in a field so the listeners created in onShow and onDestroy can reach the dialog. Each
	 * tap on the edit button replaces it.
	 */
	private AlertDialog editNameDialog;

	/**
	 * Likes tab: the paged request, the adapter built over its data, the controller joining them
	 * to the list, and the loading footer.
	 */
	private PagedAdapter likedController;
	private PicturesInListAdapter adapterLikedPhotos;
	private RequestLikedPhotoPaged requestLikedPhotos;
	private LinearLayout likadPhotosLoadingFooter;

	/**
	 * Uploads tab, wired the same way as the likes tab.
	 */
	private PagedAdapter uploadedController;
	private PicturesInListAdapter adapterPicByOwner;
	private RequestPicByOwnerPaged requestPicByOwner;
	private LinearLayout picByOvnerLoadingFooter;

	/**
	 * Tab titles given to SamplePagerAdapter. onCreate fills entries 0 to 2, one per pager page.
	 * The array is static, so every instance shares it.
	 */
	public static final String[] CONTENT = new String[5];

	/**
	 * Strip that holds the tab buttons; onPageSelected scrolls it to one edge so the highlighted
	 * button stays visible.
	 */
	private HorizontalScrollView scroll;

	private ListView     tab1_grid;
	private ListView     tab4_grid;

	private AdView avUserProf;

	private ViewPager viewPager;
	/**
	 * Set to true only when the show-only-same checkbox is toggled. Back returns it to the caller
	 * as the "requre_clear" extra.
	 */
	private boolean settingWasChanged;
	/**
	 * Pseudo tab buttons for pager pages 0, 1 and 2.
	 */
	private RelativeLayout btn1;
	private RelativeLayout btn4;
	private RelativeLayout btn5;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_profile);
		// Registers this activity as Core's context before the Core and UserStorage calls below.
		Core.getInstance()
		        .setContext(this);

		avUserProf=(AdView)findViewById(R.id.adViewUserProf);
		settingWasChanged = false;

		Tracker t = GAnalyticsHelper
						.getInstance(this)
						.getTracker();

		t.setScreenName(this.getClass()
							.getName());
		t.send(new HitBuilders.AppViewBuilder().build());

		// When ads are hidden the banner is removed from the layout; otherwise an ad is loaded.
		// onPause, onResume and onDestroy pass the lifecycle on to the banner.
		if (Core.getInstance()
				.isAdsHidden()) {
			avUserProf.setVisibility(View.GONE);
		} else {
			AdRequest adRequest = new AdRequest.Builder().build();
			avUserProf.loadAd(adRequest);
		}

		// Stays 0 when the intent has no extras. It is sent as "pid" to the likes request and as
		// "uid" to the uploads request.
		int userID = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			userID = extras.getInt("id");
		}

		CONTENT[0] = "Uploads";
		CONTENT[1] = "Likes";
		CONTENT[2] = "Settings";

		// Field codes: 1 = name, 2 = picture, 3 = likes count, 4 = uploads count
		UserStorage.getInstance()
			.fillUserField(Core.getPid(),
			               UserStorage.USER_FIELD_IMG,
			               findViewById(R.id.usrPic),
			               this);
		UserStorage.getInstance()
			.fillUserField(Core.getPid(),
			               UserStorage.USER_FIELD_NAME,
			               findViewById(R.id.user_name),
			               this);
		UserStorage.getInstance()
			.fillUserField(Core.getPid(),
			               UserStorage.USER_FIELD_LIKES,
			               findViewById(R.id.textLikesCnt),
			               this);
		UserStorage.getInstance()
			.fillUserField(Core.getPid(),
			               UserStorage.USER_FIELD_UPLOADS,
			               findViewById(R.id.textUploadsCnt),
			               this);

		// Tapping the avatar starts the avatar change: any image content is requested with
		// REQUEST_CODE_GALLERY, and onActivityResult continues from there.
		findViewById(R.id.usrPic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent photoPickerIntent =
				        new Intent(Intent.ACTION_GET_CONTENT);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent,
				                       REQUEST_CODE_GALLERY);

			}
		});

		scroll = (HorizontalScrollView) findViewById(R.id.hor_listview);
		viewPager = (ViewPager) findViewById(R.id.pager);

		LayoutInflater inflater = LayoutInflater.from(this);
        
        // Both list pages are inflated from the same layout. Each page's listView1 is found
        // through its own page view, so the two lists stay separate.
        View page0 = inflater.inflate(R.layout.follow_list_layout, null);
        View page3 = inflater.inflate(R.layout.follow_list_layout, null);
		View page5 = inflater.inflate(R.layout.settings_layout, null);
        // Used below to inflate the loading footers of both lists.
        LayoutInflater systemInflater = 
        		(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Name row on the settings page. While a name update is pending, the text and the edit
        // button are hidden and the progress bar is shown. The reply, or its failure, restores the row.
        nameUpdProgress = (ProgressBar) page5.findViewById( R.id.nameProgress );
        nameUpdText = (TextView) page5.findViewById( R.id.nameText );
	    UserStorage.getInstance().fillUserField( Core.getPid(), UserStorage.USER_FIELD_NAME, nameUpdText, this );

	    nameUpdBtn = (ImageButton) page5.findViewById( R.id.nameEdit );	    
	    // Builds a new dialog on every tap. OK and Cancel get null listeners here, and the real OK
	    // handler is attached in onShow, once the dialog's buttons exist.
	    nameUpdBtn.setOnClickListener( new View.OnClickListener() {	    	
	    	public void onClick(View v) {	
	    		  AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UserProfile.this);

	    	        LayoutInflater inflater = UserProfile.this.getLayoutInflater();
	    	        dialogBuilder
	    	            .setView(inflater.inflate(R.layout.edit_name_dialog, null))
	    	            .setPositiveButton(android.R.string.ok, null)
	    	            .setNegativeButton(android.R.string.cancel, null);

	    	        editNameDialog = dialogBuilder.create();

	    	        editNameDialog.setOnShowListener(new DialogInterface.OnShowListener() {
	    	            @Override
	    	            public void onShow(DialogInterface dialog)
	    	            {
	    	                // Prefills the field with the current name and puts the cursor after
	    	                // its last character.
	    	                final EditText nameEdTxt = (EditText)editNameDialog.findViewById(R.id.edit_name_txt);

	    	                nameEdTxt.setText(nameUpdText.getText());
	    	                nameEdTxt.setSelection(nameEdTxt.getText().length());

	    	                // Any edit clears the error set by a rejected OK press.
	    	                nameEdTxt.addTextChangedListener(new TextWatcher() {
	    	   		    		  public void afterTextChanged(Editable s) {}
	    	   		    		  public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
	    	   		    		  public void onTextChanged(CharSequence s, int start, int before, int count) {	    
	    	   		    			  ((EditText)editNameDialog.findViewById(R.id.edit_name_txt)).setError(null);
	    	   		     		  }
	    	   		    	  });

	    	                // Replace the default positive handler so the dialog stays open on invalid input
	    	                Button b = editNameDialog.getButton(AlertDialog.BUTTON_POSITIVE);
	    	                b.setOnClickListener(new View.OnClickListener()
	    	                {
	    	                    @Override
	    	                    public void onClick(View view)
	    	                    {
	    	                    	EditText nameEd = (EditText)editNameDialog.findViewById(R.id.edit_name_txt);

	    	                    	// Lengths 3 to 30 inclusive are accepted. For example, "Al"
	    	                    	// (length 2) gets the error and the dialog stays open, while a
	    	                    	// 3-character name is sent.
	    	                    	int nameLength = nameEd.getText().length();
	    	                    	if (nameLength < 3 || nameLength > 30) {	    	                    		
	    	                    		nameEd.setError( getString(R.string.too_short_name) );
	    	                    	}
	    	                    	else
	    	                    	{
		    	                    	// The reply comes back through onRequestOk with
		    	                    	// requestType 34, which stores the new user and restores
		    	                    	// the name row.
		    	                    	RequestUpdateName req = new RequestUpdateName();

		    							req.addOnOkCallback( UserProfile.this );
		    							req.addOnFailCallback( UserProfile.this );

		    							req.Request( nameEd.getText().toString() );
		    	                    
	    	                    	    // Hides the name row and shows progress until the reply
	    	                    	    // arrives. The text is cleared so the old name does not
	    	                    	    // show.
	    	                    	    nameUpdProgress.setVisibility( View.VISIBLE );
	    	                    	    nameUpdBtn.setVisibility( View.INVISIBLE );
	    	                    	    nameUpdText.setVisibility( View.INVISIBLE );
	    	                    	    nameUpdText.setText( "" );	    		 	 
	    	                    		editNameDialog.dismiss();
	    	                    	}
	    	                    }
	    	                });
	    	            }
	    	        });

	    	        editNameDialog.show();
	    	}	    	
	    });

	    // Logout ends the same way on success and on failure: the user is signed out and the
	    // activity finishes.
	    Button logoutBtn = (Button) page5.findViewById( R.id.logoutBtn );
	    logoutBtn.setOnClickListener( new View.OnClickListener() {	    	
	    	public void onClick(View v) {	    		
	    		RequestLogout req = new RequestLogout();

				req.addOnOkCallback( UserProfile.this );
				req.addOnFailCallback( UserProfile.this );

				req.Request();
	    	}	    	
	    });
	    
	    // In isolated mode the likes and comments checkboxes are hidden. Otherwise they show the
	    // stored preference, and each toggle is saved at once.
	    CheckBox chBoxLikes = (CheckBox) page5.findViewById( R.id.checkBox1 );
	    
	    if (Core.getInstance().isIsolated())
	    	chBoxLikes.setVisibility( View.GONE );
	    else
	    {
		    chBoxLikes.setChecked( Core.getInstance().getPreferences().getShowLikes() );
			chBoxLikes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Core.getInstance().getPreferences().saveShowLikes( isChecked );
				}
			});
	    }	    

	    CheckBox chBoxCmnt = (CheckBox) page5.findViewById( R.id.checkBox2 );
	    
	    if (Core.getInstance().isIsolated())
	    	chBoxCmnt.setVisibility( View.GONE );
	    else
	    {
	    	chBoxCmnt.setChecked( Core.getInstance().getPreferences().getShowComments() );
		    chBoxCmnt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Core.getInstance().getPreferences().saveShowComments( isChecked );
				}
			});
	    }
	    
	    CheckBox chBoxShowOnly = (CheckBox) page5.findViewById( R.id.checkBoxType );
	    
	    // An app_type of -1 hides the checkbox. Any other value builds its label from two strings
	    // around getTypeName(app_type); for example, app_type 2 looks up the string
	    // "frame_2_type".
	    int app_type = getResources().getInteger(R.integer.app_type);
	    if (app_type == -1)
	    	chBoxShowOnly.setVisibility( View.GONE );
	    else
	    {
	    	chBoxShowOnly.setChecked( Core.getInstance().getPreferences().getShowOnlySame() );

	    	chBoxShowOnly.setText( getResources().getString(R.string.show_only_same_1) + " "
	    	                     + getTypeName( app_type ) + " "
	    	                     + getResources().getString(R.string.show_only_same_2));

	    	chBoxShowOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Marks the change so Back reports it to the caller.
					settingWasChanged = true;

					Core.getInstance().getPreferences().saveShowOnlySame( isChecked );
				}
			});
	    }

		// Sets up the likes tab: its list, its footer, and a request created only when none exists
		// yet, initialised with userID as "pid".
		tab4_grid = (ListView) page3.findViewById(R.id.listView1);
		likadPhotosLoadingFooter = (LinearLayout ) systemInflater.inflate(R.layout.loading, null);

		if (requestLikedPhotos == null)
			requestLikedPhotos = new RequestLikedPhotoPaged();

		ArrayList<RequestParam> paramsL = new ArrayList<>();
		paramsL.add(new RequestParam("pid", userID));

		requestLikedPhotos.Init(paramsL);

		// Only success is registered. onRequestOk case 12 copies the request's item count into the
		// likes counter.
		requestLikedPhotos.addOnOkCallback( this );

		adapterLikedPhotos = new PicturesInListAdapter( this,
		                                                R.layout.picture_row_layout, 
		                                                requestLikedPhotos.getData(),
		                                                PicturesInListAdapter.PIC_IN_LIST_DISLIKE,
		                                                new IIDCallback() 		            		
		            		                             {
		            		                                 // Remove-like action. The id is stored in
		            		                                 // picToDislike so that onRequestOk case 8 can drop
		            		                                 // the row and lower the counter.
		            		                                 @Override
								public void onDone(int id) {
									picToDislike = id;

									RequestRemLike req = new RequestRemLike();

									req.addOnOkCallback( UserProfile.this );
									req.addOnFailCallback( UserProfile.this );

									req.Request( UserProfile.this, picToDislike );
								}
		            		                             },
		            		                             new IObjectCallback() 		            		
						                             {
								                     @Override
														public void onDone( Object id ) {
															
														// Opens the picture in LookLayout. The picture is
														// pushed into SharedBuffer and the returned id
														// travels as "bufID". onActivityResult ignores
														// request code 300.
														UPicture cur_element = (UPicture)id;

														Intent intent = new Intent(UserProfile.this, LookLayout.class);
														intent.putExtra("bufID", SharedBuffer.getInstance().push(cur_element));
														startActivityForResult(intent, 300);
													}
						                             });

		
		// Joins the likes request, adapter, list and footer for paged loading.
		likedController = new PagedAdapter(requestLikedPhotos, adapterLikedPhotos,	tab4_grid, likadPhotosLoadingFooter);

		// Sets up the uploads tab the same way, with userID sent as "uid".
		tab1_grid = (ListView) page0.findViewById(R.id.listView1);
		picByOvnerLoadingFooter = (LinearLayout ) systemInflater.inflate(R.layout.loading, null);

		if (requestPicByOwner == null)
			requestPicByOwner = new RequestPicByOwnerPaged();

		ArrayList<RequestParam> params = new ArrayList<>();
		params.add(new RequestParam("uid", userID));

		requestPicByOwner.Init(params);

		// Only success is registered. onRequestOk case 11 sets the uploads counter.
		requestPicByOwner.addOnOkCallback( this );

		adapterPicByOwner = new PicturesInListAdapter( this,
				                                       R.layout.picture_row_layout, 
				                                       requestPicByOwner.getData(),
				                                       PicturesInListAdapter.PIC_IN_LIST_DELETE,
				                                       new IIDCallback() 		            		
		            		                             {
		            		                                 // Delete action. The id is stored, then a Yes/No
		            		                                 // dialog appears, and the request is sent only if
		            		                                 // picToDel is still non-zero when Yes is pressed.
		            		                                 @Override
								public void onDone(int id) {
									picToDel = id;

									new AlertDialog.Builder(UserProfile.this)
								    .setIcon(android.R.drawable.ic_dialog_alert)
								    .setTitle( getResources().getString(R.string.deleting_title) )
								    .setMessage( getResources().getString(R.string.deleting_desc) )
								    .setPositiveButton( getResources().getString(R.string.yes), 
								        new DialogInterface.OnClickListener() {
								        	
								        public void onClick(DialogInterface dialog, int which) {
								        	if (picToDel != 0)
								        	{
									        	RequestDelPhoto req = new RequestDelPhoto();

												req.addOnOkCallback( UserProfile.this );
												req.addOnFailCallback( UserProfile.this );
	
												req.Request( UserProfile.this, picToDel );
								        	}
								        }
								    }).
								    setNegativeButton( getResources().getString(R.string.no), null).show();
								}
		            		                             },
		            		                             new IObjectCallback() 		            		
		            		                             {
								                         @Override
														 public void onDone( Object id ) {
																
															UPicture cur_element = (UPicture)id; 
															
														    // A null element opens nothing.
														    if (cur_element != null)
														    { 
																Intent intent = new Intent(UserProfile.this, LookLayout.class);
																intent.putExtra("bufID", SharedBuffer.getInstance().push(cur_element));
																startActivityForResult(intent, 300);
														    }
														}
		            		                             });

		
		uploadedController = new PagedAdapter(requestPicByOwner, adapterPicByOwner,	tab1_grid, picByOvnerLoadingFooter);

		// Both counters start at "0". Load replies replace them with the request's item count, and
		// deletes and unlikes lower them by parsing the shown text, so they must always hold plain
		// digits.
		TextView tv1 = (TextView) findViewById(R.id.pseudo_btn_1_count);
		tv1.setText( "0" );
		TextView tv4 = (TextView) findViewById(R.id.pseudo_btn_4_count);
		tv4.setText( "0" );

		// This order fixes the page indices 0, 1 and 2 used by the buttons and by onPageSelected.
		List<View> pages = new ArrayList<View>();
		pages.add(page0);
		pages.add(page3);
		pages.add(page5);

		SamplePagerAdapter pagerAdapter = new SamplePagerAdapter(pages, CONTENT);

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem( 0 );
		// Page changes made by swiping update the button highlight through onPageSelected.
		viewPager.setOnPageChangeListener(this);

		btn1 = (RelativeLayout)findViewById(R.id.pseudo_btn_1);		
		btn4 = (RelativeLayout)findViewById(R.id.pseudo_btn_4);		
		btn5 = (RelativeLayout)findViewById(R.id.pseudo_btn_5);		

		// The initial highlight matches page 0, which is selected above.
		btn1.setBackgroundResource(R.drawable.icon_button_hi);
		btn4.setBackgroundResource(R.drawable.icon_button);
		btn5.setBackgroundResource(R.drawable.icon_button);

		// Each button highlights itself, resets the other two and selects its page. onPageSelected
		// then applies the same highlight again.
		btn1.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				btn1.setBackgroundResource(R.drawable.icon_button_hi);
				btn4.setBackgroundResource(R.drawable.icon_button);
				btn5.setBackgroundResource(R.drawable.icon_button);
				viewPager.setCurrentItem( 0 );
			}
		});

		btn4.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				btn1.setBackgroundResource(R.drawable.icon_button);
				btn4.setBackgroundResource(R.drawable.icon_button_hi);
				btn5.setBackgroundResource(R.drawable.icon_button);
				viewPager.setCurrentItem( 1 );
			}
		});

		btn5.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				btn1.setBackgroundResource(R.drawable.icon_button);
				btn4.setBackgroundResource(R.drawable.icon_button);
				btn5.setBackgroundResource(R.drawable.icon_button_hi);
				viewPager.setCurrentItem( 2 );
			}
		});

		ShowHint();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back finishes with RESULT_OK and puts settingWasChanged in the "requre_clear" extra.
	    // Other keys return false and are not consumed.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	Intent resultData = new Intent();	    	
	    	resultData.putExtra("requre_clear", settingWasChanged);

	    	setResult(Activity.RESULT_OK, resultData);
	    	finish();
	    	return true;
	    }
	    else
	        return false;
	}

	public void ShowHint()
	{
	    // Shows the avatar hint only while "help_avatar" is 0 (also the default when the key is
	    // missing). The flag is set to 1 and committed before the toast appears, so later launches
	    // skip the hint.
	    final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
	    int help = mPrefs.getInt("help_avatar", 0);
	    if(help==0)
	    {
	        SharedPreferences.Editor ed = mPrefs.edit();
	        ed.putInt("help_avatar", 1); 
	        ed.commit();

	        LayoutInflater inflater = getLayoutInflater();
	        View view = inflater.inflate(R.layout.avatar_hint_toast, (ViewGroup)findViewById(R.id.relativeLayout1));

	        Toast toast = new Toast(this);
	        toast.setView(view);
	        toast.setDuration(Toast.LENGTH_LONG);
	        toast.show();
	    }
	}


	private String getTypeName( int type )
	{
		// Builds a resource name from the type; for example, 3 gives "frame_3_type". getIdentifier
		// returns 0 when no such string exists, getString(0) then throws, and the catch leaves
		// "N/A".
		String resName = "frame_" + String.valueOf( type ) + "_type";
		int resID = getResources().getIdentifier(resName , "string", getPackageName());

		String s = "N/A";
		try {
			s = getResources().getString(resID);
		} 
		catch(Exception e) {
		}
		
		return s;
	}

	private boolean isExternalStorageAvilable() {
		// True only in the MEDIA_MOUNTED state, which means mounted with read and write access.
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	private File getNextFileName() {
		// The cache folder is Core.FOLDER_NAME/Downloads/Cache under external storage, and mkdirs
		// creates any missing parents. The file name uses the current millisecond time, and the
		// method returns null when the folder does not exist.
		File dstFolder = new File(Environment.getExternalStorageDirectory()
				+ File.separator + Core.FOLDER_NAME + File.separator+"Downloads"+ File.separator+"Cache"+ File.separator);
		dstFolder.mkdirs();
		return dstFolder != null && dstFolder.exists() ? new File(dstFolder,
				"myphotoframes_" + System.currentTimeMillis() + ".jpg") : null;
	}	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Gallery result: the chosen content is copied to a new cache file by StreamCopier. Its
		// completion callback opens CropImage on that file with a 1:1 aspect and a 100x100 scaled
		// output. Without a cache file (no storage) nothing more happens.
		case REQUEST_CODE_GALLERY:
			if (resultCode == RESULT_OK ) {
				File out = getNextFileName();       
				if (out == null)
					break;
				newAvaPath = out.getPath();
				try {
					InputStream inputStream = getContentResolver().openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(out);

					StreamCopier copier = new StreamCopier(this,inputStream,fileOutputStream, new ICommandDoneCallback() {
						@Override public void onCommandDone() {
							Intent intent = new Intent(UserProfile.this, CropImage.class);
							intent.putExtra( "image-path", newAvaPath );
							intent.putExtra( "scale", true );
							intent.putExtra( "aspectX", 1 );
							intent.putExtra( "aspectY", 1 );
							intent.putExtra( "outputX", 100 );
							intent.putExtra( "outputY", 100 );
							startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
					}});									
					copier.execute("");
				}
				catch (FileNotFoundException e) {
					// When the input or output stream cannot be opened, the stack trace is printed
					// and the chain stops there.
					e.printStackTrace();
				}
			}

			break;

		case REQUEST_CODE_CROP_IMAGE:
			// Crop result: the upload starts only when the result is OK and carries a non-null
			// "image-path". The file uploaded is that path, and progressBar1 stays visible until
			// case 18 arrives in onRequestOk or onRequestFail.
			if (resultCode == RESULT_OK && data != null) {
				String path = data.getStringExtra( "image-path" );

				if (path != null) {
					
					AvatarUploader au = new AvatarUploader();
					
		    		au.addOnOkCallback( this );
		    		au.addOnFailCallback( this );

					findViewById( R.id.progressBar1 ).setVisibility( View.VISIBLE );	

					au.Upload( this, path, (ProgressBar)findViewById( R.id.progressBar1 ) );
					
					newAvaPath = null;					
		        }
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestOk( BaseRequestData data ) {
		// Dispatches on the type of the finished request; types not listed are ignored.
		switch (data.requestType)
		{
		// photo deleted
		case Core.REQUEST_DEL_PHOTO:
			Toast.makeText(UserProfile.this, "The photo was deleted", Toast.LENGTH_SHORT).show();

			// Removes the row only if a deletion is pending, then clears the id so a repeated
			// reply removes nothing.
			if (picToDel != 0)
			{
				adapterPicByOwner.del_Item( picToDel );

				picToDel = 0;
			}

			{
				TextView ownCnt = (TextView) findViewById(R.id.pseudo_btn_1_count);
				// Lowers the shown count by one; for example, "5" becomes "4".
				int ownCount = Integer.parseInt( (String) ownCnt.getText() );
				ownCnt.setText(String.valueOf( ownCount - 1 ));
			}
			break;

		// like removed
	    case Core.REQUEST_UN_LIKE:
		    if (picToDislike != 0)
		    {
		    	adapterLikedPhotos.del_Item( picToDislike );
		    
			    picToDislike = 0;
		    }

		    {
				TextView likesCnt = (TextView) findViewById(R.id.pseudo_btn_4_count);
				int likesCount = Integer.parseInt( (String) likesCnt.getText() );
				likesCnt.setText(String.valueOf( likesCount - 1 ));
		    }
			
			break;

		// user name updated
	    case Core.REQUEST_UPDATE_NAME:{

	    	// The reply is the updated PUser. It is stored in Core and UserStorage before both
	    	// name views are refilled, so they show the new name.
	    	PUser usr = (PUser)data; 
	    	
	    	Core.getInstance().setUser(usr);
	    	UserStorage.getInstance().modifyUser( usr.id, usr );

	    	nameUpdProgress.setVisibility( View.INVISIBLE );
	    	nameUpdBtn.setVisibility( View.VISIBLE );
    	    nameUpdText.setVisibility( View.VISIBLE );

    	    UserStorage.getInstance().fillUserField( Core.getPid(), UserStorage.USER_FIELD_NAME, nameUpdText, this );
    	    UserStorage.getInstance().fillUserField( Core.getPid(), UserStorage.USER_FIELD_NAME, findViewById(R.id.user_name), this );
	    }
	    break;

	    // logout
	    case Core.REQUEST_LOGOUT:
	    	// Signs out before closing this screen.
	    	Core.getInstance().signOut();
	    	finish();
	    	break;

	    // avatar uploaded
	    case Core.REQUEST_UPLOAD_AVA:{
	    	// The reply's "path" shows the new avatar and updates the stored picture for the
	    	// current user. The progress bar shown in onActivityResult is hidden here.
	    	String path = ((CVarContainer)data).getString("path");
	    		    	
	    	ImageHelper.getInstance().setPicture( (ImageView)findViewById( R.id.usrPic ), path, null, this);		

	    	findViewById( R.id.progressBar1 ).setVisibility( View.INVISIBLE );
	    	
			UserStorage.getInstance().modifyUserPic( Core.getPid(), path );
	    }
	    break;

	    // pictures by owner loaded
	    case Core.REQUEST_USERGAL: 
	    	{
				// Replaces the placeholder with the number of items the uploads request reports.
				TextView myText = (TextView) findViewById(R.id.pseudo_btn_1_count);
	    		myText.setText(String.valueOf( requestPicByOwner.getItemsCount() ));	    		
	    	}
	        break;

	    // liked pictures loaded
	    case Core.REQUEST_LIKEDPHOTO_P: 
	    	{
				TextView likedText = (TextView) findViewById(R.id.pseudo_btn_4_count);
				likedText.setText(String.valueOf( requestLikedPhotos.getItemsCount() ));	    		
	    	}
	        break;

		default:
			break;
		}

	}


	@Override
	public void onRequestFail(ErrorResponse badAnsw) {
		// Only logout, name-update and avatar-upload failures are handled; every other failure is
		// ignored here.
		switch (badAnsw.requestType) {
		// logout
		case Core.REQUEST_LOGOUT:
				// A failed logout still shows the server message, signs out locally and closes the
				// screen.
				Toast.makeText(this, badAnsw.msg, Toast.LENGTH_SHORT).show();

		    	Core.getInstance().signOut();
		    	
				finish();
			break;

	    // name update: the row comes back with the name the header still shows
	    case Core.REQUEST_UPDATE_NAME:
	    	nameUpdProgress.setVisibility( View.INVISIBLE );
	    	nameUpdBtn.setVisibility( View.VISIBLE );
	    	nameUpdText.setVisibility( View.VISIBLE );
	    	nameUpdText.setText( ((TextView) findViewById(R.id.user_name)).getText() );
	    	break;

		// avatar upload
	    case Core.REQUEST_UPLOAD_AVA:
	    	// Hides the upload progress bar shown in onActivityResult.
	    	findViewById( R.id.progressBar1 ).setVisibility( View.INVISIBLE );	    	
	    	break;

		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {

		// Clears all three highlights, then highlights the selected page's button. The strip
		// scrolls left for pages 0 and 1 and right for page 2 so that button is in view.
		btn1.setBackgroundResource(R.drawable.icon_button);
		btn4.setBackgroundResource(R.drawable.icon_button);
		btn5.setBackgroundResource(R.drawable.icon_button);		

		switch (arg0) {
		case 0:
			btn1.setBackgroundResource(R.drawable.icon_button_hi);
			scroll.fullScroll(View.FOCUS_LEFT);
			break;
		case 1:
			btn4.setBackgroundResource(R.drawable.icon_button_hi);
			scroll.fullScroll(View.FOCUS_LEFT);
			break;
		case 2:
			btn5.setBackgroundResource(R.drawable.icon_button_hi);
			scroll.fullScroll(View.FOCUS_RIGHT);
			break;
		default:
			break;
	}
	}

	@Override
	public void onNewItems(BaseRequestData data) {
	}
	
	
	@Override
	public void onPause()
	{
		// Pauses the ad before the activity pauses; onResume resumes it after super.onResume.
		avUserProf.pause();
		super.onPause();		
	}

	@Override
	public void onResume()
	{
		super.onResume();		
		avUserProf.resume();
	}

	@Override
	public void onDestroy()
	{
		// Destroys the ad and dismisses any open name dialog so it is not left attached to a
		// destroyed activity.
		avUserProf.destroy();
        
		if (editNameDialog != null)
		{
			editNameDialog.dismiss();
			editNameDialog = null;
		}

		super.onDestroy();
	}
}
