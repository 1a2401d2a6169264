/*
 * Each constant's name() is sent as the name of the game method to run.
 */
package com.selnelia.common;

/**
 * Messages sent to the game; each name is the method that the game's receiver runs.
 */
public enum MessageType {
    ON_GET_INFO,
    ON_CLICK_RETRY,
    ON_CHANGE_NET_STATE
}
