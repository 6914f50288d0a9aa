package pt.android.fcporto.utils;

/**
 * EventBus event posted when the API answers 503 (maintenance), with the texts to show.
 */
public class MaintenanceEvent {

    /**
     * Both texts are set once in the constructor and never change.
     */
    private final String title;
    private final String message;

    public MaintenanceEvent(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
