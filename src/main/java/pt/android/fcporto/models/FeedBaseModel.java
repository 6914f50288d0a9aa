package pt.android.fcporto.models;

/**
 * Envelope of the feed list: the items under "data" plus the paging "meta".
 */
public class FeedBaseModel<T> {

    private T data;
    private Meta meta;

    public T getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }
}
