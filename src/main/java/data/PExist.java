/*
 * Answers whether something exists. The int constructor treats any nonzero value as true, so 0
 * gives false while 1 or -1 give true.
 */
package data;

import interfaces.BaseRequestData;

public class PExist extends BaseRequestData{
    public boolean isExist;
    public PExist(int type, boolean exist) {
        requestType =type;
        isExist=exist;
    }
    public PExist(int type, int exist) {
        requestType =type;
        isExist=(exist!=0);
    }

}
