/*
 * Registers a push key with the app id, location, language and time shift, without any session
 * token. It reads the server's genkey attribute back. The result is wrapped in a CVarContainer
 * under the name "genkey".
 */
package Requests;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.CVarContainer;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

public class RequestSetGCMKeyCommon extends BaseXmlRequest {
	
	public RequestSetGCMKeyCommon(){
	}
	
	public void Request(String key, int app, int loc, String lang, int timeShift) {
		requestType = Core.REQUEST_SET_GCM_KEY_COMMON;
		// The key and lang strings go in verbatim; only the int values pass through
		// String.valueOf.
		String url = "http://backend.example/xml/setgcmkey.php?key="
				+ key + "&app=" + String.valueOf(app)
				+ "&loc=" + String.valueOf(loc)
				+ "&lang=" + lang
				+ "&tz=" + String.valueOf(timeShift);
		StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url,
				this, this);
		Core.addRequest(jsObjRequest);
	}
	@Override
	public BaseRequestData parseResponse(XmlResponse based) {
		// The attribute is read as text and never parsed, so it reaches the container exactly as
		// sent.
		String genkey = based.answerData.getAttribute("genkey");
		return new CVarContainer(based.requestType, "genkey", genkey);
	}

}
