package tokyo.yaya.hiraganasenki.bill;

// Result of an in-app billing operation: response code and message.
public class IabResult {
    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public String getMessage() { return mMessage; }
}
