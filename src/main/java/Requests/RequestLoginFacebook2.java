/*
 * Logs in with a Facebook id, name, email and an extra ids string, and returns an AuthInfo built
 * from the reply's pid and sid. Each overload tags the request REQUEST_LOGIN_FB_2 and URL-encodes
 * the name, email and ids. It appends Core.DEVICE and sends a GET through Core.addRequest with
 * this object as the listener.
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

public class RequestLoginFacebook2 extends BaseXmlRequest {
	
	public RequestLoginFacebook2(){
	}
	
	public void Request(Context context, String _facebook, String _name, String _mail, String ids){
		requestType = Core.REQUEST_LOGIN_FB_2;
		// Starting from the raw name keeps a usable value if the encoding step throws.
		String encText = _name;
		try {
			encText = URLEncoder.encode(_name, "UTF-8");
			_mail = URLEncoder.encode(String.valueOf(_mail), "UTF-8");
			// Unlike the email, ids gets no String.valueOf guard, so a null ids throws
			// NullPointerException. A value like "1,2" is sent as "1%2C2".
			ids = URLEncoder.encode(ids, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The facebook value is concatenated as given, without encoding.
		String url = "https://backend.example/xml/login_fb2.php?facebook=" + _facebook 
				+ "&name=" + encText + "&email=" + _mail + "&device=" + Core.DEVICE
				+ "&ids=" + ids;
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, this, this);
        Core.addRequest(jsObjRequest);
	}
	public void Request(String _facebook, String _name, String _mail, String ids){
		requestType = Core.REQUEST_LOGIN_FB_2;
		String encText = _name;
		try {
			encText = URLEncoder.encode(_name, "UTF-8");
			_mail = URLEncoder.encode(String.valueOf(_mail), "UTF-8");
			ids = URLEncoder.encode(ids, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://backend.example/xml/login_fb2.php?facebook=" + _facebook
				+ "&name=" + encText + "&email=" + _mail + "&device=" + Core.DEVICE
				+ "&ids=" + ids;
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, this, this);
        Core.addRequest(jsObjRequest);
	}
	@Override
	public BaseRequestData parseResponse(XmlResponse based) {
		return new AuthInfo(based.requestType, based.pid, based.sid);
	}

}
