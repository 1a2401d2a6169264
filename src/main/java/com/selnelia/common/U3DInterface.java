/*
 * Sends a message to the SDKManager game object, naming the method by the enum constant; for
 * example, ON_CLICK_RETRY with an empty message.
 */
package com.selnelia.common;

import com.unity3d.player.UnityPlayer;

/**
 * Hands messages to the game.
 */
public class U3DInterface {
    /** The game object that receives the platform's messages. */
    public static final String GAME_OBJECT = "SDKManager";

    public static void SendMessage(MessageType type, String message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, type.name(), message);
    }
}
