/*
 * Registers a new account from an email, password, name and device value, and returns an AuthInfo
 * built from the reply's pid and sid. The single Request method encodes the name, email and
 * password and sends a GET through Core.addRequest, with this object as the response and error
 * listener.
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

public class RequestRegister extends BaseXmlRequest {
	
	public RequestRegister(){
	}
	
	public void Request(Context context, String _mail, String _pass, String _name, String _device){
		requestType = Core.REQUEST_REGISTER;
		// encText keeps the raw name if encoding throws.
		String encText = _name;
		try {
			// Encoding keeps reserved characters intact, so a password "a&b" is sent as "a%26b"
			// instead of starting a new parameter.
			encText = URLEncoder.encode(_name, "UTF-8");
			_mail = URLEncoder.encode(_mail, "UTF-8");
			_pass = URLEncoder.encode(_pass, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "https://backend.example/xml/register.php?login=" + _mail 
				+ "&pass=" + _pass + "&name=" + encText + "&device=" + _device;
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, this, this);
        Core.addRequest(jsObjRequest);
	}

	@Override
	public BaseRequestData parseResponse(XmlResponse based) {
		return new AuthInfo(based.requestType, based.pid, based.sid);
	}

}
