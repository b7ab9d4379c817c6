/*
 * Drives the app's request classes end to end against a stub server that is started before each
 * test on ports 80 and 443 and stopped after it. Every request gets one Reply, registered through
 * on() as both its ok and its fail callback. await() then pumps the Robolectric main looper until
 * one of the Reply's two fields is set, and ok() also requires that no failure came. Tests call
 * register() or signIn() first wherever the server needs a session. Several tests end by scanning
 * the server's log of plain HTTP calls for credentials.
 */
package Requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import core.Core;
import data.AuthInfo;
import data.CVarContainer;
import data.ErrorResponse;
import data.PComment;
import data.PLike;
import data.PPurchase;
import data.PUser;
import data.PhotonArray;
import data.RequestParam;
import data.UPicture;
import interfaces.BasePagedRequest;
import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;
import interfaces.IRequestCallback;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import testsupport.AppTest;
import tools.UserStorage;

// The app's request classes against the stand-in server (stubs/server) on ports 80 and 443;
// the hosts reach it through -Djdk.net.hosts.file. Seed data: stubs/server-data/seed.txt.
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {

	private StubServer server;
	private Activity activity;
	/**
	 * Static, so it keeps rising across every test in the class. Each register() call therefore
	 * gets a new number in its e-mail and name. Tests rebuild the last registered address from the
	 * current value, so they must do so before the next register().
	 */
	private static int users;
	/** A new account's password: reserved URL characters, as a user may type them. */
	private static final String PASS = "se cret&1+#";

	/** What one request handed its callbacks. */
	static class Reply implements IRequestCallback {
		/**
		 * Set by onRequestOk. await() treats either this field or fail being non-null as the end
		 * of the request.
		 */
		BaseRequestData ok;
		/**
		 * Set by onRequestFail. Tests assert its code: 2 for a wrong password, 3 for an ended
		 * session, 4 for an unknown key or user, 5 for a refused delete and 6 for an unconfirmed
		 * purchase.
		 */
		ErrorResponse fail;

		public void onRequestOk(BaseRequestData data) { ok = data; }
		public void onRequestFail(ErrorResponse answ) { fail = answ; }
		/**
		 * New-item notices are ignored here; the paging test registers its own listener for them.
		 */
		public void onNewItems(BaseRequestData data) { }
	}

	@Before
	public void start() throws Exception {
		// Files are served from target/stubserver. stop() closes the server after each test,
		// before the next start() binds the same two ports again.
		server = StubServer.start(80, 443, new File("target/stubserver"));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Core is set up with the fresh activity before any request runs; the tests read and
		// assert the session through Core.getSid().
		Core.getInstance().Init(activity, 20);
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	/**
	 * Called before each Request(...), so that both callbacks are in place when the answer is
	 * delivered. The single Reply then records whichever outcome arrives.
	 */
	private static Reply on(BaseXmlRequest req) {
		Reply r = new Reply();
		req.addOnOkCallback(r);
		req.addOnFailCallback(r);
		return r;
	}

	/**
	 * Makes at most 500 passes of idling the main looper, so that posted callbacks run, and
	 * sleeping 10 ms. That gives a request about 5 seconds. The loop stops as soon as either field
	 * is set, and the assertion fails the test if neither is.
	 */
	private static Reply await(Reply r) throws InterruptedException {
		for (int i = 0; i < 500 && r.ok == null && r.fail == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("no reply", r.ok != null || r.fail != null);
		return r;
	}

	private Reply ok(Reply r) throws InterruptedException {
		await(r);
		// The assertion's message is the failure's code and text when there is one, so a failing
		// test shows the server's answer. With no failure, the value checked is null and the test
		// passes.
		assertNull(r.fail == null ? null : r.fail.code + " " + r.fail.msg, r.fail);
		return r;
	}

	/**
	 * Registers a new account with the shared password PASS and returns the AuthInfo from the ok
	 * reply. As the sign-in test asserts, its session also becomes Core's current one.
	 */
	private AuthInfo register() throws InterruptedException {
		RequestRegister reg = new RequestRegister();
		Reply r = on(reg);
		// users is incremented before use, so the n-th registration has n in both its e-mail and
		// its name "Tester n".
		reg.Request(activity, "tester+" + (++users) + "@mail.example", PASS, "Tester " + users, Core.DEVICE);
		return (AuthInfo) ok(r).ok;
	}

	/**
	 * Only checks that the sign-in succeeded. The session it yields stays in Core for the requests
	 * that follow.
	 */
	private void signIn(String mail, String pass) throws InterruptedException {
		RequestSignIn in = new RequestSignIn();
		Reply r = on(in);
		in.Request(mail, pass);
		ok(r);
	}

	/**
	 * One account is run through the sign-in answers: 2 for a wrong password, success for the
	 * right one, and 3 once the session has ended.
	 */
	@Test
	public void signInAnswersZeroTwoAndThree() throws Exception {
		AuthInfo reg = register();
		assertTrue(reg.pid > 3);
		assertEquals(reg.sid, Core.getSid());

		RequestSignIn in = new RequestSignIn();
		Reply wrong = on(in);
		// This is PASS without its trailing "+#". If a request cut the password at '&', both
		// attempts would send the same text and this one would succeed.
		in.Request("tester+" + users + "@mail.example", "se cret&1");
		assertEquals(2, await(wrong).fail.code);

		in = new RequestSignIn();
		Reply right = on(in);
		in.Request("tester+" + users + "@mail.example", PASS);
		AuthInfo auth = (AuthInfo) ok(right).ok;
		assertEquals(reg.pid, auth.pid);
		assertFalse(auth.sid.equals(reg.sid));
		assertEquals(auth.sid, Core.getSid());

		RequestLogout out = new RequestLogout();
		Reply o = on(out);
		out.Request();
		ok(o);
		// the ended session is refused and the app signs out
		RequestUpdateName name = new RequestUpdateName();
		Reply dead = on(name);
		name.Request("New name");
		assertEquals(3, await(dead).fail.code);
		assertNull(Core.getSid());
		assertFalse(Core.getInstance().isSigned());
		// the account holds the e-mail and password as typed
		assertTrue(AppTest.get("https://backend.example/xml/login.php?email=" + URLEncoder.encode("tester+" + users
				+ "@mail.example", "UTF-8") + "&password=" + URLEncoder.encode(PASS, "UTF-8")).contains("code=\"0\""));
		// Runs last, so it sees every call the test made, including the registration, both
		// sign-ins and the logout.
		nothingSecretInClear();
	}

	/** No password or session token, sent or answered, went over plain HTTP. */
	private void nothingSecretInClear() {
		// The pattern rejects any login or register call and any query carrying token, pass or
		// password. Those calls must therefore arrive over HTTPS to pass.
		for (String call : server.plain)
			assertFalse(call, call.matches("/xml/(login.*|register)\\.php.*|.*[?&](token|pass|password)=.*"));
	}

	/**
	 * The best-pictures pager loads its first page, then a new upload raises the total and
	 * triggers the refresh.
	 */
	@Test
	public void pagesCountTheTotalAndAGrownTotalRefreshes() throws Exception {
		RequestBestPic best = new RequestBestPic();
		best.Init(null);
		Reply first = new Reply(), fresh = new Reply();
		best.addOnOkCallback(first);
		best.addOnFailCallback(first);
		// New items must arrive through onNewItems. If they came as an ordinary page instead,
		// onRequestOk sets fresh.fail, and ok(fresh) fails with that message.
		best.addOnNewCallback(new IRequestCallback() {
			public void onRequestOk(BaseRequestData data) { fresh.fail = new ErrorResponse(0, 0, "new items as a page"); }
			public void onRequestFail(ErrorResponse answ) { }
			public void onNewItems(BaseRequestData data) { fresh.ok = data; }
		});
		best.start();
		ok(first);
		// 12 items in total and 10 on the first page, with id 12 first, so a further page remains.
		assertEquals(12, best.getItemsCount());
		assertEquals(10, best.getData().size());
		assertEquals(12, ((UPicture) best.getData().get(0)).id);
		assertTrue(best.hasNext());

		// Uploading needs a session, so an account is registered first. Its upload makes the total
		// 13.
		register();
		long added = upload().id;
		Reply second = new Reply();
		// second is added as an extra ok callback. first stays registered but has already been
		// filled.
		best.addOnOkCallback(second);
		best.getNext();
		ok(second);
		assertEquals(13, best.getItemsCount());
		// the grown total sent the refresh (key=125), which answers the newest pictures
		ok(fresh);
		assertEquals(added, ((UPicture) best.getData().get(0)).id);

		RequestBestPic typed = new RequestBestPic();
		ArrayList<RequestParam> type = new ArrayList<RequestParam>();
		// With type 30 the total is 2, which fits on one page, so hasNext() is false.
		type.add(new RequestParam("type", 30));
		typed.Init(type);
		// Only an ok callback is registered here. A failure would leave t empty, and ok() would
		// fail with "no reply" after the wait.
		Reply t = new Reply();
		typed.addOnOkCallback(t);
		typed.start();
		ok(t);
		assertEquals(2, typed.getItemsCount());
		assertFalse(typed.hasNext());
		assertEquals(30, ((UPicture) typed.getData().get(0)).type);
	}

	/**
	 * One new account likes, unlikes and comments on picture 2, and the counts follow each step.
	 */
	@Test
	public void likesAndCommentsChangeWhatTheCountsShow() throws Exception {
		AuthInfo me = register();
		// The likers count starts at 0, so after one like it must be exactly 1.
		assertEquals(0, likes(2).likersCnt);
		RequestAddLike like = new RequestAddLike();
		Reply liked = on(like);
		like.Request(2);
		ok(liked);
		PLike after = likes(2);
		assertEquals(1, after.likersCnt);
		assertTrue(after.my);
		// The liked-photo pager, filtered by the new account's pid, holds only picture 2.
		assertEquals(List.of(2L), ids(paged(new RequestLikedPhotoPaged(), "pid", me.pid).getData()));

		RequestRemLike unlike = new RequestRemLike();
		Reply un = on(unlike);
		unlike.Request(2);
		ok(un);
		assertEquals(0, likes(2).likersCnt);

		RequestAddComment add = new RequestAddComment();
		Reply added = on(add);
		// The text carries '&', spaces and an accented letter. The returned comment must hold it
		// unchanged, so it survives encoding on the way out and decoding on the way back.
		add.Request(2, "Nice & bright, très joli");
		PComment c = (PComment) ok(added).ok;
		assertEquals("Nice & bright, très joli", c.text);
		assertEquals(me.pid, c.uid);
		assertTrue(c.authPic.contains("http"));
		// comments() also checks that the comment list and the count agree.
		assertEquals(1, comments(2));

		// neither the author nor the picture's owner (Boris) may delete it
		signIn("anna@mail.example", "anna-pass");
		RequestRemComment rem = new RequestRemComment();
		Reply refused = on(rem);
		rem.Request(c.id);
		// 5 is the answer to a delete that this signed-in account may not make; the count stays 1.
		assertEquals(5, await(refused).fail.code);
		// Signing in as the other seeded account replaces the session. Its delete succeeds and the
		// count drops to 0.
		signIn("boris@mail.example", "boris-pass");
		rem = new RequestRemComment();
		Reply removed = on(rem);
		rem.Request(c.id);
		ok(removed);
		assertEquals(0, comments(2));
		nothingSecretInClear();
	}

	/**
	 * An upload is checked for its data, its place in the owner's list and the user's count, and
	 * its removal.
	 */
	@Test
	public void anUploadIsListedUntilDeleted() throws Exception {
		AuthInfo me = register();
		UPicture pic = upload();
		assertEquals(me.pid, pic.uid);
		assertEquals(0, pic.likes);
		File sent = new File(activity.getCacheDir(), "up.jpg");
		// The served file has the uploaded file's byte length; upload() wrote the JPEG to this
		// same cache path.
		assertEquals(sent.length(), new URL(pic.path).openConnection().getContentLength());

		// Filtered by the new account's uid, so pictures of other owners are not counted.
		BasePagedRequest mine = paged(new RequestPicByOwnerPaged(), "uid", me.pid);
		assertEquals(1, mine.getItemsCount());
		assertEquals(List.of(pic.id), ids(mine.getData()));

		RequestUserInfo info = new RequestUserInfo();
		Reply user = on(info);
		info.Request(me.pid);
		assertEquals(1, ((PUser) ok(user).ok).cnt);

		RequestDelPhoto del = new RequestDelPhoto();
		Reply gone = on(del);
		del.Request(pic.id);
		ok(gone);
		// A new pager is used, because the first one keeps the data it already loaded.
		assertEquals(0, paged(new RequestPicByOwnerPaged(), "uid", me.pid).getItemsCount());
		nothingSecretInClear();
	}

	/**
	 * A purchase is stored only once the server's store check accepts its reference.
	 */
	@Test
	public void purchasesNeedTheStoresConfirmation() throws Exception {
		AuthInfo me = register();
		assertTrue(purchases().isEmpty());

		RequestAddPurchase add = new RequestAddPurchase();
		Reply unpaid = on(add);
		add.Request(101, "order-1");
		// Before storeConfirms is set, the server answers 6 and the purchase list stays empty.
		assertEquals(6, await(unpaid).fail.code);
		assertTrue(purchases().isEmpty());

		// storeConfirms receives the purchase reference. Accepting "order-1" makes the same
		// request succeed.
		server.api.storeConfirms = reference -> reference.equals("order-1");
		add = new RequestAddPurchase();
		Reply paid = on(add);
		add.Request(101, "order-1");
		PPurchase p = (PPurchase) ok(paid).ok;
		assertEquals(101, p.good);
		assertEquals(me.pid, p.uid);
		List<PPurchase> owned = purchases();
		assertEquals(1, owned.size());
		assertEquals(101, owned.get(0).good);
		assertEquals("order-1", owned.get(0).reference);
		assertFalse(owned.get(0).expired);
	}

	/**
	 * Push registration is tested without and with an account, along with the usage counter keyed
	 * by the returned genkey.
	 */
	@Test
	public void pushKeysAreKeptAndUsageIsCounted() throws Exception {
		RequestSetGCMKeyCommon common = new RequestSetGCMKeyCommon();
		Reply gen = on(common);
		// This call is made while no account has been registered yet in this test.
		common.Request("reg-id-1", 1, 0, "en_US", 0);
		String genkey = ((CVarContainer) ok(gen).ok).getString("genkey");
		// The key must be at least 32 characters of letters, digits, '_' or '-'.
		assertTrue(genkey.matches("[A-Za-z0-9_-]{32,}"));

		RequestAddAction action = new RequestAddAction();
		Reply counted = on(action);
		action.Request(genkey, 1);
		ok(counted);
		action = new RequestAddAction();
		Reply unknown = on(action);
		action.Request("nokey", 1);
		// An unknown key gets 4, the same code the user-info request gets for an id that does not
		// exist yet.
		assertEquals(4, await(unknown).fail.code);

		AuthInfo me = register();
		RequestSetGCMKey key = new RequestSetGCMKey();
		Reply set = on(key);
		key.Request("reg-id-1");
		ok(set);
		// no new session: the token stays
		assertEquals(me.sid, Core.getSid());
		nothingSecretInClear();
	}

	@Test
	public void aUserWhoseInfoFailedIsAskedForAgain() throws Exception {
		AppTest.freshProcess();
		Core.getInstance().Init(activity, 20);
		// next is one past the new account's id, which the second register() below is expected to
		// take.
		int next = register().pid + 1;
		TextView name = new TextView(activity);
		// Asks for the name of a user who does not exist yet; this view must end up filled once
		// the user does.
		UserStorage.getInstance().fillUserField(next, UserStorage.USER_FIELD_NAME, name, activity);
		// no such user yet: that answer fails
		RequestUserInfo info = new RequestUserInfo();
		Reply none = on(info);
		info.Request(next);
		assertEquals(4, await(none).fail.code);

		// once the user is there, a later fill (as a screen opened again) asks again and fills both
		register();
		// Each pass asks UserStorage for the same user's upload count with a throwaway view, which
		// should send a new info request. The loop stops once the first view's name appears, or
		// after 500 passes.
		for (int i = 0; i < 500 && name.getText().length() == 0; i++) {
			UserStorage.getInstance().fillUserField(next, UserStorage.USER_FIELD_UPLOADS, new TextView(activity), activity);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// users now holds the second registration's number n, whose name is "Tester n".
		assertEquals("Tester " + users, name.getText().toString());
	}

	/**
	 * Writes a 300x200 RGB image as up.jpg in the cache, uploads it, and returns the picture the
	 * server reports.
	 */
	private UPicture upload() throws Exception {
		BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		img.getGraphics().setColor(Color.PINK);
		img.getGraphics().fillRect(0, 0, 300, 200);
		File f = new File(activity.getCacheDir(), "up.jpg");
		ImageIO.write(img, "jpg", f);
		ImageUploader up = new ImageUploader();
		Reply r = on(up);
		up.Upload(activity, f.getPath(), null);
		UPicture pic = (UPicture) ok(r).ok;
		assertNotNull(pic);
		return pic;
	}

	private PLike likes(long pic) throws InterruptedException {
		RequestLikesCount req = new RequestLikesCount();
		Reply r = on(req);
		req.Request(pic);
		return (PLike) ok(r).ok;
	}

	/**
	 * Sends both the list and the count requests before awaiting either, then requires the count
	 * to match the list's size. The -1 default of getInt makes a missing cnt show up as a
	 * mismatch.
	 */
	private int comments(long pic) throws InterruptedException {
		RequestComments list = new RequestComments();
		Reply all = on(list);
		list.Request(activity, pic);
		RequestCommentsCount count = new RequestCommentsCount();
		Reply cnt = on(count);
		count.Request(pic);
		int n = ((CVarContainer) ok(cnt).ok).getInt("cnt", -1);
		assertEquals(n, ((PhotonArray<?>) ok(all).ok).array.size());
		return n;
	}

	/**
	 * Returns the account's purchases as the server answered them; for a new account the list is
	 * empty.
	 */
	private List<PPurchase> purchases() throws InterruptedException {
		RequestGetPurchased req = new RequestGetPurchased();
		Reply r = on(req);
		req.Request(activity);
		return ((PhotonArray<PPurchase>) ok(r).ok).array;
	}

	/**
	 * Sets one filter parameter, starts the pager and waits for its first page. It returns the
	 * pager so callers can read getItemsCount() and getData().
	 */
	private BasePagedRequest paged(BasePagedRequest req, String param, int value) throws InterruptedException {
		ArrayList<RequestParam> p = new ArrayList<RequestParam>();
		p.add(new RequestParam(param, value));
		req.Init(p);
		Reply r = new Reply();
		req.addOnOkCallback(r);
		req.addOnFailCallback(r);
		req.start();
		ok(r);
		return req;
	}

	/**
	 * Maps a page's items to their ids. Every item must be a UPicture, or the cast throws.
	 */
	private static List<Long> ids(List<?> pics) {
		List<Long> ids = new ArrayList<Long>();
		for (Object p : pics)
			ids.add(((UPicture) p).id);
		return ids;
	}
}
