/*
 * Callbacks the adapter gives holders: opening a video and reading list contents.
 */
package pt.android.fcporto.gamearea.live.adapters;

import pt.android.fcporto.gamearea.live.models.GameLiveEvent;

public interface GameLiveMultimediaInterface {
    void openVideo(GameLiveEvent event);
    int getEventsCount();
    int getEventViewType(int position);
}
