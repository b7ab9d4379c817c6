/*
 * Holds like data for one picture: its id, the number of likers, and whether the int flag my is
 * nonzero.
 */
package data;

import interfaces.BaseRequestData;

public class PLike extends BaseRequestData {
    public long picID;
    public int likersCnt;
    public boolean my;
    public PLike(int type, long _picID,int _likers, int _my){
        requestType=type;
        picID=_picID;
        likersCnt=_likers;
        my=_my!=0;
    }

}
