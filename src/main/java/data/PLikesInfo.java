/*
 * Records one like: its id, the id of the liked picture and the liker, tagged with the request
 * type.
 */
package data;

import interfaces.BaseRequestData;

public class PLikesInfo extends BaseRequestData {
    public int id;
    public long picID;
    public int liker;
    public PLikesInfo(int type,int _id,long _picID, int _liker){
        id=_id;
        requestType=type;
        picID=_picID;
        liker=_liker;
    }
}
