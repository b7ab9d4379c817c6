/*
 * Asks the server how many comments a picture has and returns the picture id and the count in a
 * CVarContainer under the keys "id" and "cnt". Both overloads build the same GET request.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.CVarContainer;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import org.w3c.dom.Element;

public class RequestCommentsCount extends BaseXmlRequest {
    public void Request(Context context, long pic_id)
    {
        requestType = Core.REQUEST_CMNT_COUNT;
        String url = "http://server.example/xml/getcommentscount.php?pic="+String.valueOf(pic_id);

        StringRequest jsObjRequest = new StringRequest
                (Request.Method.GET, url, this, this);

        Core.addRequest(jsObjRequest);
    }

    public void Request(long pic_id)
    {
        requestType = Core.REQUEST_CMNT_COUNT;
        String url = "http://server.example/xml/getcommentscount.php?pic="+String.valueOf(pic_id);

        StringRequest jsObjRequest = new StringRequest
                (Request.Method.GET, url, this, this);

        Core.addRequest(jsObjRequest);
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse based) {
        // Unlike the other parsers here, this one reads attributes of the answer element itself
        // rather than of a child element.
        Element userObj = based.answerData;

        long pic = Long.parseLong(userObj.getAttribute("pic"));
        int cnt = Integer.parseInt(userObj.getAttribute("cnt"));

        CVarContainer cv = new CVarContainer(based.requestType);
        // The picture id is stored as a long and the count as an int.
        cv.push("id", pic);
        cv.push("cnt", cnt);

        return cv;
    }
}
