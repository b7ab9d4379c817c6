/*
 * Wraps a list of items as one request answer. tag is an extra int that only the three-argument
 * constructor sets; otherwise it stays 0.
 */
package data;

import interfaces.BaseRequestData;

import java.util.ArrayList;

public class PhotonArray<E> extends BaseRequestData {
    public int tag=0;
    public ArrayList<E> array;
    public PhotonArray(int type,ArrayList<E> arr){
        this.requestType=type;
        array=arr;
    }


    public PhotonArray(int type,ArrayList<E> arr,int tag){
        this.tag=tag;
        requestType=type;
        array=arr;
    }
}
