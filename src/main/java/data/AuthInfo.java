/*
 * Holds the pid and sid of an authentication answer, along with the request type it answers.
 */
package data;

import interfaces.BaseRequestData;

public class AuthInfo extends BaseRequestData {
    public int pid=0;
    public String sid=null;
    public AuthInfo(int type, int _pid, String _sid){
        this.requestType=type;
        this.pid=_pid;
        this.sid=_sid;
    }
}
