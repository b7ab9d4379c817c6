/*
 * Requests like data for one picture id and returns the answer's pic, cnt and my attributes as a
 * PLike. Both overloads build the same GET URL and add the session token from Core.getSid only
 * when Core reports a signed-in user. They send it through Core.addRequest, with this object as
 * the response and error listener.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PLike;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import org.w3c.dom.Element;

public class RequestLikesCount extends BaseXmlRequest {
	
	public RequestLikesCount(){
	}
	
	public void Request(Context context, long picID){
		requestType = Core.REQUEST_LIKE_INFO;
		String url = "https://backend.example/xml/getlikescount.php?pic=" + String.valueOf(picID);
		// Without a sign-in, the request goes out with no token parameter at all.
		if (Core.getInstance().isSigned()) {
			url += "&token=" + Core.getSid();
		}
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, this, this);
        Core.addRequest(jsObjRequest);
	}
	public void Request(long picID){
		requestType = Core.REQUEST_LIKE_INFO;
		String url = "https://backend.example/xml/getlikescount.php?pic=" + String.valueOf(picID);
		if (Core.getInstance().isSigned()) {
			url += "&token=" + Core.getSid();
		}
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, this, this);
        Core.addRequest(jsObjRequest);
	}
	@Override
	public BaseRequestData parseResponse(XmlResponse based) {
		Element userObj = based.answerData;
		// Each of the three attributes must be an integer string, or parseInt throws
		// NumberFormatException before any PLike is built.
		int pic = Integer.parseInt(userObj.getAttribute("pic"));
		int cnt = Integer.parseInt(userObj.getAttribute("cnt"));
		int my = Integer.parseInt(userObj.getAttribute("my"));
		return new PLike(based.requestType, pic, cnt, my);
	}

}
