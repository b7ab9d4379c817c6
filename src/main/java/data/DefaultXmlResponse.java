/*
 * Holds a server answer as a JSONObject together with its status code, message, pid, sid, count
 * and key. The short constructor keeps only the request type and the payload; it sets code to -1,
 * the other numbers to zero and the strings to empty.
 */
package data;

import org.json.JSONObject;

public class DefaultXmlResponse {
    public int requestType;
    public int code;
    public JSONObject responseData;
    public String msg;
    public int pid;
    public String sid;
    public int count;
    public int key;
    public DefaultXmlResponse(int reqType,JSONObject answ){
        requestType=reqType;
        responseData=answ;
        code=-1;
        pid=0;
        count=0;
        key=0;
        msg=new String("");
        sid=new String("");
    }
    public DefaultXmlResponse(int reqType,JSONObject answ,int _code,String _msg,int _pid,String _sid, int cnt, int _key){
        requestType=reqType;
        responseData=answ;
        code=_code;
        msg=_msg;
        pid=_pid;
        sid=_sid;
        count=cnt;
        key=_key;
    }
}
