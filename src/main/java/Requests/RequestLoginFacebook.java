/*
 * Logs in with a Facebook id, a display name and an email address, and turns the reply into an
 * AuthInfo built from the response's pid and sid. The two Request overloads build the same URL:
 * they encode the name and email and add Core.DEVICE. Each sends a GET through Core.addRequest
 * with this object as the listener.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.AuthInfo;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@Deprecated
public class RequestLoginFacebook extends BaseXmlRequest {
	
	public RequestLoginFacebook(){
	}
	
	public void Request(Context context, String _facebook, String _name, String _mail){
		requestType = Core.REQUEST_LOGIN_FB;
		// encText starts as the raw name, so the URL still has a name value if encoding throws.
		String encText = _name;
		try {
			encText = URLEncoder.encode(_name, "UTF-8");
			// String.valueOf turns a null email into the text "null" rather than failing, while a
			// null name makes encode throw NullPointerException.
			_mail = URLEncoder.encode(String.valueOf(_mail), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The Facebook id is inserted unencoded, so it must already be query-safe.
		String url = "https://backend.example/xml/login_fb.php?facebook=" + _facebook 
				+ "&name=" + encText + "&email=" + _mail + "&device=" + Core.DEVICE;
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, this, this);
        Core.addRequest(jsObjRequest);
	}
	public void Request(String _facebook, String _name, String _mail){
		requestType = Core.REQUEST_LOGIN_FB;
		String encText = _name;
		try {
			encText = URLEncoder.encode(_name, "UTF-8");
			_mail = URLEncoder.encode(String.valueOf(_mail), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://backend.example/xml/login_fb.php?facebook=" + _facebook
				+ "&name=" + encText + "&email=" + _mail + "&device=" + Core.DEVICE;
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, this, this);
        Core.addRequest(jsObjRequest);
	}
	@Override
	public BaseRequestData parseResponse(XmlResponse based) {
		return new AuthInfo(based.requestType, based.pid, based.sid);
	}

}
