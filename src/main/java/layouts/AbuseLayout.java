/*
 * Activity for reporting a picture. It reads the picture id from the launching intent, lets the
 * user choose a reason from a spinner, and sends a RequestAddAbuse when the button is pressed. If
 * the user is not signed in, it opens a session first and sends the same request from the session
 * callback. A successful report shows a thanks toast, sets result 100 and closes; a failure shows
 * an error toast and keeps the screen open.
 */
package layouts;

import Requests.RequestAddAbuse;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import data.ErrorResponse;

import interfaces.BaseRequestData;
import interfaces.ICommandDoneCallback;
import interfaces.IRequestCallback;

import photofram.es.core.R;

import tools.GAnalyticsHelper;

public class AbuseLayout extends Activity implements IRequestCallback {

    /**
     * The selected item id is cast to int and sent as the reason.
     */
    private Spinner reasonSpinner;
    /**
     * -1 means the intent's extras lacked a picture id.
     */
    private long picID;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.abuse);

        // Reports a screen view to analytics under the class name.
        Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
        t.setScreenName(getClass().getName());
        t.send(new HitBuilders.AppViewBuilder().build());

        // Makes this activity Core's current context before any request or session starts here.
        Core.getInstance().setContext(this);

        reasonSpinner = (Spinner) findViewById(R.id.spinner);
        Bundle extrs = getIntent().getExtras();

        if (extrs!=null)
            picID = extrs.getLong("picID",-1);

        // A missing id closes the screen with result 100, the same code used after a successful
        // report.
        if (picID==-1)
        {
            Toast.makeText(AbuseLayout.this, R.string.abuse_error, Toast.LENGTH_SHORT)
                    .show();
            setResult(100);
            finish();
        }

        Button signOnBtn = (Button) findViewById(R.id.signon_btn);
        signOnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (Core.getInstance().isSigned())
                {
                    RequestAddAbuse req = new RequestAddAbuse();
                    req.addOnOkCallback(AbuseLayout.this);
                    req.addOnFailCallback(AbuseLayout.this);
                    req.Request(picID,(int)reasonSpinner.getSelectedItemId());
                }
                else
                {
                    // The report is sent only from the callback, once the session is open.
                    Core.getInstance().openSession(new ICommandDoneCallback() {
                        @Override
                        public void onCommandDone() {
                            RequestAddAbuse req = new RequestAddAbuse();
                            req.addOnOkCallback(AbuseLayout.this);
                            req.addOnFailCallback(AbuseLayout.this);
                            req.Request(picID,(int)reasonSpinner.getSelectedItemId());
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onNewItems(BaseRequestData data) {

    }

    @Override
    public void onRequestOk(BaseRequestData data) {
        // Only an add-abuse answer closes the screen; other request types are ignored.
        switch (data.requestType)
        {
            case Core.REQUEST_ADD_ABUSE:
                Toast.makeText(AbuseLayout.this, R.string.abuse_thanks, Toast.LENGTH_SHORT)
					.show();
                setResult(100);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestFail(ErrorResponse badAnsw) {

        Toast.makeText(AbuseLayout.this, R.string.abuse_error, Toast.LENGTH_SHORT)
                .show();
    }
}
