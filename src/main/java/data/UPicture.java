/*
 * Describes one stored picture: its ids, full and thumbnail paths, link, time, like and comment
 * counts, description, location and a pub value. ParsePhotos builds a list of these from an XML
 * answer and gives each one the request type it was called with.
 */
package data;

import interfaces.BaseRequestData;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UPicture extends BaseRequestData {
    public long id;
    public int uid;
    public String link;
    public String path;
    public String thumb;
    public long time;
    public String desc;
    public String loc;
    public int type;
    public int likes=0;
    public int pub;
    public int cmnts=0;
    /**
     * The first argument goes to requestType, _type to the picture's type.
     */
    public UPicture(int type, long _id, int _uid,int _type,String _path,String _patht,String _link,long _time, int _liCnt, int coCnt, String dsc,String _loc,int _pub){
        requestType=type;
        id=_id;
        uid=_uid;
        this.type=_type;
        path=_path;
        thumb=_patht;
        link=_link;
        time=_time;
        likes=_liCnt;
        cmnts=coCnt;
        desc=dsc;
        loc=_loc;
        this.pub=_pub;
    }
    /**
     * Reads the first photos element at any depth under dataEl, then every photo element under it
     * in document order. It needs at least one photos element, because otherwise item(0) is null.
     */
    public static ArrayList<UPicture> ParsePhotos(int reqType,org.w3c.dom.Element dataEl){
        ArrayList<UPicture> pics=new ArrayList<UPicture>();
        org.w3c.dom.Element photos = (org.w3c.dom.Element)dataEl.getElementsByTagName("photos").item(0);
        org.w3c.dom.NodeList photoNL = photos.getElementsByTagName("photo");
        for (int i = 0; i < photoNL.getLength(); i++) {
            org.w3c.dom.Element photo = (org.w3c.dom.Element)photoNL.item(i);
            // Numeric attributes go through parseLong or parseInt, so an absent or non-numeric id,
            // uid, type, time, likes, cmnts or pub attribute throws NumberFormatException and
            // aborts the whole list. Text attributes come back empty when absent.
            long id=Long.parseLong(photo.getAttribute("id"));
            int owner=Integer.parseInt(photo.getAttribute("uid"));
            int type=Integer.parseInt(photo.getAttribute("type"));
            String path=photo.getAttribute("path");
            String patht=photo.getAttribute("thumb");
            String link=photo.getAttribute("link");
            long time= Long.parseLong(photo.getAttribute("time"));
            int likesCnt=Integer.parseInt(photo.getAttribute("likes"));
            int commentsCnt=Integer.parseInt(photo.getAttribute("cmnts"));
            String desc=photo.getAttribute("desc");
            String location=photo.getAttribute("loc");
            int pub = Integer.parseInt(photo.getAttribute("pub"));
            // The thumb attribute becomes the thumb field, and the likes and cmnts attributes
            // become the two counts.
            UPicture pic=new UPicture(reqType,id,owner,type,path,patht,link,time,likesCnt,commentsCnt,desc,location,pub);
            pics.add(pic);
        }
        return pics;
    }
}
