/*
 * Edits the parameters of one text object. The TextParams comes from the "params" extra, or a
 * default one is built when that extra is absent. Every control (font dialog, two color pickers,
 * border-width bar, text field) writes into that same instance, re-renders textObject and shows
 * its bitmap in viewPort. Confirm returns the edited params plus the incoming "objid" as
 * RESULT_OK; undo returns RESULT_CANCELED with no data. The params survive recreation under the
 * "text_param" key, and onRestoreInstanceState pushes them back into the preview and the controls.
 */
package layouts;

import DataHelpers.FontHelper;
import DataHelpers.GoodsHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import pritanor.FontListAdapter;
import pritanor.TextObject;
import pritanor.TextParams;

import interfaces.ITouchCallBack;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import photofram.es.R;

import tools.GAnalyticsHelper;

public class CreateTextActivity extends Activity {
	/**
	 * Shared mutable state: every listener assigns into this one object and passes it whole to
	 * textObject.updateParams, so it is also what goes back in the confirm result.
	 */
	private TextParams textParams;
	/**
	 * Created only near the end of onCreate; the listeners registered before it run only on later
	 * user events, by which time it exists.
	 */
	private TextObject textObject;
	
	private ImageView viewPort;
	private AdView avText;
	/**
	 * Holds the latest font dialog so the font callback and onDestroy can dismiss it; null until
	 * the font button is first pressed.
	 */
	private Dialog fontDialog=null;
	
	/**
	 * Echoed back unchanged in the result so the caller can match the params to its object; stays
	 * -1 when the intent has no "objid" extra.
	 */
	private int objectID=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.create_text_activity);
		avText = (AdView) this.findViewById(R.id.adViewCreateText);
		if (GoodsHelper.getInstance(this).isAdsRemoved()){
			avText.setVisibility(View.GONE);
		}else{
			AdRequest adRequest = new AdRequest.Builder().build();
			avText.loadAd(adRequest);
		}
		
		   Tracker t = GAnalyticsHelper.getInstance(this).getTracker();

		    // Set screen name.
		    t.setScreenName(getClass().getName());

		    // Send a screen view.
		    t.send(new HitBuilders.AppViewBuilder().build());


        // The keys "params" and "objid" must match those the caller writes and those put back in
        // the confirm result.
        textParams=getIntent().getParcelableExtra("params");
        if (textParams==null){
            textParams=new TextParams();
            // A new text and an existing one send different action codes, 5 and 6.
            Core.getInstance().sendAction(5);
        }else{
            Core.getInstance().sendAction(6);
        }

        objectID=getIntent().getIntExtra("objid", -1);
		
		Button fontBtn=(Button)findViewById(R.id.font_btn);
		fontBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fontDialog = new Dialog(CreateTextActivity.this);
				fontDialog.setContentView(R.layout.listview_activity);
				fontDialog.setTitle(getString(R.string.choose_font));
				// Not cancelable, so the dialog closes only through a font pick or a list item
				// click, both of which dismiss it.
				fontDialog.setCancelable(false);
				
				ListView list=(ListView)fontDialog.findViewById(R.id.list);
				FontListAdapter adapter=new FontListAdapter(CreateTextActivity.this, R.layout.font_preview, FontHelper.getInstance(CreateTextActivity.this).getFonts(), new ITouchCallBack() {
					@Override
					public void onTouch(int ID) {
						// The dialog is dismissed here, so the next click builds a fresh one.
						fontDialog.dismiss();
						// The ID handed back by the adapter is stored as-is as the font in the
						// params.
						textParams.font=ID;
						textObject.updateParams(textParams);
						viewPort.setImageBitmap(textObject.getBitmap());
					}
				});
				list.setAdapter(adapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						fontDialog.dismiss();
					}
				});
				fontDialog.show();
			}
		});
		
		ImageView colorBtn=(ImageView)findViewById(R.id.color_fake_btn);
		colorBtn.setBackgroundColor(textParams.textColor);
		colorBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker starts from the current color; with the alpha slider shown, the
				// chosen int can carry transparency, which is stored unchanged.
				ColorPickerDialog dial = new ColorPickerDialog(CreateTextActivity.this, textParams.textColor);
			    dial.setAlphaSliderVisible(true);
			    dial.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener(){
			         public void onColorChanged(int color) {
			        	 // Each change from the picker updates the swatch, the params and the
			        	 // preview at once, so there is no separate apply step.
			        	 ImageView colorBtn=(ImageView) findViewById(R.id.color_fake_btn);
			        	 colorBtn.setBackgroundColor(color);
			        	 textParams.textColor=color;
			        	 textObject.updateParams(textParams);
			        	 viewPort.setImageBitmap(textObject.getBitmap());
			         }
			    });
			    dial.show();
			}
		});
		
		ImageView colorBorderBtn=(ImageView)findViewById(R.id.border_color_fake_btn);
		colorBorderBtn.setBackgroundColor(textParams.borderColor);
		colorBorderBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the text color picker, but for borderColor and its own swatch.
				ColorPickerDialog dial = new ColorPickerDialog(CreateTextActivity.this, textParams.borderColor);
			    dial.setAlphaSliderVisible(true);
			    dial.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener(){
			         public void onColorChanged(int color) {
			        	 ImageView colorBtn=(ImageView) findViewById(R.id.border_color_fake_btn);
			        	 colorBtn.setBackgroundColor(color);
			        	 textParams.borderColor=color;
			        	 textObject.updateParams(textParams);
			        	 viewPort.setImageBitmap(textObject.getBitmap());
			         }
			    });
			    dial.show();
			}
		});
		
		SeekBar seekBar=(SeekBar) findViewById(R.id.seekBar1);
		// The bar yields border widths 0 to 10; setProgress runs before the listener is attached,
		// so it does not re-render while textObject is still null.
		seekBar.setMax(10);
		seekBar.setProgress(textParams.borderWidth);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				textParams.borderWidth=progress;
				textObject.updateParams(textParams);
				viewPort.setImageBitmap(textObject.getBitmap());
			}
		});
		EditText et=(EditText)findViewById(R.id.editText1);
		// The field is filled before the watcher is added, so this setText does not reach
		// onTextChanged, where textObject would still be null.
		if (textParams.text.length()>0){
			et.setText(textParams.text);
			et.setSelection(et.getText().length());
		}
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each edit replaces the whole text and re-renders; clearing the field leaves an
				// empty string in the params, unlike the start-up case below.
				textParams.text=s.toString();
				textObject.updateParams(textParams);
				viewPort.setImageBitmap(textObject.getBitmap());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		// The sample string goes only into the params, after the field was left blank, so the
		// preview shows the sample while the field stays empty; confirming without typing returns
		// the sample as the text.
		if (textParams.text.length()<=0){
			textParams.text=getString(R.string.text_sample);
		}
		textObject=new TextObject(textParams, this, MainActivity.dw.getFScale());
		textObject.setLocked(true);
		viewPort=(ImageView) findViewById(R.id.imageView2);
		viewPort.setImageBitmap(textObject.getBitmap());
		
		ImageButton okBtn=(ImageButton) findViewById(R.id.confirm_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent resultData=new Intent();
				// The returned params hold whatever the controls last set, including the sample
				// text if the field was never edited.
				resultData.putExtra("params", textParams);
				resultData.putExtra("objid", objectID);
				CreateTextActivity.this.setResult(Activity.RESULT_OK, resultData);
				finish();
			}
		});
		
		ImageButton undoBtn=(ImageButton) findViewById(R.id.undo_btn);
		undoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CreateTextActivity.this.setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs after onCreate has built textObject and viewPort, so both are usable; the saved
		// params replace the ones read from the intent.
		textParams=savedInstanceState.getParcelable("text_param");
		textObject.updateParams(textParams);
		viewPort.setImageBitmap(textObject.getBitmap());
		ImageView colorBtn=(ImageView)findViewById(R.id.color_fake_btn);
		colorBtn.setBackgroundColor(textParams.textColor);
		ImageView colorBorderBtn=(ImageView)findViewById(R.id.border_color_fake_btn);
		colorBorderBtn.setBackgroundColor(textParams.borderColor);
		SeekBar seekBar=(SeekBar) findViewById(R.id.seekBar1);
		// Unlike in onCreate, the bar's listener is attached by now, so this call can run
		// onProgressChanged, which writes the same width back and re-renders.
		seekBar.setProgress(textParams.borderWidth);
		
		EditText et=(EditText)findViewById(R.id.editText1);
		// A blank text holds the sample string, which stays out of the field as in onCreate.
		if (textParams.text.length()>0 && !textParams.text.equals(getString(R.string.text_sample))){
			// This setText goes through the watcher too, which copies the same text into the
			// params and re-renders.
			et.setText(textParams.text);
			et.setSelection(et.getText().length());
		}
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the key that onRestoreInstanceState reads back.
		outState.putParcelable("text_param", textParams);
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	@Override
	protected void onStop() {
		super.onStop();
		
	}
	@Override
	public void onPause() {
	    // The ad view is paused before and resumed after the superclass calls, and destroyed in
	    // onDestroy.
	    avText.pause();
	    super.onPause();
	}
	@Override
	public void onResume() {
	    super.onResume();
	    avText.resume();
	}

	@Override
	protected void onDestroy() {
		// Only the most recently created font dialog is tracked; earlier ones were dismissed on
		// their pick.
		if (fontDialog!=null){
			fontDialog.dismiss();
			fontDialog=null;
		}
		avText.destroy();
		super.onDestroy();
	}

}
