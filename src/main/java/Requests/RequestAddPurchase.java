/*
 * Records a purchase on the server by sending the good's id, the store reference and the platform
 * id with the session token, then parses the reply's good element into a PPurchase. Both overloads
 * build the same request.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PPurchase;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RequestAddPurchase extends BaseXmlRequest {
    public void Request(Context context, int good, String ref)
    {
        // The request type is the literal 25 rather than a Core constant, and parseResponse passes
        // it on unchanged through based.requestType.
        requestType = 25;
        String url = "http://server.example/xml/add_purch.php?good="+String.valueOf(good)+
                     "&token="+Core.getSid()+"&reference="+ref+
                     "&platform="+String.valueOf(Core.PLATFORM_ID);

        StringRequest jsObjRequest = new StringRequest
                (Request.Method.GET, url, this, this);

        Core.addRequest(jsObjRequest);
    }

    public void Request(int good, String ref)
    {
        requestType = 25;
        String url = "http://server.example/xml/add_purch.php?good="+String.valueOf(good)+
                "&token="+Core.getSid()+"&reference="+ref+"&platform="+String.valueOf(Core.PLATFORM_ID);

        StringRequest jsObjRequest = new StringRequest
                (Request.Method.GET, url, this, this);

        Core.addRequest(jsObjRequest);
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse based) {
        // Only the first good element is read; a reply without one makes cmn null.
        NodeList dataNL = based.answerData.getElementsByTagName("good");
        Element cmn = (Element) dataNL.item(0);

        // These attribute names (uid, goodid) differ from the usr and good names that
        // RequestGetPurchased reads.
        int id = Integer.parseInt(cmn.getAttribute("id"));
        int uid = Integer.parseInt(cmn.getAttribute("uid"));
        int good_id = Integer.parseInt(cmn.getAttribute("goodid"));
        int platform = Integer.parseInt(cmn.getAttribute("platform"));

        long time = Long.parseLong(cmn.getAttribute("time"));

        String reference = cmn.getAttribute("reference");
        // Only the value 1 marks the purchase expired; any other number means active.
        boolean expired = Integer.parseInt(cmn.getAttribute("expired")) == 1;

        PPurchase pPurchase = new PPurchase(based.requestType, id, uid, good_id, platform, reference, time, expired);

        return pPurchase;
    }
}
