package com.selnelia.common;

/**
 * The game activity's base, on CommonBaseActivity's bridge.
 */
public class CommonActivityWithJPush extends CommonBaseActivity {
}
