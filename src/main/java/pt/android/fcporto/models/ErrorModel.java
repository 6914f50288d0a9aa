package pt.android.fcporto.models;

/**
 * Body of an API error, read from {"error": {"code", "title", "message"}}.
 */
public class ErrorModel {

    /**
     * A field missing from the body stays null.
     */
    private String code;
    private String title;
    private String message;

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
