/*
 * Single-shot counterpart of the paged request: it turns one Volley string answer into an
 * XmlResponse and reports by code to ok or fail listeners. Code 0 stores the session and then
 * falls through to the success path shared with 1111. Codes 3 and 98 sign out before failing, and
 * -1 or any other code simply fails. The class sends nothing itself; subclasses supply
 * parseResponse.
 */
package interfaces;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import core.Core;

import data.ErrorResponse;
import data.XmlResponse;

import java.util.ArrayList;

import tools.ResponseHelper;

public abstract class BaseXmlRequest implements Response.Listener<String>, Response.ErrorListener {

	public  int requestType;
	
	ArrayList<IRequestCallback> onRequestOk = new ArrayList<IRequestCallback>();
	ArrayList<IRequestCallback> onRequestFail = new ArrayList<IRequestCallback>();
	
	public void addOnOkCallback(IRequestCallback call)
	{
		onRequestOk.add(call);
	}
	
	public void addOnFailCallback(IRequestCallback call)
	{
		onRequestFail.add(call);
	}
	
	private void riseOnOk(BaseRequestData data)
	{
		for(int i=0;i<onRequestOk.size();i++)
			onRequestOk.get(i).onRequestOk(data);		
	}
	
	private void riseOnFail(ErrorResponse answ)
	{
		for(int i=0;i<onRequestFail.size();i++)
			onRequestFail.get(i).onRequestFail(answ);
	}
	
	protected BaseXmlRequest()
	{
		
	}
	/**
	 * -500 marks transport errors, apart from codes sent by the server.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		riseOnFail(new ErrorResponse(requestType, -500, error.toString()));
	}
	

	@Override
	public void onResponse(String response) {

		XmlResponse based = ResponseHelper.getDefaultXmlResponse(requestType, response);      
		switch (based.code)
		{
		case -1:
			riseOnFail(new ErrorResponse(requestType, based.code, based.msg));
			break;
        // No break: code 0 stores the session, then succeeds like 1111.
        case 0:	
			Core.setSid(based.sid, based.pid);
		case 1111:
			riseOnOk(parseResponse(based));
			break;
		case 3:
		case 98:
			Core.getInstance().signOut();
			riseOnFail(new ErrorResponse(requestType, based.code, based.msg));
			break;
		default:
			riseOnFail(new ErrorResponse(requestType, based.code, based.msg));
			break;
		}
	}
	
	abstract public BaseRequestData parseResponse(XmlResponse based);
}
