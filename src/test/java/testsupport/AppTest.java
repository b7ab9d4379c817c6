package testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;

import layouts.LoginSelectorLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import photofram.es.core.R;
import ru.britevio.valentine.StartScreen;
import stubserver.StubServer;

/**
 * Base of the tests that run the app's screens against the stand-in server (stubs/server, seeded
 * from stubs/server-data/seed.txt; accounts anna@, boris@, clara@mail.example with passwords
 * anna-pass, ...). It does the host's part: a fresh server per test, a package signature, the
 * storage permission granted, and the app's singletons as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String ANNA = "anna@mail.example", ANNA_PASS = "anna-pass";

	protected StubServer server;
	protected Application app;
	protected static ActivityController<StartScreen> homeScreen;

	@Before
	public void setUpHost() throws Exception {
		freshProcess();
		server = StubServer.start(80, 443, new File("target/stubserver"));
		app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature("00")};
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	/** Static state of the app survives between tests in one JVM: reset it as a new process has it. */
	public static void freshProcess() throws Exception {
		Field q = core.Core.class.getDeclaredField("queue");
		q.setAccessible(true);
		if (q.get(null) != null)
			((RequestQueue) q.get(null)).stop();
		for (Class<?> c : new Class<?>[] {core.Core.class, core.UIHelper.class, core.GCMContainer.class,
				tools.UserStorage.class, tools.SharedBuffer.class, tools.PackageInfoHolder.class,
				DataHelpers.GoodsHelper.class, DataHelpers.ContentHelper.class}) {
			Field f = Class.forName(c.getName() + "$SingletonHolder").getDeclaredField("instance");
			f.setAccessible(true);
			Object single = f.get(null);
			Constructor<?> k = c.getDeclaredConstructor();
			k.setAccessible(true);
			Object fresh = k.newInstance();
			for (Field x : c.getDeclaredFields())
				if (!Modifier.isStatic(x.getModifiers())) {
					x.setAccessible(true);
					x.set(single, x.get(fresh));
				}
		}
		set(core.Core.class, "PID", 1);
		set(core.Core.class, "SID", "");
		set(core.Core.class, "genkey", "");
		set(core.Core.class, "hideAds", false);
		set(tools.ImageStorage.class, "bInited", false);
		set(tools.ImageStorage.class, "file_list", new HashSet<String>());
		set(tools.FileChecker.class, "_inited", false);
		set(tools.FileChecker.class, "file_list", new HashSet<String>());
		set(tools.MyDiskCache.class, "bInited", false);
		set(tools.MyDiskCache.class, "file_list", new HashSet<String>());
		set(tools.MyDiskCache.class, "mem_cache", new HashMap<String, Object>());
		set(tools.MyDiskCache.class, "mem_cache_hlpr", new LinkedList<Object>());
		set(layouts.ViewPicLayout.class, "curPicture", null);
		core.UIHelper.getInstance().Clear();
		LoginSelectorLayout.doneCallBack = null;
	}

	private static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper (where Volley and AsyncTask results land) until cond holds; fails after 10 s. */
	protected static void waitFor(String what, BooleanSupplier cond) {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** StartScreen as the launcher starts it (its controller stays in homeScreen). */
	protected static StartScreen launch() {
		homeScreen = Robolectric.buildActivity(StartScreen.class).setup();
		return homeScreen.get();
	}

	/** StartScreen with its film of best pictures loaded from the server. */
	protected static StartScreen home() {
		StartScreen home = launch();
		waitFor("the film", () -> home.findViewById(ru.britevio.valentine.R.id.base_linearis).getVisibility() == View.VISIBLE);
		return home;
	}

	/** Launches the activity the app started last, as the system would, checking its class. */
	protected static <T extends Activity> T open(Class<T> cls) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Hands the result of a finished child back to the activity that started it for a result. */
	protected static void back(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** A GET of the stand-in server, as test setup (e.g. an API call with a session's token). */
	public static String get(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Signs in with e-mail on the sign-in screen the app has just opened (Core.openSession from
	 * parent) and hands its result back to parent.
	 */
	protected static LoginSelectorLayout signIn(Activity parent, String mail, String pass) {
		return signIn(parent, open(LoginSelectorLayout.class), mail, pass);
	}

	protected static LoginSelectorLayout signIn(Activity parent, LoginSelectorLayout login, String mail, String pass) {
		type(login, R.id.email_txt, mail);
		type(login, R.id.pass_txt, pass);
		login.findViewById(R.id.signin_btn).performClick();
		waitFor("sign-in", login::isFinishing);
		back(parent, login);
		return login;
	}

	/** The parts of a screen (ids) that show have each their own space: none covers another. */
	protected static void assertApart(Activity a, int... ids) {
		List<Rect> shown = new ArrayList<>();
		for (int id : ids) {
			View v = a.findViewById(id);
			if (!v.isShown())
				continue;
			int[] at = new int[2];
			v.getLocationInWindow(at);
			Rect r = new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
			assertFalse(a.getResources().getResourceEntryName(id) + " has no room", r.isEmpty());
			for (Rect other : shown)
				assertFalse(a.getResources().getResourceEntryName(id) + " covers another part", Rect.intersects(r, other));
			shown.add(r);
		}
	}

	/** What the stand-in server recorded: a private field of its state (server.api, a user, ...). */
	protected static Object recorded(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
