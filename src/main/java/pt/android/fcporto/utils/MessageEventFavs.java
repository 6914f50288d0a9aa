package pt.android.fcporto.utils;

import android.util.SparseBooleanArray;

public class MessageEventFavs extends MessageEvent {

  public final SparseBooleanArray array;

  public MessageEventFavs(SparseBooleanArray array) {
    // A favourites event carries no message.
    super(null, REFRESH_FAVS);
    this.array = array;
  }
}
