package pt.android.fcporto;

/**
 * Envelope of every API response: the payload sits under "data".
 */
public class BaseModel<T> {

    private T data;

    /**
     * Null unless the response filled it; callers check before use.
     */
    public T getData() {
        return data;
    }
}
