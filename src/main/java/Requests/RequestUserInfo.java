/*
 * Asks the server for a user's profile by numeric id and parses the XML reply into a PUser. Either
 * Request overload tags the request as REQUEST_USER_INFO and queues it through Core, with this
 * object as the Volley listener and error listener. parseResponse reads the profile from the
 * reply's answer element.
 */
package Requests;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PUser;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import org.w3c.dom.Element;

public class RequestUserInfo extends BaseXmlRequest {

	public void Request(Context context, long pID) {
		this.requestType=Core.REQUEST_USER_INFO;
		String url = Core.HOST + "xml/getuserinfo.php?uid="+String.valueOf(pID);		
		StringRequest stRequest = new StringRequest(StringRequest.Method.GET, url,this, this);
	    Core.addRequest(stRequest);
	}

	public void Request(long pID) {
		this.requestType=Core.REQUEST_USER_INFO;
		String url = Core.HOST + "xml/getuserinfo.php?uid="+String.valueOf(pID);		
		StringRequest stRequest = new StringRequest(StringRequest.Method.GET, url,this, this);
	    Core.addRequest(stRequest);
	}	
	
	@Override
	public BaseRequestData parseResponse(XmlResponse based) {
		Element userObj=based.answerData;
		// Unlike the other fields, id, cnt and likes are parsed as ints, so a missing or
		// non-numeric value throws NumberFormatException.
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
