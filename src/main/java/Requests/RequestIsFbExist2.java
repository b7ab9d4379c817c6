/*
 * Asks the backend about several Facebook ids in one call and wraps the reply in a PExist. Both
 * overloads tag the request REQUEST_IS_FB_EXIST_MULTY and send a GET through Core.addRequest, with
 * this object as the listener. The answer is still one integer exist attribute, not one value per
 * id.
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

public class RequestIsFbExist2 extends BaseXmlRequest {
	
	public RequestIsFbExist2(){
	}
	
	public void Request(Context context, String ids){
		requestType = Core.REQUEST_IS_FB_EXIST_MULTY;
		// ids is placed in the URL exactly as given, so the caller must pass it already in
		// query-string form.
		String url = "http://backend.example/xml/is_fb_exist2.php?ids=" + ids;
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, this, this);
        Core.addRequest(jsObjRequest);
	}
	public void Request(String ids){
		requestType = Core.REQUEST_IS_FB_EXIST_MULTY;
		String url = "http://backend.example/xml/is_fb_exist2.php?ids="+ids;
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
