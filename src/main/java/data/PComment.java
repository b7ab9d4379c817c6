/*
 * Holds one comment on a picture: its id, the author's id, name and picture, the picture id, the
 * text and a time value, all tagged with the request type.
 */
package data;

import interfaces.BaseRequestData;

public class PComment extends BaseRequestData {
    public int id=0;
    public int uid=0;
    public long imgId=0;
    public long time=0;
    public String text=new String("");
    public String authName="";
    public String authPic="";

    public PComment(int type,int _id,int _uid,long _imgID,String _text,long _time, String aName, String aPic){
        requestType=type;
        id=_id;
        uid=_uid;
        imgId=_imgID;
        text=_text;
        time=_time;
        authName=aName;
        authPic=aPic;
    }
}
