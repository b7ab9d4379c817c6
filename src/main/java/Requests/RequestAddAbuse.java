/*
 * Reports a picture to the server with a reason code and the session token, and ignores the reply
 * body. Both overloads build the same GET request.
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

public class RequestAddAbuse extends BaseXmlRequest {
    public void Request(Context context, long pic_id, int reason)
    {
        requestType = Core.REQUEST_ADD_ABUSE;
        String url = "https://server.example/xml/add_abuse.php?token="+ Core.getSid()+"&pic="+String.valueOf(pic_id)+"&reason="+String.valueOf(reason);

        // This object serves as both the Volley response listener and the error listener, and
        // Core.addRequest queues the request.
        StringRequest jsObjRequest = new StringRequest
                (Request.Method.GET, url, this, this);

        Core.addRequest(jsObjRequest);
    }

    public void Request(long pic_id, int reason)
    {
        requestType = Core.REQUEST_ADD_ABUSE;
        String url = "https://server.example/xml/add_abuse.php?token="+ Core.getSid()+"&pic="+String.valueOf(pic_id)+"&reason="+String.valueOf(reason);

        StringRequest jsObjRequest = new StringRequest
                (Request.Method.GET, url, this, this);

        Core.addRequest(jsObjRequest);
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse based) {
        // The reply carries no data, so only its request type is passed on.
        return new EmptyResponse(based.requestType);
    }
}
