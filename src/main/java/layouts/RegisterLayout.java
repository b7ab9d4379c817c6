/*
 * Registration form. When the sign-on button is clicked, it checks the email format, the password
 * length and the name length, and marks each bad field with an error. Only when all three checks
 * pass are the values handed to Core.RegisterUser, with this activity as the callback. A reply of
 * requestType 1 sets result code 100 and closes the screen, and any failure shows a toast.
 */
package layouts;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import data.ErrorResponse;

import interfaces.BaseRequestData;
import interfaces.IRequestCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import photofram.es.core.R;

import tools.GAnalyticsHelper;

public class RegisterLayout extends Activity 
	implements IRequestCallback 
{	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.register);
               
        //GAnalitics record
        Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
        t.setScreenName(this.getClass().getName());
		t.send(new HitBuilders.AppViewBuilder().build());
		
        Core.getInstance().setContext(this);
        
        // The terms text is built as HTML containing a link, and LinkMovementMethod makes that
        // link respond to taps.
        TextView term = (TextView) findViewById(R.id.termsText);
        term.setText(Html.fromHtml(getResources().getString(R.string.request_terms_1)+
        		" <a href=\""+ getResources().getString(R.string.url_scema) +
        		"://photofram.es?page=0\">"+
        		getResources().getString(R.string.request_terms_2)+
        		"</a> "));
        term.setMovementMethod(LinkMovementMethod.getInstance());   
        
        Button signOnBtn = (Button)findViewById(R.id.signon_btn);
        final EditText loginEd = (EditText)findViewById(R.id.email_txt);
        signOnBtn.setOnClickListener(new OnClickListener()
        {
        	public void onClick(View arg0) 
        	{
        		// Every check runs even after one fails, so all invalid fields show their errors
        		// together.
        		boolean bDoRegister = true; //flag, need for easy testing all fields
        		if (!isEmailValid(loginEd.getText().toString()))
        		{
        			bDoRegister = false;
        			loginEd.setError(getString(R.string.invalid_email));
        		}
                EditText passEd = (EditText)findViewById(R.id.pass_txt);
        		int passLength = passEd.getText().length();
        		// Accepts 6 to 20 characters inclusive: 5 is rejected, 6 and 20 pass, and 21 is
        		// rejected with the same "too short" message.
        		if (passLength<6 || passLength>20)
        		{
        			bDoRegister = false;
        			passEd.setError(getString(R.string.too_short_pass));
        		}
        		EditText nameEd = (EditText)findViewById(R.id.name_txt);
        		int nameLength = nameEd.getText().length();
        		// Accepts 3 to 30 characters inclusive, so a 2-character name fails and a
        		// 30-character name passes.
        		if (nameLength<3 || nameLength>30)
        		{
        			bDoRegister = false;
        			nameEd.setError(getString(R.string.too_short_name));
        		}
        		if (bDoRegister)
        			Core.getInstance().RegisterUser(RegisterLayout.this, loginEd.getText().toString(), 
        					nameEd.getText().toString(), passEd.getText().toString());
        	}
        });
    }
	
	//error handler
	@Override
	public void onRequestFail(ErrorResponse badAnsw) {
		// Shows the same fixed text whatever badAnsw contains.
		Toast.makeText(this, "This email already registred", Toast.LENGTH_SHORT).show();	
	}
	
	@Override
	public void onRequestOk(BaseRequestData data)
	{
		switch (data.requestType){
		
			case Core.REQUEST_REGISTER:
			    // Result code 100 tells the caller that registration succeeded before the screen
			    // closes.
			    setResult(100);
			    finish();
				break;
		}
	}
	
	@Override
	public void onNewItems(BaseRequestData data){
		
	}
	
    public static boolean isEmailValid(String email) {
        boolean isValid = false;

        // The local part uses letters, digits, _, - and +, with optional dot-separated groups. The
        // domain is one label followed by dot labels without hyphens, and it must end in a dot
        // plus at least two letters, so a host with no dot fails. matches() requires the whole
        // string to fit.
        String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
}
