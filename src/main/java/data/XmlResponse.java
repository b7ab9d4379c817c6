/*
 * Holds a server answer as a DOM Element, plus its status code, message, pid and sid. The
 * one-argument constructor has no payload: answerData is null, code is -1, pid is 0 and the
 * strings are empty.
 */
package data;

import org.w3c.dom.Element;

public class XmlResponse {
    public int requestType;
    public int code;
    public Element answerData;
    public String msg;
    public int pid;
    public String sid;
    public XmlResponse(int reqType){
        requestType=reqType;
        answerData=null;
        code=-1;
        pid=0;
        msg=new String("");
        sid=new String("");
    }
    public XmlResponse(int reqType,Element answ,int _code,String _msg,int _pid,String _sid){
        requestType=reqType;
        answerData=answ;
        code=_code;
        msg=_msg;
        pid=_pid;
        sid=_sid;
    }
}
