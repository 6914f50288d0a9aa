/*
 * Describes a failed request by an error category, an optional HTTP status code and an optional
 * error body. Helper checks classify it as network, unauthorized or bad request.
 */
package pt.android.fcporto.models;

public class ResponseError {

    private ErrorType errorType;
    private Long httpStatusCode;
    private ErrorModel error;

    public ResponseError(ErrorType errorType) {
        this.errorType = errorType;
    }

    /**
     * With no argument the category defaults to GENERIC.
     */
    public ResponseError() {
        this(ErrorType.GENERIC);
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }

    public Long getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(Long httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public ErrorModel getError() {
        return error;
    }

    public boolean isNetworkError() {
        return errorType == ErrorType.NETWORK;
    }

    public boolean isUnauthorized() {
        return errorType == ErrorType.UNAUTHORIZED;
    }

    /**
     * Only a client-side error with status 400 counts; the status code must be set for client-side
     * errors, since a null Long fails when unboxed for the comparison.
     */
    public boolean isBadRequest() {
        return errorType == ErrorType.CLIENT_SIDE && httpStatusCode == 400L;
    }

    @Override
    public String toString() {
        return "ResponseError{" +
                "errorType=" + errorType +
                ", httpStatusCode=" + httpStatusCode +
                ", error=" + error +
                '}';
    }
}
