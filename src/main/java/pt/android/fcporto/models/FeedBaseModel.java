package pt.android.fcporto.models;

import pt.android.fcporto.BaseModel;

/**
 * Envelope of the feed list: the items under "data" (as in BaseModel) plus the paging "meta".
 */
public class FeedBaseModel<T> extends BaseModel<T> {

    /**
     * Null when the response has no paging block.
     */
    private Meta meta;

    public Meta getMeta() {
        return meta;
    }
}
