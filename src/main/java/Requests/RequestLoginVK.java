/*
 * Logs in with a VK id, name and photo address, and returns an AuthInfo made from the reply's pid
 * and sid. Both Request overloads encode the name and photo, add Core.DEVICE and send a GET via
 * Core.addRequest, with this object as the response and error listener.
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

public class RequestLoginVK extends BaseXmlRequest {
	
	public RequestLoginVK(){
	}
	
	public void Request(Context context, String _vk, String _name, String _photo){
		requestType = Core.REQUEST_LOGIN_VK;
		// encText falls back to the raw name if encoding throws.
		String encText = _name;
		try {
			encText = URLEncoder.encode(_name, "UTF-8");
			// The photo value gets no null guard, so a null photo makes encode throw
			// NullPointerException. Encoding matters most here because a photo address carries
			// characters such as ':' and '/', which become %3A and %2F.
			_photo = URLEncoder.encode(_photo, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The VK id is inserted unencoded.
		String url = "https://backend.example/xml/login_vk.php?vk=" + _vk 
				+ "&name=" + encText + "&photo=" + _photo + "&device=" + Core.DEVICE;
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, this, this);
        Core.addRequest(jsObjRequest);
	}
	public void Request(String _vk, String _name, String _photo){
		requestType = Core.REQUEST_LOGIN_VK;
		String encText = _name;
		try {
			encText = URLEncoder.encode(_name, "UTF-8");
			_photo = URLEncoder.encode(_photo, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://backend.example/xml/login_vk.php?vk=" + _vk
				+ "&name=" + encText + "&photo=" + _photo + "&device=" + Core.DEVICE;
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, this, this);
        Core.addRequest(jsObjRequest);
	}
	@Override
	public BaseRequestData parseResponse(XmlResponse based) {
		return new AuthInfo(based.requestType, based.pid, based.sid);
	}

}
