/*
 * Fetches pictures for a set of ids and returns them as a PhotonArray of UPicture, parsed by
 * UPicture.ParsePhotos from the answer element. Both overloads send the same GET through
 * Core.addRequest with this object as the listener.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PhotonArray;
import data.UPicture;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

public class RequestPicByIDS extends BaseXmlRequest {
	
	public RequestPicByIDS(){
	}
	
	public void Request(Context context, String ids){
		requestType = Core.REQUEST_PIC_BY_ID;
		// ids is appended exactly as given, so the caller must pass it already in query-string
		// form.
		String url = "http://backend.example/xml/getphotosbyid.php?ids="+ids;
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, this, this);
        Core.addRequest(jsObjRequest);
	}
	public void Request(String ids){
		requestType = Core.REQUEST_PIC_BY_ID;
		String url = "http://backend.example/xml/getphotosbyid.php?ids="+ids;
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, this, this);
        Core.addRequest(jsObjRequest);
	}
	@Override
	public BaseRequestData parseResponse(XmlResponse based) {
		return new PhotonArray<UPicture>(based.requestType,UPicture.ParsePhotos(based.requestType, based.answerData));
	}

}
