/*
 * Fetches every comment on a picture, parses each cmnt element of the reply into a PComment and
 * returns them oldest first. No session token is sent.
 */
package Requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import core.Core;

import data.PComment;
import data.PhotonArray;
import data.XmlResponse;

import interfaces.BaseRequestData;
import interfaces.BaseXmlRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RequestComments extends BaseXmlRequest {

    /**
     * Orders comments by ascending time; with times 100 and 250 the result is -150, so the earlier
     * comment comes first.
     */
    public class CustomComparator implements Comparator<PComment> {
        @Override
        public int compare(PComment o1, PComment o2) {
            return (int) (o1.time - o2.time);
        }
    }

    public void Request(Context context, long pic_id)
    {
        requestType = Core.REQUEST_PAGEDCOMMENT;
        String url = "http://server.example/xml/getcomments.php?pic="+String.valueOf(pic_id);
        StringRequest jsObjRequest = new StringRequest
                (Request.Method.GET, url, this, this);

        Core.addRequest(jsObjRequest);
    }

    @Override
    public BaseRequestData parseResponse(XmlResponse based) {
        ArrayList<PComment> cmnts = new ArrayList<PComment>();

        NodeList dataNL = based.answerData.getElementsByTagName("cmnt");

        // Each parsed attribute must be present and numeric, or the parse throws and no list is
        // returned.
        for (int i = 0; i < dataNL.getLength(); i++) {
            Element cmn = (Element) dataNL.item(i);

            int id = Integer.parseInt(cmn.getAttribute("id"));
            int uid = Integer.parseInt(cmn.getAttribute("uid"));
            long pic_id = Long.parseLong(cmn.getAttribute("pic"));
            long time = Long.parseLong(cmn.getAttribute("time"));
            String text = cmn.getAttribute("text");
            String auName = cmn.getAttribute("authname");
            String auPic = cmn.getAttribute("authava");
            PComment pCmnt = new PComment(based.requestType, id, uid, pic_id,text, time, auName, auPic);

            cmnts.add(pCmnt);
        }

        // Collections.sort is stable, so comments with equal times keep their reply order.
        Collections.sort(cmnts, new CustomComparator());

        return new PhotonArray<PComment>(based.requestType,  cmnts);
    }
}
