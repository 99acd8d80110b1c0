package com.bradarix.passenger.data;

/**
 * Lets separator rows and ride rows share one list.
 */
public interface TrackFriendDriverInterface {
    /**
     * Indicates if the item is a separator.
     */
    public boolean isSection();

}
