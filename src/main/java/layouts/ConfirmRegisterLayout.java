/*
 * Shows the name and photo passed in by the caller, plus a terms notice with a link, and returns
 * the edited name. The confirm button accepts a name of 3 to 30 characters and finishes with
 * RESULT_OK and a "name" extra. Any other length leaves the screen open with an error on the
 * field.
 */
package layouts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import photofram.es.core.R;

import tools.GAnalyticsHelper;
import tools.ImageHelper;

public class ConfirmRegisterLayout extends Activity {



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.signup_confirm_form);
		
		Tracker t = GAnalyticsHelper.getInstance(ConfirmRegisterLayout.this).getTracker();
        t.setScreenName(getClass().getName());
        t.send(new HitBuilders.AppViewBuilder().build());
        
        Core.getInstance().setContext(this);
        
        TextView term = (TextView)findViewById(R.id.termsText);
        // The string is parsed as HTML and LinkMovementMethod makes its anchor tappable; the
        // link's scheme comes from the url_scema resource.
        term.setText(Html.fromHtml(getResources().getString(R.string.request_terms_1)+" <a href=\""+getResources().getString(R.string.url_scema)+"://gallery.example?page=0\">"+getResources().getString(R.string.request_terms_2)+"</a> ")); 
        term.setMovementMethod(LinkMovementMethod.getInstance()); 
        
        String photo = null;
        String name = null;
        
        Bundle extras = getIntent().getExtras();
		// Both values stay null when the extras or their keys are missing, and the layout's
		// defaults are then left as they are.
		if (extras != null) {
			photo = extras.getString("photo");
			name = extras.getString("name");
		}
		
		if(name!=null){
			TextView nameText = (TextView)findViewById(R.id.user_name);
			nameText.setText(name);
		}
		
		if(photo!=null){
			ImageHelper.getInstance().setPicture((ImageView)findViewById(R.id.user_pict), photo, null, this);
		}
		
		Button signOnBtn = (Button)findViewById(R.id.confirm_btn);
		
		signOnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//check name and return it to the caller
				EditText nameEd = (EditText)findViewById(R.id.user_name);
				int nameLength = nameEd.getText().length();
				// Both bounds are inclusive: 3 and 30 characters pass, 2 gets the error, and so
				// does 31, with the same too-short message.
				if(nameLength>=3 && nameLength<=30){
					Intent resultData = new Intent();
					resultData.putExtra("name", nameEd.getText().toString());
					setResult(RESULT_OK, resultData);
					finish();
				} else {
					nameEd.setError(getString(R.string.too_short_name));
				}
			}
		});
		
	}
}
