/*
 * Posts a comment on a picture using the session token and returns, as a PComment, the stored
 * comment the server echoes back. The two overloads build the same GET request, and parseResponse
 * reads the first cmnt element of the reply.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PComment;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.w3c.dom.Element;

public class RequestAddComment extends BaseXmlRequest {

    public void Request(Context context, long pic_id, String text)
    {
        requestType = Core.REQUEST_ADD_CMNT;

        try {
            // Encoding keeps spaces, & and = in the text from breaking the query; for example, "a
            // b&c" becomes "a+b%26c". If the charset were rejected, the text would be sent as
            // given.
            text = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = "https://server.example/xml/add_cmnt.php?pic="+String.valueOf(pic_id)+"&token="+Core.getSid()+"&text="+text;

        StringRequest jsObjRequest = new StringRequest
                (Request.Method.GET, url, this, this);

        Core.addRequest(jsObjRequest);
    }

    public void Request(long pic_id, String text)
    {
        requestType = Core.REQUEST_ADD_CMNT;

        try {
            text = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = "https://server.example/xml/add_cmnt.php?pic="+String.valueOf(pic_id)+"&token="+Core.getSid()+"&text="+text;

        StringRequest jsObjRequest = new StringRequest
                (Request.Method.GET, url, this, this);

        Core.addRequest(jsObjRequest);
    }


    @Override
    public BaseRequestData parseResponse(XmlResponse based) {
        // Only the first cmnt element is used. getAttribute returns "" for a missing attribute, so
        // the numeric parses below then throw NumberFormatException.
        Element cmn = (Element) based.answerData.getElementsByTagName("cmnt").item(0);

        int id = Integer.parseInt(cmn.getAttribute("id"));
        int uid = Integer.parseInt(cmn.getAttribute("uid"));
        long pic_id = Long.parseLong(cmn.getAttribute("pic"));
        long time = Long.parseLong(cmn.getAttribute("time"));
        String text = cmn.getAttribute("text");
        String auName = cmn.getAttribute("authname");
        String auPic = cmn.getAttribute("authava");

        return new PComment(based.requestType, id, uid, pic_id,text, time, auName, auPic);
    }
}
