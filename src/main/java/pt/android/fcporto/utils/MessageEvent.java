/*
 * Immutable event that pairs an integer id with an optional text message; the constants are the
 * refresh ids, and a subclass such as MessageEventFavs can add its own payload.
 */
package pt.android.fcporto.utils;

public class MessageEvent {

  public static final int AUTH_REFRESH = 131;
  public static final int CLUB_COMPETITION_REFRESH = 161;
  public static final int CLUB_SPORT_REFRESH = 141;
  public static final int CLUB_TEAM_REFRESH = 142;
  public static final int REFRESH_FAVS = 331;
  public static final int REFRESH_FEED = 332;
  public static final int REFRESH_INBOX = 232;

  public final int eventId;

  public final String eventMessage;

  /**
   * The message may be null, as MessageEventFavs passes.
   */
  public MessageEvent(String message, int eventId) {
    this.eventMessage = message;
    this.eventId = eventId;
  }
}
