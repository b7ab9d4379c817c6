/*
 * Ends the current session on the backend by sending the session token from Core.getSid in a GET
 * request, with this object as listener. The answer is reduced to an EmptyResponse.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.EmptyResponse;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

public class RequestLogout extends BaseXmlRequest {
	
	public RequestLogout(){
	}
	
	public void Request(Context context){
		requestType = Core.REQUEST_LOGOUT;
		// The token is read from Core.getSid when the URL is built, so this must run before that
		// value is reset.
		String url = "https://backend.example/xml/logout.php?token=" + Core.getSid();
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, this, this);
        Core.addRequest(jsObjRequest);
	}
	public void Request(){
		requestType = Core.REQUEST_LOGOUT;
		String url = "https://backend.example/xml/logout.php?token=" + Core.getSid();
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, this, this);
        Core.addRequest(jsObjRequest);
	}
	@Override
	public BaseRequestData parseResponse(XmlResponse based) {
		// The reply body is not inspected; only its requestType is carried forward.
		return new EmptyResponse(based.requestType);
	}

}
