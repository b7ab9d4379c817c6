/*
 * Fetches the purchases recorded on the server for the current session, parses every good element
 * of the reply into a PPurchase and returns them in a PhotonArray. GoodsHelper.setOwnedByServr
 * matches such purchases to goods by their good field.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PPurchase;
import data.PhotonArray;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RequestGetPurchased extends BaseXmlRequest {
    public void Request(Context context)
    {
        // The request type is the literal 26, not a Core constant.
        requestType = 26;
        String url = "http://server.example/xml/getpurchases.php?token="+Core.getSid();

        StringRequest jsObjRequest = new StringRequest
                (Request.Method.GET, url, this, this);

        Core.addRequest(jsObjRequest);
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse based) {
        ArrayList<PPurchase> cmnts = new ArrayList<PPurchase>();

        NodeList dataNL = based.answerData.getElementsByTagName("good");

        // An empty reply gives an empty array, while a missing or non-numeric attribute in any
        // element throws and no array is returned.
        for (int i = 0; i < dataNL.getLength(); i++) {
            Element cmn = (Element) dataNL.item(i);

            int id = Integer.parseInt(cmn.getAttribute("id"));
            // The user id comes from usr here, while RequestAddPurchase reads uid.
            int uid = Integer.parseInt(cmn.getAttribute("usr"));
            int good = Integer.parseInt(cmn.getAttribute("good"));
            // Only the value 1 marks a purchase expired.
            boolean expired = Integer.parseInt(cmn.getAttribute("expired")) == 1;
            long time = Long.parseLong(cmn.getAttribute("time"));
            int platform = Integer.parseInt(cmn.getAttribute("platform"));
            String reference = cmn.getAttribute("reference");
            PPurchase pPurch = new PPurchase(based.requestType, id, uid, good, platform, reference, time, expired);

            cmnts.add(pPurch);
        }

        PhotonArray<PPurchase> ans = new PhotonArray<PPurchase>(based.requestType,  cmnts);

        return ans;
    }
}
