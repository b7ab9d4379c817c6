/*
 * A response that carries only the type of the request it answers.
 */
package data;

import interfaces.BaseRequestData;

public class EmptyResponse extends BaseRequestData{
    public EmptyResponse(int type) {
        requestType = type;
    }
}
