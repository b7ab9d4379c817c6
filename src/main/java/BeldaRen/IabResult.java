package BeldaRen;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling getResponse() and
 * getMessage(), and check the outcome with isSuccess() and isFailure().
 */
public class IabResult {
    int mResponse;
    String mMessage;

    /**
     * An empty or blank message is replaced by the response description alone. Otherwise the
     * description is appended, for example "timeout (response: ...)".
     */
    public IabResult(int response, String message) {
        mResponse = response;
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        }
        else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Only response code 0 counts as success, and every other code is a failure.
     */
    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString()
    {
        return "IabResult: " + getMessage();
    }
}
