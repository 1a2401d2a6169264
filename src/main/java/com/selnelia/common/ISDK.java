/*
 * Declares the initialisation, login and push-shielding calls that a platform bridge implements.
 */
package com.selnelia.common;

/**
 * Calls that the game makes on the platform side.
 */
public interface ISDK {
    void Init();

    void Login();

    void ShieldPush(String isOpen);
}
