/*
 * Sends a key and an action code to the server and reads the reply's pid and sid into an AuthInfo.
 */
package Requests;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.AuthInfo;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

public class RequestAddAction extends BaseXmlRequest {
    public void Request(String key, int action)
    {
        requestType = Core.REQUEST_ADD_ACTION;
        String url = "http://server.example/xml/add_action.php?genkey="+key+"&act="+String.valueOf(action);

        StringRequest jsObjRequest = new StringRequest
                (Request.Method.GET, url, this, this);

        Core.addRequest(jsObjRequest);
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse based) {
        // The pid and sid come from the parsed reply wrapper, not from a child element of the
        // body.
        return new AuthInfo(based.requestType, based.pid, based.sid);
    }
}
