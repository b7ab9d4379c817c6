/*
 * Adds the current user's like to a picture, identified by the session token, and reports success
 * with an empty response. Both overloads build the same GET request.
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

public class RequestAddLike extends BaseXmlRequest {
    public void Request(Context context, long pic_id)
    {
        requestType = Core.REQUEST_DO_LIKE;
        String url = "https://server.example/xml/addlike.php?pic="+String.valueOf(pic_id)+"&token="+Core.getSid();

        // Volley calls back into this object on both success and error.
        StringRequest jsObjRequest = new StringRequest
                (Request.Method.GET, url, this, this);

        Core.addRequest(jsObjRequest);
    }

    public void Request(long pic_id)
    {
        requestType = Core.REQUEST_DO_LIKE;
        String url = "https://server.example/xml/addlike.php?pic="+String.valueOf(pic_id)+"&token="+Core.getSid();

        StringRequest jsObjRequest = new StringRequest
                (Request.Method.GET, url, this, this);

        Core.addRequest(jsObjRequest);
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse based) {
        // Nothing is read from the reply beyond its request type.
        return new EmptyResponse(based.requestType);
    }
}
