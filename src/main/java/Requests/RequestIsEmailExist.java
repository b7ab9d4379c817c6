/*
 * Checks with the backend whether an email address is already registered and returns the answer as
 * a PExist. Either Request overload sets requestType, URL-encodes the address and builds a GET
 * StringRequest with this object as both the response and the error listener, then hands it to
 * Core.addRequest. parseResponse later reads the integer exist attribute from the answer element.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PExist;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.w3c.dom.Element;

public class RequestIsEmailExist extends BaseXmlRequest {
	
	public RequestIsEmailExist(){
	}
	
	public void Request(Context context, String id){
		requestType = Core.REQUEST_IS_EMAIL_EXIST;
		try {
			id = URLEncoder.encode(id, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "http://backend.example/xml/is_email_exist.php?mail="+id;
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, this, this);
        Core.addRequest(jsObjRequest);
	}
	public void Request(String id){
		requestType = Core.REQUEST_IS_EMAIL_EXIST;
		try {
			id = URLEncoder.encode(id, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "http://backend.example/xml/is_email_exist.php?mail="+id;
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, this, this);
        Core.addRequest(jsObjRequest);
	}
	@Override
	public BaseRequestData parseResponse(XmlResponse based) {
		Element userObj = based.answerData;
		// If exist is missing or is not an integer, parseInt throws NumberFormatException.
		int exist = Integer.parseInt(userObj.getAttribute("exist"));
		return new PExist(based.requestType, exist);
	}

}
