package pt.fenvenor.viewsminimal.i18n.models;

/**
 * Outcome of a dictionary fetch: status code 1 is success, 2 a failure described by the message.
 */
public class TPI18nStatus {

    private final boolean mSuccess;
    private final int mStatusCode;
    private final String mMessage;

    /**
     * The success flag is stored as given; it is not derived from the status code.
     */
    public TPI18nStatus(boolean success, int statusCode, String message) {
        mSuccess = success;
        mStatusCode = statusCode;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
