/*
 * Removes the current user's like from a picture with a GET that carries the picture id and the
 * session token from Core.getSid. It returns an EmptyResponse tagged REQUEST_UN_LIKE. Both
 * overloads build the same URL and pass it to Core.addRequest with this object as the response and
 * error listener.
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

public class RequestRemLike extends BaseXmlRequest {
	
	public RequestRemLike(){
	}
	
	public void Request(Context context, long picID){
		requestType = Core.REQUEST_UN_LIKE;
		// The token is added unconditionally, unlike the like-count request, which adds it only
		// when signed in.
		String url = "https://backend.example/xml/dellike.php?pic=" + String.valueOf(picID) 
				+ "&token=" + Core.getSid();
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, this, this);
        Core.addRequest(jsObjRequest);
	}
	public void Request(long picID){
		requestType = Core.REQUEST_UN_LIKE;
		String url = "https://backend.example/xml/dellike.php?pic=" + String.valueOf(picID) 
				+ "&token=" + Core.getSid();
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, this, this);
        Core.addRequest(jsObjRequest);
	}
	@Override
	public BaseRequestData parseResponse(XmlResponse based) {
		// The reply is acknowledged only by its request type.
		return new EmptyResponse(based.requestType);
	}

}
