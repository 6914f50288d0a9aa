package pt.android.fcporto.utils;

import android.util.SparseBooleanArray;

public class MessageEventFavs extends MessageEvent {

  public final SparseBooleanArray array;

  public MessageEventFavs(SparseBooleanArray array) {
    // Passes 331 directly, the same value as REFRESH_FAVS, so a favourites event carries no
    // message.
    super(null, 331);
    this.array = array;
  }
}
