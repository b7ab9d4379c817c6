/*
 * Holds one purchase record: its id, buyer uid, good id, platform, reference string, time and
 * expiry flag. The constructor takes the good id before the platform, and the reference before the
 * time.
 */
package data;

import interfaces.BaseRequestData;

public class PPurchase extends BaseRequestData {
    public int id=0;
    public int uid=0;
    public int good=0;
    public int platform=0;
    public long time=0;
    public String reference=new String("");
    public boolean expired=false;
    public PPurchase(int type,int _id,int _uid, int _goodID, int _platform, String _reference, long _time, boolean _expired){
        requestType=type;
        id=_id;
        uid=_uid;
        good=_goodID;
        time=_time;
        reference=_reference;
        expired=_expired;
        platform=_platform;
    }
}
