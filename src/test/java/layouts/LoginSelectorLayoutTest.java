/*
 * Drives the sign-in screen opened from the home screen's key button through email sign-in,
 * registration, Facebook and VK sign-ins, cancelled and failed social sign-ins, and password
 * restore. The tests check field errors, toasts, whether each screen finishes, Core's signed state
 * and the name shown on the home screen. The social accounts come from stub system properties that
 * each test sets and the after-test method clears. login() must run first in every test, since it
 * stores the home screen that signedInAs and the back steps read.
 */
package layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;

import core.Core;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import photofram.es.core.R;
import ru.britevio.valentine.StartScreen;
import testsupport.AppTest;

// Sign-in, registration and the social sign-ins, opened from the home screen's key.
public class LoginSelectorLayoutTest extends AppTest {

	/**
	 * Set by login() and null before it, so signedInAs depends on a prior login() call.
	 */
	private StartScreen home;

	/**
	 * Clearing the account properties keeps one test's social account out of the next; the
	 * cancelled sign-in test expects no account to be set.
	 */
	@After
	public void noAccounts() {
		for (String p : new String[] {"stub.fb.id", "stub.fb.name", "stub.fb.email", "stub.vk.id", "stub.vk.name"})
			System.clearProperty(p);
	}

	private LoginSelectorLayout login() {
		home = launch();
		home.findViewById(ru.britevio.valentine.R.id.imageKey).performClick();
		return open(LoginSelectorLayout.class);
	}

	/**
	 * A non-null error means the form's own checks flagged that field before any request.
	 */
	private static CharSequence error(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getError();
	}

	/**
	 * Three places must agree: Core's signed flag, Core's user name and the home screen's name
	 * label.
	 */
	private void signedInAs(String name) {
		assertTrue(Core.getInstance().isSigned());
		assertEquals(name, Core.getInstance().getUser().name);
		assertEquals(name, ((TextView) home.findViewById(ru.britevio.valentine.R.id.loginName)).getText().toString());
	}

	@Test
	public void emailSignInChecksFieldsAndTellsAWrongPassword() {
		LoginSelectorLayout login = login();
		type(login, R.id.email_txt, "anna@mail");
		type(login, R.id.pass_txt, "12345");
		login.findViewById(R.id.signin_btn).performClick();
		assertNotNull(error(login, R.id.email_txt));
		// Both values fail the form's checks, so both fields carry errors at once.
		assertNotNull(error(login, R.id.pass_txt));

		type(login, R.id.email_txt, ANNA);
		type(login, R.id.pass_txt, "wrong-pass");
		login.findViewById(R.id.signin_btn).performClick();
		// The wrong-password answer arrives asynchronously, so the test waits for the toast before
		// reading it.
		waitFor("the error", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(login.getString(R.string.wrong_auth_login_pass), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertFalse(Core.getInstance().isSigned());

		// the same screen then signs in, and the home screen shows the user
		ShadowToast.reset();
		// The toast is reset first so that no wait in this step can match the old error toast.
		signIn(home, login, ANNA, ANNA_PASS);
		signedInAs("Anna");
	}

	@Test
	public void registerChecksFieldsRefusesAKnownEmailAndSignsIn() {
		LoginSelectorLayout login = login();
		login.findViewById(R.id.register).performClick();
		RegisterLayout reg = open(RegisterLayout.class);
		type(reg, R.id.email_txt, "dora");
		type(reg, R.id.pass_txt, "short");
		type(reg, R.id.name_txt, "Do");
		reg.findViewById(R.id.signon_btn).performClick();
		assertNotNull(error(reg, R.id.email_txt));
		assertNotNull(error(reg, R.id.pass_txt));
		// All three fields are invalid together, and each one gets its own error rather than only
		// the first.
		assertNotNull(error(reg, R.id.name_txt));

		type(reg, R.id.email_txt, ANNA);
		type(reg, R.id.pass_txt, "dora-pass");
		type(reg, R.id.name_txt, "Dora");
		reg.findViewById(R.id.signon_btn).performClick();
		waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		// The email is already registered, so the server refuses it with a toast and the form
		// stays open.
		assertFalse(reg.isFinishing());

		// Only the email changes; the password and name typed before are kept and now pass the
		// checks.
		type(reg, R.id.email_txt, "dora@mail.example");
		reg.findViewById(R.id.signon_btn).performClick();
		waitFor("registration", reg::isFinishing);
		back(login, reg);
		// Registration finishes its own screen first, then the sign-in screen closes once the new
		// user is signed in.
		waitFor("the new user", login::isFinishing);
		back(home, login);
		signedInAs("Dora");
	}

	/** A social sign-in of a new account: the app asks to confirm the name, then signs in. */
	private void newSocialAccount(int button, String name) {
		LoginSelectorLayout login = login();
		login.findViewById(button).performClick();
		// peek leaves the started confirm screen queued so that open() can still take it.
		waitFor("the confirm screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		ConfirmRegisterLayout confirm = open(ConfirmRegisterLayout.class);
		assertEquals(name, ((TextView) confirm.findViewById(R.id.user_name)).getText().toString());
		type(confirm, R.id.user_name, "X");
		confirm.findViewById(R.id.confirm_btn).performClick();
		// A one-letter name is rejected with an error on the name field, and the screen stays
		// open.
		assertNotNull(error(confirm, R.id.user_name));
		type(confirm, R.id.user_name, name + " Jr");
		confirm.findViewById(R.id.confirm_btn).performClick();
		back(login, confirm);
		waitFor("sign-in", login::isFinishing);
		back(home, login);
		signedInAs(name + " Jr");
		// The account's pid is kept to prove that the second sign-in reaches the same account.
		int pid = Core.getPid();

		// the next time the account is known: no confirm screen
		Core.getInstance().signOut();
		login = login();
		login.findViewById(button).performClick();
		waitFor("sign-in", login::isFinishing);
		// After signing out, the same button signs in directly; nothing new is started, so no
		// confirm screen appears.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertEquals(pid, Core.getPid());
	}

	@Test
	public void facebookSignInRegistersThenFindsTheAccount() {
		System.setProperty("stub.fb.id", "501");
		System.setProperty("stub.fb.name", "Fay Book");
		System.setProperty("stub.fb.email", "fay@mail.example");
		newSocialAccount(R.id.facebook, "Fay Book");
	}

	@Test
	public void vkSignInRegistersThenFindsTheAccount() {
		System.setProperty("stub.vk.id", "7001");
		System.setProperty("stub.vk.name", "Vera Kay");
		newSocialAccount(R.id.vk, "Vera Kay");
	}

	@Test
	public void cancelledSocialSignInsLeaveTheScreenOpen() {
		LoginSelectorLayout login = login();
		login.findViewById(R.id.facebook).performClick();
		login.findViewById(R.id.vk).performClick();
		waitFor("the answers", () -> true);
		assertFalse(login.isFinishing());
		assertFalse(Core.getInstance().isSigned());
	}

	@Test
	public void aFailedFacebookIdsLookupEndsTheWait() {
		System.setProperty("stub.fb.id", "501");
		System.setProperty("stub.fb.name", "Fay Book");
		LoginSelectorLayout login = login();
		login.findViewById(R.id.facebook).performClick();
		// the account's token ends while the app asks for its ids in the other apps
		while (recorded(login, "OAuthUser") == null)
			shadowOf(Looper.getMainLooper()).runOneTask();
		// The session is closed while the ids lookup is pending, so the lookup fails partway
		// through the sign-in.
		Session.getActiveSession().closeAndClearTokenInformation();
		ProgressDialog wait = (ProgressDialog) recorded(login, "mDownloadProgressDialog");
		// The failure must still close the progress dialog, leave the screen open and sign no one
		// in.
		waitFor("the end of the wait", () -> !wait.isShowing());
		assertFalse(login.isFinishing());
		assertFalse(Core.getInstance().isSigned());
	}

	@Test
	public void restorePasswordOpensTheServersPage() throws Exception {
		LoginSelectorLayout login = login();
		login.findViewById(R.id.restore).performClick();
		InternalWeb web = open(InternalWeb.class);
		String url = shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertEquals("http://www.app-site.example/m/restorepass.php", url);
		// The stub server's restore page must contain an email field, which shows the real page
		// was served.
		assertTrue(get(url).contains("name=\"email\""));
		web.findViewById(R.id.undo_btn).performClick();
		assertTrue(web.isFinishing());
	}
}
