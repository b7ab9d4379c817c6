/*
 * A name-value pair for a request. The int constructor stores the number as text, so 5 becomes
 * "5".
 */
package data;

public class RequestParam {
    public String name;
    public String value;
    public RequestParam(String nam,String val){
        name=nam;
        value=val;
    }
    public RequestParam(String nam,int val){
        name=nam;
        value=String.valueOf(val);
    }
}
