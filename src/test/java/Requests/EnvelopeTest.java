/*
 * Feeds reply bodies straight into request objects' onResponse and records what reaches the
 * callbacks: the parsed data on success, or an ErrorResponse with its code and message. Covers the
 * data element reaching a parser, sign-in codes storing and clearing the session id, and
 * unreadable bodies failing with code -1.
 */
package Requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import core.Core;
import data.AuthInfo;
import data.CVarContainer;
import data.ErrorResponse;
import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;
import interfaces.IRequestCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The reply envelope read by tools.ResponseHelper, through the app's own request parsers.
@RunWith(RobolectricTestRunner.class)
public class EnvelopeTest {

	private BaseRequestData ok;
	private ErrorResponse fail;

	/**
	 * Both fields are reset first, so each case sees only its own outcome; a failure from either
	 * callback lands in the same field.
	 */
	private void reply(BaseXmlRequest req, String body) {
		ok = null;
		fail = null;
		req.addOnOkCallback(new IRequestCallback() {
			public void onRequestOk(BaseRequestData data) { ok = data; }
			public void onRequestFail(ErrorResponse answ) { fail = answ; }
			public void onNewItems(BaseRequestData data) { }
		});
		req.addOnFailCallback(new IRequestCallback() {
			public void onRequestOk(BaseRequestData data) { }
			public void onRequestFail(ErrorResponse answ) { fail = answ; }
			public void onNewItems(BaseRequestData data) { }
		});
		// The assertions right after this rely on the callbacks having run by the time onResponse
		// returns.
		req.onResponse(body);
	}

	@Test
	public void dataElementReachesTheParser() {
		reply(new RequestCommentsCount(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<response code=\"1111\" msg=\"\" pid=\"0\" sid=\"\">\n  <data pic=\"7\" cnt=\"3\"/>\n</response>");
		// The default of -1 would show up here if the cnt attribute did not reach the parser.
		assertEquals(3, ((CVarContainer) ok).getInt("cnt", -1));
	}

	@Test
	public void codeZeroSignsInAndCodeThreeSignsOut() {
		// Core is given an activity as its context before the sign-in reply is handled.
		Core.getInstance().setContext(Robolectric.buildActivity(Activity.class).setup().get());
		reply(new RequestSignIn(), "<response code=\"0\" msg=\"\" pid=\"42\" sid=\"s-1\"/>");
		assertEquals(42, ((AuthInfo) ok).pid);
		assertEquals("s-1", Core.getSid());

		// A code 3 reply takes the fail path and clears the session id that the first reply
		// stored.
		reply(new RequestSignIn(), "<response code=\"3\" msg=\"expired\" pid=\"0\" sid=\"\"/>");
		assertEquals(3, fail.code);
		assertNull(Core.getSid());
	}

	@Test
	public void unreadableRepliesFailWithMinusOne() {
		// HTML that does not parse, empty text and a response without a code attribute all end in
		// ResponseHelper's code -1 result: the first two yield no document, and the missing code
		// fails to parse as a number.
		for (String body : new String[] { "<html><body>502", "", "<response msg=\"no code\"/>" }) {
			reply(new RequestCommentsCount(), body);
			assertNull(ok);
			assertEquals(-1, fail.code);
		}
		// A readable non-zero code fails with that code and message passed through unchanged.
		reply(new RequestCommentsCount(), "<response code=\"2\" msg=\"bad\" pid=\"0\" sid=\"\"/>");
		assertEquals(2, fail.code);
		assertEquals("bad", fail.msg);
	}
}
