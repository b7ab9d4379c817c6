/*
 * Signs in with an email and password, and returns an AuthInfo carrying the pid and sid of the
 * reply. Both Request overloads URL-encode the credentials, send a GET through Core.addRequest
 * with this object as the listener, and tag it REQUEST_SIGNIN. They differ only in where the
 * device value comes from.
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

public class RequestSignIn extends BaseXmlRequest {
	
	public RequestSignIn(){
	}
	
	public void Request(Context context, String _mail, String _pass, String _device){
		requestType = Core.REQUEST_SIGNIN;
		try {
			// Encoding keeps reserved characters intact: a password "p&q=1" is sent as
			// "p%26q%3D1", so it cannot split into extra parameters. A null email or password
			// throws NullPointerException.
			_mail = URLEncoder.encode(_mail, "UTF-8");
			_pass = URLEncoder.encode(_pass, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://backend.example/xml/login.php?email=" + _mail 
				+ "&password=" + _pass + "&device=" + _device;
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, this, this);
        Core.addRequest(jsObjRequest);
	}
	public void Request(String _mail, String _pass){
		requestType = Core.REQUEST_SIGNIN;
		try {
			_mail = URLEncoder.encode(_mail, "UTF-8");
			_pass = URLEncoder.encode(_pass, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://backend.example/xml/login.php?email=" + _mail 
				+ "&password=" + _pass + "&device=" + Core.DEVICE;
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, this, this);
        Core.addRequest(jsObjRequest);
	}
	@Override
	public BaseRequestData parseResponse(XmlResponse based) {
		return new AuthInfo(based.requestType, based.pid, based.sid);
	}

}
