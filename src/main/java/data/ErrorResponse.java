/*
 * Describes a failed request by its request type, an error code and a message.
 */
package data;

public class ErrorResponse {
    public int requestType;
    public int code;
    public String msg;
    public ErrorResponse(int reqType,int _code,String _msg){
        requestType=reqType;
        code=_code;
        msg=_msg;
    }

}
