/*
 * Sends a new display name to the server as a GET request that carries the session token, then
 * turns the XML reply into a PUser. Both Request overloads set the request type, build the URL and
 * hand the request to Core's queue. The request object itself is passed as the Volley listener and
 * error listener. parseResponse reads the user's attributes from the reply's answer element.
 */
package Requests;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PUser;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.w3c.dom.Element;

public class RequestUpdateName extends BaseXmlRequest {

	public void Request(Context context, String newName) {
		this.requestType=Core.REQUEST_UPDATE_NAME;
		String encText=newName;
		try {
			// Makes spaces and reserved characters safe for the query string, e.g. "Ann Lee"
			// becomes "Ann+Lee"; if encoding throws, the raw name is sent.
			encText = URLEncoder.encode(newName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = Core.HOST + "xml/upd_name.php?name="+encText+"&token="+Core.getSid();		
		StringRequest stRequest = new StringRequest(StringRequest.Method.GET, url,this, this);
	    Core.addRequest(stRequest);
	}

	public void Request(String newName) {
		this.requestType=Core.REQUEST_UPDATE_NAME;		
		String encText=newName;
		try {
			encText = URLEncoder.encode(newName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = Core.HOST + "xml/upd_name.php?name="+encText+"&token="+Core.getSid();		
		StringRequest stRequest = new StringRequest(StringRequest.Method.GET, url,this, this);
	    Core.addRequest(stRequest);
	}
	
	@Override
	public BaseRequestData parseResponse(XmlResponse based) {
		Element userObj=based.answerData;
		// id, cnt and likes must hold integer text; an absent attribute reads as an empty string,
		// and parseInt then throws NumberFormatException.
		int uid= Integer.parseInt( userObj.getAttribute("id") );
		String name=userObj.getAttribute("name");
		int cnt=Integer.parseInt((userObj.getAttribute("cnt")));
		int likes_cnt=Integer.parseInt((userObj.getAttribute("likes")));		
		String photo= userObj.getAttribute("photo");
		String fb=userObj.getAttribute("fb");
		String vk=userObj.getAttribute("vk");
		return new PUser(based.requestType, uid, name, cnt, likes_cnt, photo, fb ,vk);
	}	
}
