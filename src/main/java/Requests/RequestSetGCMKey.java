/*
 * Sends a push key to the backend together with the session token, Core.IMAGE_TYPE and
 * Core.androidID, and reads pid and sid back into an AuthInfo.
 */
package Requests;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.AuthInfo;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

public class RequestSetGCMKey extends BaseXmlRequest {
	
	public RequestSetGCMKey(){
	}
	
	public void Request(String key) {
		requestType = Core.REQUEST_SET_GCM_KEY;
		// The key is appended unencoded, so it must already be query-safe.
		String url = "https://backend.example/xml/setkey.php?token="
				+ Core.getSid() + "&app=" + String.valueOf(Core.IMAGE_TYPE)
				+ "&key=" + key + "&device=" + Core.androidID;
		StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url,
				this, this);
		Core.addRequest(jsObjRequest);
	}
	@Override
	public BaseRequestData parseResponse(XmlResponse based) {
		return new AuthInfo(based.requestType, based.pid, based.sid);
	}

}
