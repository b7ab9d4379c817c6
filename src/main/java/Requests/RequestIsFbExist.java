/*
 * Asks the backend whether a Facebook id is already registered and wraps the reply in a PExist.
 * Both Request overloads set requestType to REQUEST_IS_FB_EXIST and send a GET through
 * Core.addRequest, with this object as the response and error listener. parseResponse reads the
 * exist attribute as an integer.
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

import org.w3c.dom.Element;

@Deprecated
public class RequestIsFbExist extends BaseXmlRequest {
	
	public RequestIsFbExist(){
	}
	
	public void Request(Context context, String id){
		requestType = Core.REQUEST_IS_FB_EXIST;
		// The id is appended verbatim, so it must already be valid inside a query string.
		String url = "http://backend.example/xml/is_fb_exist.php?fb="+id;
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, this, this);
        Core.addRequest(jsObjRequest);
	}
	public void Request(String id){
		requestType = Core.REQUEST_IS_FB_EXIST;
		String url = "http://backend.example/xml/is_fb_exist.php?fb="+id;
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, this, this);
        Core.addRequest(jsObjRequest);
	}
	@Override
	public BaseRequestData parseResponse(XmlResponse based) {
		Element userObj = based.answerData;
		int exist = Integer.parseInt(userObj.getAttribute("exist"));
		return new PExist(based.requestType, exist);
	}

}
